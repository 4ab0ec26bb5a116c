/*
 * Groups every local track by the name of its parent folder and lists the folders. The grouping
 * runs in the io-thread map step and produces a map from folder name to tracks. The main thread
 * builds a FolderAdapter from it once. On later deliveries it writes the map and its key array
 * straight into that adapter and refreshes it. Tapping a folder opens FolderContentActivity with
 * the folder name as "title".
 */
package com.elribex.music.player.songlist;

import android.content.Intent;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.support.v7.widget.LinearLayoutManager;
import android.view.View;

import com.elribex.music.player.FolderContentActivity;
import com.elribex.music.player.adapter.FolderAdapter;
import com.elribex.music.player.adapter.ItemClickListener;
import com.elribex.music.player.base.App;
import com.elribex.music.player.bean.Music;
import com.elribex.music.player.util.MediaQuery;

import io.reactivex.Observable;

import java.io.File;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public final class FolderListFragment extends CommonFragment {
    private FolderAdapter adapter = null;

    @Override
    public void onViewCreated(@NonNull View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        // Folders have no float action, so the button is hidden.
        floatButton.setVisibility(View.GONE);
        loadData();
    }

    @Override
    public void onDestroyView() {
        // The adapter is released before super disposes the subscription.
        if (recyclerView != null)
            recyclerView.setAdapter(null);
        if (adapter != null)
            adapter.clear();
        adapter = null;
        super.onDestroyView();
    }

    @Override
    void loadData() {
        // The seed string is ignored; the query and grouping both run on the io scheduler.
        disposable = Observable.just("local_folder").map(new io.reactivex.functions.Function() {
            @Override
            public Object apply(Object o) throws Exception {
                ArrayList<Music> songs = MediaQuery.loadAllMusic(App.getInstance());
                // With no music, an empty map is returned, since the stream takes no null.
                if (songs.size() == 0) {
                    return new HashMap<>();
                }
                // 按所在文件夹名分组
                Map<String, List<Music>> folders = new HashMap<>();
                for (Music music : songs) {
                    File file = new File(music.url);
                    // The key is only the last directory name. For example, /sdcard/A/Music/x.mp3
                    // and /sdcard/B/Music/y.mp3 both go under "Music".
                    String key = file.getParentFile().getName();
                    if (folders.containsKey(key)) {
                        // Every value put into the map is an ArrayList, so this cast always
                        // matches.
                        ArrayList<Music> folderSongs = (ArrayList<Music>) folders.get(key);
                        // Tracks keep their query order within each folder group.
                        folderSongs.add(music);
                    } else {
                        ArrayList<Music> folderSongs = new ArrayList<>();
                        folderSongs.add(music);
                        folders.put(key, folderSongs);
                    }
                }
                return folders;
            }
        }).subscribeOn(io.reactivex.schedulers.Schedulers.io()).observeOn(io.reactivex.android.schedulers.AndroidSchedulers.mainThread()).subscribe(new io.reactivex.functions.Consumer() {
            @Override
            public void accept(Object o) throws Exception {
                // The map is a HashMap, so folder order follows hash iteration rather than any
                // sort.
                Map<String, List<Music>> folders = (Map<String, List<Music>>) o;
                try {
                    hideLoading();
                    // The first delivery creates the adapter, click listener and layout manager.
                    if (adapter == null) {
                        adapter = new FolderAdapter(folders);
                        adapter.setListener(new ItemClickListener<String>() {
                            @Override
                            public void onItemClick(String item, int position) {
                                Intent intent = new Intent(getContext(), FolderContentActivity.class);
                                // Only the folder name is passed; the full path is not.
                                intent.putExtra("title", item);
                                startActivity(intent);
                            }
                        });
                        final LinearLayoutManager layoutManager = new LinearLayoutManager(getContext());
                        recyclerView.setLayoutManager(layoutManager);
                        recyclerView.setAdapter(adapter);
                    } else {
                        // The adapter's map and key array are written directly. keys must be
                        // rebuilt from the same map, or rows would index stale names.
                        adapter.folders = folders;
                        if (adapter.folders != null) {
                            adapter.keys = adapter.folders.keySet().toArray();
                        }
                        // The whole map may have changed, so the full list is refreshed.
                        adapter.notifyDataSetChanged();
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
