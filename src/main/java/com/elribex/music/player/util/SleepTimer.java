/*
 * Counts down a sleep timeout on a Handler, sending each progress listener the remaining
 * milliseconds about once a second, and at zero calls onTimeUp to notify and clear listeners and
 * pause playback. Callers set timeout in milliseconds, then call start; cancel stops the loop. The
 * handler, cancel and start share endTime and stopped under the instance lock.
 */
package com.elribex.music.player.util;

import android.os.Handler;
import android.os.Message;
import android.os.SystemClock;

import com.elribex.music.player.player.RemotePlayerClient;
import com.elribex.music.player.util.listener.PlayerListeners;

import java.util.ArrayList;

/**
 * 睡眠定时器
 */
public final class SleepTimer {

    /**
     * Countdown length in milliseconds, read only by start; zero or less makes start finish at
     * once, and cancel and onTimeUp reset it to 0.
     */
    public long timeout = 0;

    private static SleepTimer instance;
    /**
     * Deadline on the elapsedRealtime clock, so wall-clock changes do not move it and it keeps
     * counting through deep sleep.
     */
    private long endTime;
    private long tickInterval = 1000;
    private boolean stopped = false;

    public static SleepTimer getInstance() {
        if (instance == null) {
            synchronized (SleepTimer.class) {
                if (instance == null) {
                    instance = new SleepTimer();
                }
            }
        }
        return instance;
    }

    /**
     * Built with the no-argument constructor, so it runs on the Looper of whichever thread first
     * calls getInstance.
     */
    private Handler handler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            synchronized (SleepTimer.this) {
                // Lets a tick that was already queued when cancel ran exit without rescheduling.
                if (stopped) {
                    return;
                }
                final long millisLeft = endTime - SystemClock.elapsedRealtime();
                if (millisLeft <= 0) {
                    onTimeUp();
                } else {
                    long start = SystemClock.elapsedRealtime();
                    long delay = SystemClock.elapsedRealtime() - start;
                    long time;
                    // Example: with 2500 ms left the next tick comes in about 1000 ms; with 400 ms
                    // left it comes in about 400 ms, so the last tick lands on the deadline and
                    // calls onTimeUp.
                    if (millisLeft < tickInterval) {
                        time = millisLeft - delay;
                        // 防止出现负延时
                        if (time < 0) {
                            time = 0;
                        }
                    } else {
                        time = tickInterval - delay;
                        while (time < 0) {
                            time += tickInterval;
                        }
                    }
                    for (PlayerListeners.ProgressListener progressListener
                            : PlayerListeners.getInstance().listeners) {
                        progressListener.updateTimerText(millisLeft);
                    }
                    sendMessageDelayed(obtainMessage(1), time);
                }
            }
        }
    };

    public final synchronized void cancel() {
        timeout = 0;
        stopped = true;
        handler.removeMessages(1);
    }

    public final synchronized SleepTimer start() {
        stopped = false;
        if (timeout <= 0) {
            onTimeUp();
            return this;
        }
        endTime = SystemClock.elapsedRealtime() + timeout;
        Message msg = handler.obtainMessage(1);
        handler.sendMessage(msg);
        return this;
    }

    /**
     * Tells each progress listener that time is up and removes them all. It pauses only when
     * playing, because toggling from a paused state would resume playback.
     */
    public final void onTimeUp() {
        timeout = 0;
        for (PlayerListeners.ProgressListener listener : new ArrayList<>(PlayerListeners.getInstance().listeners)) {
            listener.onTimeUp();
        }
        PlayerListeners.getInstance().clear();
        if (RemotePlayerClient.getInstance().getPlayState().equals("_music_playing_")) {
            RemotePlayerClient.getInstance().togglePlayPause();
        }
    }
}
