/*
 * Shows a centered dialog listing the stored songlists so the user can pick one. When the views
 * are set up, the songlists are read from the database on an io thread and handed to the main
 * thread. The first result builds the adapter and layout manager, and any later result only
 * replaces the adapter's items. Picking a row passes that Songlist to the listener's onConfirm,
 * and tapping the create row calls onCancel; both then dismiss. Dismissal disposes the pending
 * load and detaches, clears and drops the adapter.
 */
package com.elribex.music.player.dialog;

import android.content.Context;
import android.support.annotation.NonNull;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.View;

import com.elribex.music.player.R;
import com.elribex.music.player.adapter.AbstractListAdapter;
import com.elribex.music.player.adapter.ItemClickListener;
import com.elribex.music.player.adapter.PlainSonglistAdapter;
import com.elribex.music.player.base.App;
import com.elribex.music.player.bean.Songlist;
import com.elribex.music.player.database.DatabaseManager;

import io.reactivex.disposables.Disposable;
import io.reactivex.Observable;
import io.reactivex.functions.Consumer;
import io.reactivex.functions.Function;

import java.util.ArrayList;

public final class SonglistSelectDialog extends BaseCenteredDialog {

    RecyclerView songlistRecycler;

    /**
     * Kept so dismiss can dispose the database load. It is null before initViews runs and after
     * dismiss.
     */
    private Disposable songlistDisposable = null;
    /**
     * Null until the first load arrives. Whether it is null decides if a result builds the list or
     * only refreshes its items.
     */
    AbstractListAdapter songlistAdapter = null;

    public SonglistSelectDialog(@NonNull Context context) {
        super(context);
    }

    @Override
    final void initViews() {
        songlistRecycler = findViewById(R.id.recyclerView);
        // The create row selects nothing: it reports onCancel to the listener, if one is set, and
        // closes the dialog.
        findViewById(R.id.layoutCreate).setOnClickListener(new View.OnClickListener() {
            @Override
            public final void onClick(View v) {
                if (listener != null)
                    listener.onCancel();
                dismiss();
            }
        });
        // The constant string only seeds a one-item stream, and map ignores it to do the database
        // read. subscribeOn moves that read to the io scheduler, and observeOn brings the result
        // back to the main thread for the view work.
        songlistDisposable = Observable.just("songlist")
                .map(new Function<String, ArrayList<Songlist>>() {
                    @Override
                    public final ArrayList<Songlist> apply(String s) throws Exception {
                        return DatabaseManager.getInstance().getSonglists(App.getInstance());
                    }
                })
                .subscribeOn(io.reactivex.schedulers.Schedulers.io())
                .observeOn(io.reactivex.android.schedulers.AndroidSchedulers.mainThread())
                .subscribe(new Consumer<ArrayList<Songlist>>() {
                    public final void accept(ArrayList<Songlist> songlists) throws Exception {
                        // A NullPointerException while building or refreshing the list is printed
                        // and swallowed, leaving the dialog open with no rows.
                        try {
                            if (songlistAdapter == null) {
                                songlistAdapter = new PlainSonglistAdapter(songlists);
                                songlistAdapter.setListener(new ItemClickListener() {
                                    @Override
                                    public final void onItemClick(Object data, int position) {
                                        // This adapter was built from Songlist objects, so the row
                                        // data is cast back to Songlist.
                                        Songlist songlist = (Songlist) data;
                                        if (listener != null)
                                            listener.onConfirm(songlist);
                                        // Dismissing after the callback also disposes the load and
                                        // releases the adapter.
                                        dismiss();
                                    }
                                });
                                LinearLayoutManager linearLayoutManager = new LinearLayoutManager(getContext());
                                songlistRecycler.setLayoutManager(linearLayoutManager);
                                songlistRecycler.setAdapter(songlistAdapter);
                            } else {
                                songlistAdapter.setItems(songlists);
                            }
                        } catch (NullPointerException ex) {
                            ex.printStackTrace();
                        }
                    }
                }, new Consumer<Throwable>() {
                    public final void accept(Throwable throwable) throws Exception {
                    }
                });
    }

    @Override
    public final void dismiss() {
        // Disposing keeps a load still in flight from delivering into a recycler that is about to
        // lose its adapter.
        if (songlistDisposable != null) {
            if (!songlistDisposable.isDisposed())
                songlistDisposable.dispose();
            songlistDisposable = null;
        }
        // The adapter is detached before it is cleared, so the recycler never draws from emptied
        // data. Nulling the field means any later load builds a new adapter.
        if (songlistRecycler != null)
            songlistRecycler.setAdapter(null);
        if (songlistAdapter != null)
            songlistAdapter.clear();
        songlistAdapter = null;
        super.dismiss();
    }

    @Override
    final int getLayoutId() {
        return R.layout.songlist_select_dialog;
    }

}
