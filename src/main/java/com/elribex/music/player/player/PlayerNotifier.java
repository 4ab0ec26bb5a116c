/*
 * Keeps one process-wide list of PlayerListener objects, reached through a lazily created
 * singleton. Listeners are added without duplicates and removed by equality. The nested interface
 * declares four playback callbacks: audio session, progress, current track and play state.
 */
package com.elribex.music.player.player;

import com.elribex.music.player.bean.Music;

import java.util.ArrayList;

public final class PlayerNotifier
{
    private static PlayerNotifier instance;
    ArrayList<PlayerListener> listeners = new ArrayList<>();

    private PlayerNotifier()
    {
    }

    /**
     * Creation is checked twice, before and inside the class lock, so threads racing on the first
     * call still get one shared instance.
     */
    public static PlayerNotifier getInstance()
    {
        if (instance == null)
            synchronized (PlayerNotifier.class)
            {
                if (instance == null)
                    instance = new PlayerNotifier();
            }
        return instance;
    }

    public final void addListener(PlayerListener playerlistener)
    {
        // contains uses equals, so a listener already in the list is not added a second time, and
        // one removeListener call drops it.
        if (listeners.contains(playerlistener))
            return;
        listeners.add(playerlistener);
    }

    public final void removeListener(PlayerListener playerlistener)
    {
        listeners.remove(playerlistener);
    }

    public static interface PlayerListener
    {
        public abstract void onAudioSessionChanged(int sessionId);

        public abstract void onProgressChanged(int progress, int duration);

        public abstract void onMusicChanged(Music music);

        public abstract void onStateChanged(String state);
    }
}
