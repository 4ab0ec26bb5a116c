/*
 * Success handler of the songlist load: it hides the loading view, then hands the list to
 * setMusicList, which builds or refills the adapter. A NullPointerException from either step is
 * printed and dropped.
 */
package com.elribex.music.player;

import com.elribex.music.player.bean.Music;

import io.reactivex.functions.Consumer;

import java.util.ArrayList;

final class SonglistLoadConsumer implements Consumer<ArrayList<Music>> {
    final SonglistContentsActivity activity;

    SonglistLoadConsumer(SonglistContentsActivity activity) {
        this.activity = activity;
    }

    @Override
    public final void accept(ArrayList<Music> musics) throws Exception {
        try {
            activity.hideLoading();
            activity.setMusicList(musics);
        } catch (NullPointerException e) {
            e.printStackTrace();
        }
    }
}
