/*
 * Single holder of the one ongoing music notification. createNotification builds it, registering a
 * channel on API 26 and later, and buildContentView fills fresh RemoteViews with title, singer, a
 * placeholder cover, a play-state icon and three broadcast buttons. loadCover then fetches the
 * real cover with Glide and reposts the notification when it arrives. The tasks set currentMusic
 * and choose create or update by whether notification is null; the cancel broadcast sets it back
 * to null.
 */
package com.elribex.music.player.player.notification;

import android.app.Notification;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.os.Build;
import android.support.v4.app.NotificationCompat;
import android.widget.RemoteViews;

import com.elribex.music.player.MainActivity;
import com.elribex.music.player.R;
import com.elribex.music.player.bean.Music;
import com.elribex.music.player.player.RemotePlayerClient;
import com.bumptech.glide.Glide;
import com.bumptech.glide.request.animation.GlideAnimation;
import com.bumptech.glide.request.target.SimpleTarget;

public class PlayerNotification {

    private PlayerNotification() {
    }

    private static PlayerNotification instance;

    public static PlayerNotification getInstance() {
        if (instance == null) {
            synchronized (PlayerNotification.class) {
                instance = new PlayerNotification();
            }
        }
        return instance;
    }

    /**
     * Null means no notification is shown, which makes the tasks call createNotification instead
     * of updateNotification.
     */
    Notification notification = null;

    /**
     * The same id is used for every notify and for cancel, so each update replaces the one entry.
     */
    int notificationId = 1;

    NotificationManager notificationManager = null;

    String channelId = "channel_02";

    String channelName = "Music";

    Music currentMusic = null;

    /**
     * Needs notification and currentMusic to be set, as it writes the new views into
     * notification.contentView. Each button sends its own broadcast action under its own request
     * code, and FLAG_UPDATE_CURRENT reuses any matching PendingIntent.
     */
    final void buildContentView(Context context) throws NullPointerException {
        RemoteViews remoteViews = new RemoteViews(context.getPackageName(), R.layout.layout_notification);
        //设置点击通知上某个控件的事件
        Intent intent = new Intent("com.android.process.player.state");
        PendingIntent pendingIntent = PendingIntent.getBroadcast(context, 2, intent, PendingIntent.FLAG_UPDATE_CURRENT);
        remoteViews.setOnClickPendingIntent(R.id.playStatus, pendingIntent);
        Intent nextIntent = new Intent("com.android.process.player.next");
        pendingIntent = PendingIntent.getBroadcast(context, 3, nextIntent, PendingIntent.FLAG_UPDATE_CURRENT);
        remoteViews.setOnClickPendingIntent(R.id.playNext, pendingIntent);
        Intent cancelIntent = new Intent("com.android.process.player.cancel");
        pendingIntent = PendingIntent.getBroadcast(context, 4, cancelIntent, PendingIntent.FLAG_UPDATE_CURRENT);
        remoteViews.setOnClickPendingIntent(R.id.cancel, pendingIntent);
        remoteViews.setTextViewText(R.id.title, currentMusic.title);
        remoteViews.setTextViewText(R.id.singer, currentMusic.author);
        // The placeholder is shown until loadCover delivers the bitmap.
        remoteViews.setImageViewResource(R.id.cover, R.mipmap.ic_place);
        // The icon follows RemotePlayerClient's state string, and only a state ending in
        // _music_playing_ shows the playing icon.
        remoteViews.setImageViewResource(R.id.playStatus, RemotePlayerClient.getInstance().getPlayState().endsWith("_music_playing_") ? R.mipmap.ic_notification_playing : R.mipmap.ic_notification_paused);
        loadCover(context, currentMusic.pic, currentMusic.id, remoteViews);
        notification.contentView = remoteViews;
    }

    /**
     * A null or empty url keeps the placeholder. The bitmap is scaled to 144×144 and applied only
     * if the song has not changed. For example, a cover for song A that arrives after the switch
     * to song B is dropped.
     */
    final void loadCover(final Context context, String url, final String musicId, final RemoteViews views) {
        if (url == null) {
            return;
        }
        if (url.length() == 0) {
            return;
        }
        try {
            Glide.with(context).load(url).asBitmap().override(144, 144).into(new SimpleTarget<Bitmap>() {
                @Override
                public final void onResourceReady(Bitmap resource, GlideAnimation anim) {
                    try {
                        //封面加载完成时歌曲未切换才更新
                        if (musicId.equals(currentMusic.id)) {
                            if (notification != null) {
                                views.setImageViewBitmap(R.id.cover, resource);
                                NotificationManager manager = getNotificationManager(context);
                                manager.notify(notificationId, notification);
                            }
                        }
                    } catch (NullPointerException e) {
                        e.printStackTrace();
                    } catch (OutOfMemoryError e) {
                        e.printStackTrace();
                    } catch (RuntimeException e) {
                        e.printStackTrace();
                    }
                }
            });
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * The manager is looked up once and cached for later notify calls.
     */
    final NotificationManager getNotificationManager(Context context) {
        if (notificationManager == null)
            notificationManager = (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);
        return notificationManager;
    }

    /**
     * setOngoing(true) with auto-cancel off keeps the notification until the cancel button removes
     * it. The content intent opens MainActivity with clear-top and single-top flags, so a running
     * instance is brought forward.
     */
    final void createNotification(Context context) throws NullPointerException {
        PendingIntent pendingIntent = PendingIntent.getActivity(context, 1, new Intent(context, MainActivity.class).addFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_SINGLE_TOP | Intent.FLAG_ACTIVITY_CLEAR_TOP), PendingIntent.FLAG_UPDATE_CURRENT);
        if (Build.VERSION.SDK_INT >= 26) {
            NotificationChannel notificationChannel = new NotificationChannel(channelId, channelName, NotificationManager.IMPORTANCE_HIGH);
            getNotificationManager(context).createNotificationChannel(notificationChannel);
            notification = new Notification.Builder(context, channelId).setSmallIcon(R.mipmap.ic_music_gray).setContentIntent(pendingIntent).setWhen(System.currentTimeMillis()).setAutoCancel(false).setOngoing(true).build();
            buildContentView(context);
            getNotificationManager(context).notify(notificationId, notification);
        } else {
            notification = new NotificationCompat.Builder(context).setSmallIcon(R.mipmap.ic_music_gray).setContentIntent(pendingIntent).setWhen(System.currentTimeMillis()).setAutoCancel(false).setOngoing(true).build();
            buildContentView(context);
            getNotificationManager(context).notify(notificationId, notification);
        }
    }

    /**
     * Builds fresh views with text, cover and play icon, as reused views would keep every earlier
     * update's actions and covers. Failures, including a missing currentMusic, are only logged.
     */
    final void updateNotification(Context context) {
        try {
            buildContentView(context);
            getNotificationManager(context).notify(notificationId, notification);
        } catch (OutOfMemoryError e) {
            e.printStackTrace();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

}
