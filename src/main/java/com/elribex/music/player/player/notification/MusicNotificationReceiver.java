/*
 * Handles the broadcasts sent by the notification's three buttons: play/pause toggle, next, and
 * cancel. These are forwarded to RemotePlayerClient.
 */
package com.elribex.music.player.player.notification;

import android.app.NotificationManager;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

import com.elribex.music.player.base.App;
import com.elribex.music.player.player.RemotePlayerClient;

public class MusicNotificationReceiver extends BroadcastReceiver {

    @Override
    public void onReceive(Context context, Intent intent) {
        String action = intent.getAction();
        if (action.equals("com.android.process.player.state")) {
            RemotePlayerClient.getInstance().togglePlayPause();
        } else if (action.equals("com.android.process.player.next")) {
            RemotePlayerClient.getInstance().playNext();
        } else if (action.equals("com.android.process.player.cancel")) {
            RemotePlayerClient.getInstance().stop();
            PlayerNotification notification = PlayerNotification.getInstance();
            NotificationManager nm = (NotificationManager) App.getInstance().getSystemService(Context.NOTIFICATION_SERVICE);
            nm.cancel(notification.notificationId);
            // Dropping the reference makes the next task create a new notification instead of
            // updating one that was removed.
            notification.notification = null;
        }
    }
}
