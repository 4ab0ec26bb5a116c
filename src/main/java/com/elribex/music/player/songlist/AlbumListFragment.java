/*
 * Shows the device's albums as a list. loadData runs MediaQuery.loadAlbums on an io thread and
 * delivers the result on the main thread. The first result builds an AlbumAdapter; later results
 * swap their items into it. Tapping an album opens AlbumContentsActivity with the album's id and
 * name as the "id" and "title" extras.
 */
package com.elribex.music.player.songlist;

import android.content.Intent;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.support.v7.widget.LinearLayoutManager;
import android.view.View;

import com.elribex.music.player.AlbumContentsActivity;
import com.elribex.music.player.adapter.AbstractListAdapter;
import com.elribex.music.player.adapter.AlbumAdapter;
import com.elribex.music.player.adapter.ItemClickListener;
import com.elribex.music.player.base.App;
import com.elribex.music.player.bean.Album;
import com.elribex.music.player.util.MediaQuery;

import io.reactivex.Observable;

import java.util.ArrayList;

public final class AlbumListFragment extends CommonFragment {
    private AbstractListAdapter adapter = null;

    @Override
    public void onViewCreated(@NonNull View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        // This tab has no floating action, so the shared button is hidden.
        floatButton.setVisibility(View.GONE);
        loadData();
    }

    @Override
    public void onDestroyView() {
        // The list is detached and emptied before super runs, so the base class disposes the
        // subscription only after nothing references the adapter.
        if (recyclerView != null)
            recyclerView.setAdapter(null);
        if (adapter != null)
            adapter.clear();
        // Clearing the field makes a recreated view build a fresh adapter on its next delivery.
        adapter = null;
        super.onDestroyView();
    }

    @Override
    void loadData() {
        // The "local_album" value only seeds the stream; map ignores it and runs the query on the
        // io scheduler chosen by subscribeOn.
        disposable = Observable.just("local_album").map(new io.reactivex.functions.Function() {
            @Override
            public Object apply(Object o) throws Exception {
                return MediaQuery.loadAlbums(App.getInstance());
            }
        }).subscribeOn(io.reactivex.schedulers.Schedulers.io()).observeOn(io.reactivex.android.schedulers.AndroidSchedulers.mainThread()).subscribe(new io.reactivex.functions.Consumer() {
            @Override
            public void accept(Object o) throws Exception {
                // The raw Function and Consumer types deliver an Object, so the album list is cast
                // back here.
                ArrayList<Album> list = (ArrayList<Album>) o;
                try {
                    hideLoading();
                    // The first result wires the adapter, its click listener and a vertical layout
                    // manager. Later results only replace the items, so the listener is set once.
                    if (adapter == null) {
                        adapter = new AlbumAdapter(list);
                        adapter.setListener(new ItemClickListener<Album>() {
                            @Override
                            public void onItemClick(Album item, int position) {
                                Intent intent = new Intent(getContext(), AlbumContentsActivity.class);
                                // The "id" and "title" extras are the keys the opened activity
                                // receives.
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
