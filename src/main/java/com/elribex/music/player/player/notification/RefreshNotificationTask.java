/*
 * Runnable that redraws the notification for the song PlayerNotification already holds. It creates
 * the notification when none exists and otherwise rebuilds its views. Unlike NotifyMusicTask it
 * leaves currentMusic unchanged, and a NullPointerException is only logged.
 */
package com.elribex.music.player.player.notification;

import android.content.Context;

//显示或更新通知
public final class RefreshNotificationTask implements Runnable {
    final PlayerNotification playerNotification;
    final Context context;

    public RefreshNotificationTask(PlayerNotification playerNotification, Context context) {
        this.playerNotification = playerNotification;
        this.context = context;
    }

    @Override
    public final void run() {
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
