/*
 * Runnable that makes a song the notification's current music, then creates the notification if
 * none exists or rebuilds its views. currentMusic is set first because buildContentView reads
 * title, singer and cover from it and loadCover compares against it. A NullPointerException is
 * only logged.
 */
package com.elribex.music.player.player.notification;

import android.content.Context;

import com.elribex.music.player.bean.Music;

//设置当前歌曲并显示或更新通知
public final class NotifyMusicTask implements Runnable {
    final PlayerNotification playerNotification;
    final Music music;
    final Context context;

    public NotifyMusicTask(PlayerNotification playerNotification, Music music, Context context) {
        this.playerNotification = playerNotification;
        this.music = music;
        this.context = context;
    }

    @Override
    public final void run() {
        playerNotification.currentMusic = music;
        try {
            if (playerNotification.notification == null) {
                playerNotification.createNotification(context);
            } else {
                playerNotification.updateNotification(context);
            }
        } catch (NullPointerException e) {
            e.printStackTrace();
        }
    }
}
