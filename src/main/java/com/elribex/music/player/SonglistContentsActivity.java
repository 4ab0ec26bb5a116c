/*
 * Shows the music of one songlist and acts on it. onNewIntent reads the list id and title from the
 * intent and starts a background load. SonglistLoader queries the database on the io scheduler,
 * then on the main thread SonglistLoadConsumer or SonglistErrorConsumer hides the loading view,
 * the first also passing the list to setMusicList. setMusicList builds the adapter and its click
 * and overflow-menu handlers once; later loads only swap the items. Menu actions send the list to
 * RemotePlayerClient or change songlists in DatabaseManager, then signal DataChangeNotifier.
 */
package com.elribex.music.player;

import android.content.Intent;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v7.widget.LinearLayoutManager;
import android.view.View;
import android.widget.TextView;

import com.elribex.music.player.adapter.MusicAdapter;
import com.elribex.music.player.adapter.OverflowListener;
import com.elribex.music.player.base.App;
import com.elribex.music.player.base.BaseContentsActivity;
import com.elribex.music.player.bean.Music;
import com.elribex.music.player.bean.Songlist;
import com.elribex.music.player.database.DatabaseManager;
import com.elribex.music.player.dialog.DialogListener;
import com.elribex.music.player.dialog.InputDialog;
import com.elribex.music.player.dialog.SonglistSelectDialog;
import com.elribex.music.player.player.RemotePlayerClient;
import com.elribex.music.player.util.AppUtils;
import com.elribex.music.player.util.event.DataChangeNotifier;
import com.elribex.music.player.util.popup.MusicMenu;

import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.Observable;

import java.util.ArrayList;

public class SonglistContentsActivity extends BaseContentsActivity {

    protected TextView pageTitle;

    /**
     * Id of the songlist on screen, set from each intent; onDelete uses it to pick the list the
     * music is removed from.
     */
    private String songlistId;

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_content);
        pageTitle = findViewById(R.id.pageTitle);
        recyclerView = findViewById(R.id.recyclerView);
        loadingLayout = findViewById(R.id.loadingLayout);

        // onCreate feeds the launch intent through onNewIntent, so a first start and a later
        // intent load the same way; with no intent there is nothing to show and the activity
        // closes.
        Intent intent = getIntent();
        if (intent == null) {
            finish();
        } else {
            onNewIntent(intent);
        }
    }

    @Override
    public void onDestroy() {
        // The adapter is detached from the view before it is cleared.
        if (recyclerView != null) {
            recyclerView.setAdapter(null);
        }
        if (adapter != null) {
            adapter.clear();
        }
        adapter = null;
        super.onDestroy();
    }

    @Override
    public void onNewIntent(Intent intent) {
        super.onNewIntent(intent);
        // A missing title leaves the previous title in place, while the id is overwritten even
        // when the extra is absent.
        songlistId = intent.getStringExtra("id");
        String title = intent.getStringExtra("title");
        if (title != null) {
            pageTitle.setText(title);
        }
        // The query runs on the io scheduler and the result comes back on the main thread, where
        // the views are touched; the subscription is kept in disposable, inherited from the base
        // class.
        disposable = Observable.just(songlistId).map(new SonglistLoader(this)).subscribeOn(io.reactivex.schedulers.Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread()).subscribe(new SonglistLoadConsumer(this), new SonglistErrorConsumer(this));
    }

    @Override
    public final void setMusicList(final ArrayList<Music> musicList) {
        // Only the first result creates the adapter, listener and layout manager; a reload, for
        // example after a second intent, keeps them and calls setItems with the new list.
        if (adapter == null) {
            adapter = new MusicAdapter(musicList);
            adapter.setListener(new OverflowListener<Music>() {
                @Override
                public final void onOverflow(final Music music, final int index, View overflowView) {
                    final MusicMenu menu = new MusicMenu().create(overflowView.getContext());
                    menu.listener = new MusicMenu.MenuListener() {
                        @Override
                        public final void onPlay() {
                            // Play replaces the whole player queue with this list and starts at
                            // the tapped row, so row 3 of the list becomes queue position 3.
                            RemotePlayerClient.getInstance().replacePlaylist(adapter.getItems());
                            RemotePlayerClient.getInstance().playAt(index);
                        }

                        @Override
                        public final void onPlayNext() {
                            RemotePlayerClient.getInstance().addNextMusic(music);
                        }

                        @Override
                        public final void onAddToPlay() {
                            RemotePlayerClient.getInstance().addMusic(music);
                        }

                        @Override
                        public final void onAddToSonglist() {
                            // Confirming a songlist in the dialog inserts this music into it;
                            // cancelling opens a name prompt instead.
                            new SonglistSelectDialog(SonglistContentsActivity.this)
                                    .setListener(new DialogListener<Songlist>() {
                                        @Override
                                        public final void onConfirm(Songlist data) {
                                            DatabaseManager.getInstance().insertMusic(App.getInstance(), data.id, music);
                                            DataChangeNotifier.getInstance().notifyChanged();
                                        }

                                        @Override
                                        public final void onCancel() {
                                            new InputDialog(SonglistContentsActivity.this).setListener(new DialogListener<String>() {
                                                @Override
                                                public final void onConfirm(String data) {
                                                    // A null or empty name only shows a toast; a
                                                    // non-empty name becomes a new songlist with a
                                                    // random id, and listeners are told the data
                                                    // changed.
                                                    if (data == null) {
                                                        showToast(R.string.playlist_not_null);
                                                    } else if (data.length() == 0) {
                                                        showToast(R.string.playlist_not_null);
                                                    } else {
                                                        DatabaseManager.getInstance().insertSonglist(App.getInstance(), AppUtils.randomString(), data);
                                                        DataChangeNotifier.getInstance().notifyChanged();
                                                    }
                                                }

                                                @Override
                                                public final void onCancel() {

                                                }
                                            }).show();

                                        }
                                    }).show();
                        }

                        @Override
                        public final void onShare() {
                            AppUtils.shareApp(App.getInstance());
                        }

                        @Override
                        public final void onDelete() {
                            try {
                                // The database row goes first, and the list and view change only
                                // if that call returns without throwing; index is the row position
                                // from when the menu opened and drives the removal animation.
                                DatabaseManager.getInstance().deleteMusic(App.getInstance(), songlistId, music.id);
                                adapter.getItems().remove(music);
                                adapter.notifyItemRemoved(index);
                                DataChangeNotifier.getInstance().notifyChanged();
                            } catch (Exception e) {
                                e.printStackTrace();
                            }
                        }
                    };
                    menu.showAt(overflowView);
                }


                @Override
                public final void onItemClick(Music item, int position) {
                    // A tap on a row plays the list from that row, the same way as Play in the
                    // menu.
                    RemotePlayerClient.getInstance().replacePlaylist(adapter.getItems());
                    RemotePlayerClient.getInstance().playAt(position);
                }
            });

            // Reached only on the first load, so the layout manager and adapter are attached to
            // the RecyclerView exactly once.
            LinearLayoutManager layoutManager = new LinearLayoutManager(SonglistContentsActivity.this);
            recyclerView.setLayoutManager(layoutManager);
            recyclerView.setAdapter(adapter);
        } else {
            adapter.setItems(musicList);
        }
    }
}
