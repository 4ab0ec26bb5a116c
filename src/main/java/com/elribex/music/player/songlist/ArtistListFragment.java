/*
 * Shows the device's artists as a list. loadData runs MediaQuery.loadArtists on an io thread and
 * hands the result to the main thread. The first result creates an ArtistAdapter; later ones
 * replace its items. Tapping an artist opens ArtistContentsActivity with the artist's id and name
 * as the "id" and "title" extras.
 */
package com.elribex.music.player.songlist;

import android.content.Intent;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.support.v7.widget.LinearLayoutManager;
import android.view.View;

import com.elribex.music.player.ArtistContentsActivity;
import com.elribex.music.player.adapter.AbstractListAdapter;
import com.elribex.music.player.adapter.ArtistAdapter;
import com.elribex.music.player.adapter.ItemClickListener;
import com.elribex.music.player.base.App;
import com.elribex.music.player.bean.Artist;
import com.elribex.music.player.util.MediaQuery;

import io.reactivex.Observable;

import java.util.ArrayList;

public final class ArtistListFragment extends CommonFragment {
    private AbstractListAdapter adapter = null;

    @Override
    public void onViewCreated(@NonNull View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        // The shared float button has no use on this tab, so it is hidden.
        floatButton.setVisibility(View.GONE);
        loadData();
    }

    @Override
    public void onDestroyView() {
        // Detaching and clearing come before super, so the subscription is disposed once the list
        // no longer uses the adapter.
        if (recyclerView != null)
            recyclerView.setAdapter(null);
        if (adapter != null)
            adapter.clear();
        // With the field null, a recreated view builds a new adapter when its next result arrives.
        adapter = null;
        super.onDestroyView();
    }

    @Override
    void loadData() {
        // "local_artist" only starts the stream; map discards it and queries artists on the io
        // scheduler.
        disposable = Observable.just("local_artist").map(new io.reactivex.functions.Function() {
            @Override
            public Object apply(Object o) throws Exception {
                return MediaQuery.loadArtists(App.getInstance());
            }
        }).subscribeOn(io.reactivex.schedulers.Schedulers.io()).observeOn(io.reactivex.android.schedulers.AndroidSchedulers.mainThread()).subscribe(new io.reactivex.functions.Consumer() {
            @Override
            public void accept(Object o) throws Exception {
                // The raw Consumer hands over an Object, so the artist list is cast back.
                ArrayList<Artist> list = (ArrayList<Artist>) o;
                try {
                    hideLoading();
                    // Only the first result sets up the adapter, click listener and layout
                    // manager. After that, results just update the items.
                    if (adapter == null) {
                        adapter = new ArtistAdapter(list);
                        adapter.setListener(new ItemClickListener<Artist>() {
                            @Override
                            public void onItemClick(Artist item, int position) {
                                Intent intent = new Intent(getContext(), ArtistContentsActivity.class);
                                // The extras use the keys "id" and "title", which the opened
                                // activity receives.
                                intent.putExtra("id", item.id);
                                intent.putExtra("title", item.name);
                                startActivity(intent);
                            }
                        });
                        final LinearLayoutManager layoutManager = new LinearLayoutManager(getContext());
                        recyclerView.setLayoutManager(layoutManager);
                        recyclerView.setAdapter(adapter);
                    } else {
                        adapter.setItems(list);
                    }
                } catch (NullPointerException e) {
                    e.printStackTrace();
                }
            }
        }, new io.reactivex.functions.Consumer() {
            @Override
            public void accept(Object throwable) throws Exception {
                // A failed load still hides the loading view.
                hideLoading();
            }
        });
    }
}
