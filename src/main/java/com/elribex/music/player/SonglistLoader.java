/*
 * Mapping step of the songlist load: run on the io scheduler, it turns a songlist id into that
 * list's music by querying DatabaseManager with the application context. The stored activity is
 * not read.
 */
package com.elribex.music.player;

import com.elribex.music.player.base.App;
import com.elribex.music.player.bean.Music;
import com.elribex.music.player.database.DatabaseManager;

import io.reactivex.functions.Function;

import java.util.ArrayList;

final class SonglistLoader implements Function<String, ArrayList<Music>> {
    final SonglistContentsActivity activity;

    SonglistLoader(SonglistContentsActivity activity) {
        this.activity = activity;
    }

    @Override
    public final ArrayList<Music> apply(String songlistId) throws Exception {
        return DatabaseManager.getInstance().getMusicList(App.getInstance(), songlistId);
    }
}
