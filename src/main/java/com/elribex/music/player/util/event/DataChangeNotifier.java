/*
 * Holds one shared list of listeners. notifyChanged calls reload on each listener that is
 * registered at the moment of the call.
 */
package com.elribex.music.player.util.event;

import java.util.ArrayList;

/**
 * Process-wide registry of screens that reload when a songlist changes elsewhere.
 */
public final class DataChangeNotifier {

    private static DataChangeNotifier instance;
    public ArrayList<DataChangeListener> listeners = new ArrayList<>();

    public static DataChangeNotifier getInstance() {
        if (instance == null) {
            synchronized (DataChangeNotifier.class) {
                if (instance == null) {
                    instance = new DataChangeNotifier();
                }
            }
        }
        return instance;
    }

    public final void notifyChanged() {
        // The loop runs over a copy, so a listener that adds or removes itself during reload does
        // not break it.
        for (DataChangeListener listener : new ArrayList<>(listeners)) {
            listener.reload();
        }
    }

    public interface DataChangeListener {
        void reload();
    }
}
