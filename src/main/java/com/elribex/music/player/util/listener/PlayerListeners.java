/*
 * Holds one shared list of progress listeners, created on the first getInstance and emptied by
 * clear. Callers add to the public list directly.
 */
package com.elribex.music.player.util.listener;

import java.util.ArrayList;

/**
 * Process-wide registry of the sleep timer's listeners.
 */
public final class PlayerListeners {

    private static PlayerListeners instance;
    public ArrayList<ProgressListener> listeners = new ArrayList<>();

    public static PlayerListeners getInstance() {
        if (instance == null) {
            synchronized (PlayerListeners.class) {
                if (instance == null) {
                    instance = new PlayerListeners();
                }
            }
        }
        return instance;
    }

    /**
     * Removes every listener; the instance itself stays.
     */
    public final void clear() {
        listeners.clear();
    }

    public interface ProgressListener {
        void updateTimerText(long millis);

        void onTimeUp();
    }
}
