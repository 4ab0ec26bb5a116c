/*
 * Holds one lazily created Handler bound to the main Looper, guarded by double-checked locking, so
 * work posted to it from any thread runs on the UI thread.
 */
package com.elribex.music.player.util;

import android.os.Handler;
import android.os.Looper;

/**
 * 应用全局的Looper为主线程的Handler
 */
public final class MainHandler extends Handler {

    private static MainHandler instance;

    private MainHandler() {
        super(Looper.getMainLooper());
    }

    public static MainHandler getInstance() {
        if (instance == null) {
            synchronized (MainHandler.class) {
                if (instance == null) {
                    instance = new MainHandler();
                }
            }
        }
        return instance;
    }
}
