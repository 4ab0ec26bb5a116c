/*
 * Lists every local track and drives the remote player from it. loadData queries all music off the
 * main thread, keeps the result in songs and builds a MusicAdapter once. A row tap, or Play in the
 * row menu, loads the whole songs list into RemotePlayerClient and plays the tapped position. The
 * menu can also queue the track, add it to a song list, share the app or delete the file. The
 * float button shuffles: it saves and sets random mode, loads songs as the playlist and starts at
 * a random index. songs is the list that the float button and every listener read.
 */
package com.elribex.music.player.songlist;

import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.support.v7.widget.LinearLayoutManager;
import android.view.View;

import com.elribex.music.player.R;
import com.elribex.music.player.adapter.AbstractListAdapter;
import com.elribex.music.player.adapter.MusicAdapter;
import com.elribex.music.player.adapter.OverflowListener;
import com.elribex.music.player.base.App;
import com.elribex.music.player.bean.Music;
import com.elribex.music.player.bean.Songlist;
import com.elribex.music.player.database.DatabaseManager;
import com.elribex.music.player.dialog.DialogListener;
import com.elribex.music.player.dialog.InputDialog;
import com.elribex.music.player.dialog.SonglistSelectDialog;
import com.elribex.music.player.player.RemotePlayerClient;
import com.elribex.music.player.util.AppUtils;
import com.elribex.music.player.util.MediaQuery;
import com.elribex.music.player.util.PrefsUtils;
import com.elribex.music.player.util.event.DataChangeNotifier;
import com.elribex.music.player.util.scan.MediaScanner;
import com.elribex.music.player.util.popup.MusicMenu;

import io.reactivex.Observable;

import java.io.File;
import java.util.ArrayList;
import java.util.Random;

public final class AllSongsFragment extends CommonFragment {
    /**
     * Created on the first delivery and dropped in onDestroyView.
     */
    AbstractListAdapter adapter = null;
    /**
     * Latest loaded tracks; stays null until the first delivery.
     */
    private ArrayList<Music> songs = null;

    @Override
    public void onViewCreated(@NonNull View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        // Unlike the other tabs, this one shows the float button as a shuffle control.
        floatButton.setVisibility(View.VISIBLE);
        floatButton.setImageResource(R.mipmap.ic_random_float);
        loadData();
        floatButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                try {
                    // Before the first load songs is null, and an empty list would make nextInt(0)
                    // throw IllegalArgumentException, so both cases return early.
                    if(null == songs) return;
                    if(songs.size() <= 0) return;
                    // The same mode string is stored in preferences and passed to the player, so
                    // the two agree.
                    PrefsUtils.put(getContext(),"_music_mode_","_music_mode_random_");
                    RemotePlayerClient.getInstance().setPlayMode("_music_mode_random_");
                    // The playlist is replaced before playAt, so the index points into songs. For
                    // example, 12 songs give an index from 0 to 11.
                    RemotePlayerClient.getInstance().replacePlaylist(songs);
                    int index = new Random().nextInt(songs.size());
                    RemotePlayerClient.getInstance().playAt(index);
                }catch (Exception e){
                    e.printStackTrace();
                }
            }
        });
    }

    @Override
    public void onDestroyView() {
        // The adapter is detached and cleared before super disposes the pending load.
        if (recyclerView != null)
            recyclerView.setAdapter(null);
        if (adapter != null)
            adapter.clear();
        adapter = null;
        super.onDestroyView();
    }

    @Override
    void loadData() {
        // The seed string is ignored; the query runs on the io scheduler.
        disposable = Observable.just("local_all").map(new io.reactivex.functions.Function() {
            @Override
            public Object apply(Object o) throws Exception {
                return MediaQuery.loadAllMusic(App.getInstance());
            }
        }).subscribeOn(io.reactivex.schedulers.Schedulers.io()).observeOn(io.reactivex.android.schedulers.AndroidSchedulers.mainThread()).subscribe(new io.reactivex.functions.Consumer() {
            @Override
            public void accept(Object o) throws Exception {
                final ArrayList<Music> list = (ArrayList<Music>) o;
                try {
                    hideLoading();
                    // songs is refreshed on every delivery, before the adapter branch, so the
                    // float button and the row listeners always see the latest list.
                    songs = list;
                    if (adapter == null) {
                        // The first result builds the adapter and its listener; later results go
                        // through setItems.
                        adapter = new MusicAdapter(list);
                        adapter.setListener(new OverflowListener<Music>() {
                            @Override
                            public void onItemClick(Music item, int position) {
                                // The adapter position is used as the playlist index, so the
                                // adapter rows must stay in the same order as songs.
                                RemotePlayerClient.getInstance().replacePlaylist(songs);
                                RemotePlayerClient.getInstance().playAt(position);
                            }

                            @Override
                            public void onOverflow(final Music music, final int position, View view) {
                                // A new menu is built for each overflow tap. Its listener is set
                                // before showAt so every action is wired when it appears.
                                MusicMenu menu = new MusicMenu().create(view.getContext());
                                menu.listener = new MusicMenu.MenuListener() {
                                    @Override
                                    public void onPlay() {
                                        RemotePlayerClient.getInstance().replacePlaylist(songs);
                                        RemotePlayerClient.getInstance().playAt(position);
                                    }

                                    @Override
                                    public void onPlayNext() {
                                        // Unlike onPlay, these two actions pass only the chosen
                                        // track and leave the playlist unreplaced.
                                        RemotePlayerClient.getInstance().addNextMusic(music);
                                    }

                                    @Override
                                    public void onAddToPlay() {
                                        RemotePlayerClient.getInstance().addMusic(music);
                                    }

                                    @Override
                                    public void onAddToSonglist() {
                                        // Confirming adds this track to the picked list by its id
                                        // and then notifies data observers. Cancelling offers to
                                        // create a new list instead.
                                        new SonglistSelectDialog(getContext()).setListener(new DialogListener<Songlist>() {
                                            @Override
                                            public void onConfirm(Songlist item) {
                                                DatabaseManager.getInstance().insertMusic(App.getInstance(), item.id, music);
                                                DataChangeNotifier.getInstance().notifyChanged();
                                            }

                                            @Override
                                            public void onCancel() {
                                                new InputDialog(getContext()).setListener(new DialogListener<String>() {
                                                    @Override
                                                    public void onConfirm(String item) {
                                                        // A null or empty name only shows a toast and saves
                                                        // nothing.
                                                        if (item == null) showEmptyToast();
                                                        else if (item.length() == 0) showEmptyToast();
                                                        else {
                                                            // A new list gets a random id and the entered name.
                                                            // The track itself is not inserted into it.
                                                            String id = AppUtils.randomString();
                                                            DatabaseManager.getInstance().insertSonglist(App.getInstance(), id, item);
                                                            DataChangeNotifier.getInstance().notifyChanged();
                                                        }
                                                    }

                                                    @Override
                                                    public void onCancel() {
                                                    }
                                                }).show();
                                            }
                                        }).show();
                                    }

                                    @Override
                                    public void onShare() {
                                        // Shares the app, not the selected track.
                                        AppUtils.shareApp(App.getInstance());
                                    }

                                    @Override
                                    public void onDelete() {
                                        try {
                                            // songs.remove(music) and notifyItemRemoved(position)
                                            // must refer to the same row. position is the one
                                            // captured when the menu was opened.
                                            new File(music.url).delete();
                                            // Only the local list and adapter are updated; the
                                            // player's playlist is left as it is.
                                            songs.remove(music);
                                            adapter.notifyItemRemoved(position);
                                            // The deleted path is passed to MediaScanner after the
                                            // row is removed.
                                            MediaScanner.getInstance().scanFiles(App.getInstance(), new String[]{music.url});
                                        } catch (Exception e) {
                                            e.printStackTrace();
                                        }
                                    }
                                };
                                // The menu is anchored to the overflow view that was tapped.
                                menu.showAt(view);
                            }
                        });
                        // The layout manager and adapter are attached only on the first delivery.
                        final LinearLayoutManager layoutManager = new LinearLayoutManager(getContext());
                        recyclerView.setLayoutManager(layoutManager);
                        recyclerView.setAdapter(adapter);
                    } else {
                        // Later loads reuse the existing adapter and listener.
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
