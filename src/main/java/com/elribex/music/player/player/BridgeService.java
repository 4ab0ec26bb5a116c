/*
 * Connects the app process to the player service and relays its events. On create it posts a
 * foreground notification on Android O and later, registers receivers for screen and power events
 * and for the player notification actions, and binds ERemotePlayerService. When the bind
 * completes, the returned Bridge is stored in the RemotePlayerClient singleton, playListener is
 * registered on it, and the saved play mode and fade duration are pushed to the player. Events
 * arriving on playListener go to every PlayerNotifier listener, and track and state changes are
 * also posted to MainHandler to update the player notification. onDestroy undoes the bind and both
 * receiver registrations.
 */
package com.elribex.music.player.player;

import android.app.Notification;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.app.Service;
import android.content.BroadcastReceiver;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.ServiceConnection;
import android.os.Build;
import android.os.IBinder;
import android.os.RemoteException;
import android.support.annotation.Nullable;

import com.elribex.music.player.Bridge;
import com.elribex.music.player.IMusicPlayListener;
import com.elribex.music.player.LockScreenActivity;
import com.elribex.music.player.MainActivity;
import com.elribex.music.player.R;
import com.elribex.music.player.base.App;
import com.elribex.music.player.bean.Music;
import com.elribex.music.player.player.e_player.ERemotePlayerService;
import com.elribex.music.player.player.notification.MusicNotificationReceiver;
import com.elribex.music.player.player.notification.PlayerNotification;
import com.elribex.music.player.player.notification.NotifyMusicTask;
import com.elribex.music.player.player.notification.RefreshNotificationTask;
import com.elribex.music.player.util.MainHandler;
import com.elribex.music.player.util.PrefsUtils;

public class BridgeService extends Service {

    /**
     * bindService in onCreate drives this connection, and its callbacks run on the main thread.
     */
    private ServiceConnection serviceConnection = new ServiceConnection() {
        @Override
        public final void onServiceConnected(ComponentName name, IBinder service) {
            Bridge bridge = Bridge.Stub.asInterface(service);
            // The client singleton holds the bridge for the rest of the app, while the local
            // bridge variable is used for the setup calls below.
            RemotePlayerClient.getInstance().bridge = bridge;
            RemotePlayerClient client = RemotePlayerClient.getInstance();
            try {
                // playListener is registered before the mode and fade settings are sent, so events
                // caused by those calls already reach PlayerNotifier.
                if (client.bridge != null)
                    client.bridge.addListener(playListener);
            } catch (RemoteException e) {
                e.printStackTrace();
            }
            try {
                // The cycle mode is passed as the default for when no mode is saved. A
                // RemoteException or NullPointerException is printed, and the fade duration step
                // still runs.
                bridge.setPlayMode(PrefsUtils.getString(BridgeService.this, "_music_mode_", "_music_mode_cycle_"));
            } catch (RemoteException e) {
                e.printStackTrace();
            } catch (NullPointerException e) {
                e.printStackTrace();
            }
            try {
                bridge.setFadeDuration(PrefsUtils.getInt(BridgeService.this, "_key_music_fade_duration_"));
            } catch (RemoteException e) {
                e.printStackTrace();
            }
        }

        @Override
        public final void onServiceDisconnected(ComponentName name) {
            // When the player process goes away, the client is released and playListener is
            // unregistered. With BIND_AUTO_CREATE the system can call onServiceConnected again
            // once the service is recreated, which repeats the setup above.
            RemotePlayerClient.getInstance().release();
            RemotePlayerClient.getInstance().unregisterListener(playListener);
        }

    };

    /**
     * As a binder Stub, these methods are called from the player process on a binder thread. The
     * PlayerNotifier listeners are called directly on that thread, while notification updates are
     * handed to MainHandler instead of being run here.
     */
    private IMusicPlayListener playListener = new IMusicPlayListener.Stub() {
        @Override
        public final void onStateChanged(String state) throws RemoteException {
            for (PlayerNotifier.PlayerListener listener : PlayerNotifier.getInstance().listeners)
                listener.onStateChanged(state);
            // A stopped state leaves the notification as it is; any other state refreshes it.
            if (!state.equals("_music_stopped_")) {
                PlayerNotification notification = PlayerNotification.getInstance();
                App app = App.getInstance();
                MainHandler.getInstance().post(new RefreshNotificationTask(notification, app));
            }
        }

        @Override
        public final void onAudioSessionChanged(int sessionId) throws RemoteException {
            for (PlayerNotifier.PlayerListener listener : PlayerNotifier.getInstance().listeners)
                listener.onAudioSessionChanged(sessionId);
        }

        @Override
        public final void onMusicChanged(Music music) throws RemoteException {
            for (PlayerNotifier.PlayerListener listener : PlayerNotifier.getInstance().listeners)
                listener.onMusicChanged(music);
            PlayerNotification notification = PlayerNotification.getInstance();
            App app = App.getInstance();
            // Every track change posts a notification update, with no state check.
            MainHandler.getInstance().post(new NotifyMusicTask(notification, music, app));
        }

        @Override
        public final void onProgressChanged(int progress, int duration) throws RemoteException {
            for (PlayerNotifier.PlayerListener listener : PlayerNotifier.getInstance().listeners)
                listener.onProgressChanged(progress, duration);
        }
    };

    private BroadcastReceiver screenUnlockReceiver = new BroadcastReceiver() {
        @Override
        public final void onReceive(Context context, Intent intent) {
            String action = intent.getAction();
            if (action.equals(Intent.ACTION_USER_PRESENT)
                    || action.equals(Intent.ACTION_SCREEN_ON)
                    || action.equals(Intent.ACTION_POWER_CONNECTED)) {
                try {
                    // With no current track there is nothing to show, so the lock screen is
                    // skipped.
                    if (RemotePlayerClient.getInstance().getCurrentMusic() == null)
                        return;
                    // The lock screen opens only when that setting is on, and it defaults to off.
                    // FLAG_ACTIVITY_NEW_TASK is required because the context here is not an
                    // activity.
                    if (PrefsUtils.getBoolean(context, "_key_lock_screen_", false)) {
                        Intent newIntent = new Intent(context, LockScreenActivity.class)
                                .addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);

                        context.startActivity(newIntent);
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        }
    };

    /**
     * Registered in onCreate for the three player notification actions.
     */
    private MusicNotificationReceiver notificationReceiver = new MusicNotificationReceiver();

    @Nullable
    @Override
    public IBinder onBind(Intent intent) {
        // Binding to this service yields no interface.
        return null;
    }

    @Override
    public void onCreate() {
        super.onCreate();
        // On O and later a notification needs a channel, so one is created and the service enters
        // the foreground with it. Earlier versions skip this block and run it as a plain service.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            //Notification Channel 设置
            String CHANNEL = "channel_02";
            NotificationChannel channel = new NotificationChannel(
                    CHANNEL, "Music", NotificationManager.IMPORTANCE_HIGH);

            NotificationManager notificationManager = (NotificationManager) getSystemService(Context.NOTIFICATION_SERVICE);
            // Creating a channel with an id that already exists does not add a second one, so
            // repeated onCreate calls are harmless here.
            notificationManager.createNotificationChannel(channel);

            int notifyId = 1;
            // Tapping the notification brings MainActivity forward. SINGLE_TOP together with
            // CLEAR_TOP reuses an existing instance instead of stacking a new one.
            PendingIntent contentIntent = PendingIntent.getActivity(this, notifyId,
                    new Intent(this, MainActivity.class)
                            .addFlags(Intent.FLAG_ACTIVITY_NEW_TASK)
                            .addFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP)
                            .addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP), PendingIntent.FLAG_UPDATE_CURRENT);

            Notification notification = new Notification.Builder(this, CHANNEL)
                    .setSmallIcon(R.mipmap.ic_music_gray)
                    .setContentTitle(getString(R.string.app_name))
                    .setContentText(getString(R.string.app_name))
                    .setContentIntent(contentIntent)
                    .setAutoCancel(false)
                    .setOngoing(false)
                    .build();

            // startForeground rejects an id of 0, so a nonzero id is passed.
            startForeground(2, notification);
        }
        //电源屏幕监听
        IntentFilter itf = new IntentFilter();
        itf.addAction(Intent.ACTION_USER_PRESENT);
        itf.addAction(Intent.ACTION_SCREEN_ON);
        itf.addAction(Intent.ACTION_POWER_CONNECTED);
        registerReceiver(screenUnlockReceiver, itf);
        //播放通知监听
        IntentFilter notifyFilter = new IntentFilter();
        notifyFilter.addAction("com.android.process.player.state");
        notifyFilter.addAction("com.android.process.player.next");
        notifyFilter.addAction("com.android.process.player.cancel");
        registerReceiver(notificationReceiver, notifyFilter);
        //播放服务
        Intent playIntent = new Intent(this, ERemotePlayerService.class);
        // BIND_AUTO_CREATE creates the player service if it is not running. The setup in
        // onServiceConnected happens later, not within onCreate.
        bindService(playIntent, serviceConnection, Context.BIND_AUTO_CREATE);
    }

    @Override
    public void onDestroy() {
        // Unbinding does not trigger onServiceDisconnected, so the client cleanup from that
        // callback is repeated here.
        unbindService(serviceConnection);
        super.onDestroy();
        RemotePlayerClient.getInstance().unregisterListener(playListener);
        RemotePlayerClient.getInstance().release();
        // Both receivers were registered in onCreate, so each is unregistered once here.
        unregisterReceiver(screenUnlockReceiver);
        unregisterReceiver(notificationReceiver);
    }

}
