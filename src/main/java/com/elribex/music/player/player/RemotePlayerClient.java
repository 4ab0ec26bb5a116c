/*
 * Forwards player commands and queries from the app to a Bridge held in the public bridge field,
 * which starts as null and must be assigned from outside this class. Every method does nothing
 * while bridge is null. A RemoteException is printed and swallowed, and the getters then fall back
 * to -1, null or the stopped state string. release drops both the bridge and the singleton, so the
 * next getInstance builds a fresh client whose bridge is null again.
 */
package com.elribex.music.player.player;

import android.os.RemoteException;

import com.elribex.music.player.Bridge;
import com.elribex.music.player.IMusicPlayListener;
import com.elribex.music.player.bean.Music;

import java.util.List;

public final class RemotePlayerClient
{
    private static RemotePlayerClient instance;
    /**
     * Other code sets this; each method checks it for null first, so commands sent before it is
     * set are silently dropped.
     */
    public Bridge bridge;

    private RemotePlayerClient()
    {
        bridge = null;
    }

    /**
     * After release clears instance, the next call here creates a new client instead of reusing
     * the old one.
     */
    public static RemotePlayerClient getInstance()
    {
        if (instance == null)
            synchronized (RemotePlayerClient.class)
            {
                if (instance == null)
                    instance = new RemotePlayerClient();
            }
        return instance;
    }

    public final void addMusic(Music music)
    {
        try
        {
            if (bridge != null)
                bridge.addMusic(music);
        }
        catch (RemoteException e)
        {
            e.printStackTrace();
        }
    }

    public final void addNextMusic(Music music)
    {
        try
        {
            if (bridge != null)
                bridge.addNextMusic(music);
        }
        catch (RemoteException e)
        {
            e.printStackTrace();
        }
    }

    /**
     * -1 comes back both when no bridge is set and when the remote call throws, so the return
     * value alone does not tell these cases apart.
     */
    public final int getAudioSessionId()
    {
        try
        {
            if (bridge != null)
                return bridge.getAudioSessionId();
        }
        catch (RemoteException e)
        {
            e.printStackTrace();
        }
        return -1;
    }

    public final Music getCurrentMusic()
    {
        try
        {
            if (bridge != null)
                return bridge.getCurrentMusic();
        }
        catch (RemoteException e)
        {
            e.printStackTrace();
        }
        return null;
    }

    /**
     * Returns the raw List from the bridge; null means no bridge or a failed call, which is not
     * the same as an empty queue.
     */
    public final List getPlaylist()
    {
        try
        {
            if (bridge != null)
                return bridge.getMusicList();
        }
        catch (RemoteException e)
        {
            e.printStackTrace();
        }
        return null;
    }

    public final String getPlayState()
    {
        try
        {
            if (bridge != null)
                return bridge.getPlayState();
        }
        catch (RemoteException e)
        {
            e.printStackTrace();
        }
        // This matches the service's initial playState string, so with no bridge the player reads
        // as stopped.
        return "_music_stopped_";
    }

    public final void playNext()
    {
        try
        {
            if (bridge != null)
                bridge.playNext();
        }
        catch (RemoteException e)
        {
            e.printStackTrace();
        }
    }

    public final void playPrevious()
    {
        try
        {
            if (bridge != null)
                bridge.playPrevious();
        }
        catch (RemoteException e)
        {
            e.printStackTrace();
        }
    }

    /**
     * The index is not checked here; in ERemotePlayerService's binder a negative or too-large
     * index changes nothing.
     */
    public final void playAt(int index)
    {
        try
        {
            if (bridge != null)
                bridge.playAt(index);
        }
        catch (RemoteException e)
        {
            e.printStackTrace();
        }
    }

    public final void togglePlayPause()
    {
        try
        {
            if (bridge != null)
                bridge.togglePlayPause();
        }
        catch (RemoteException e)
        {
            e.printStackTrace();
        }
    }

    /**
     * Removes a remote listener from the service's callback list; nothing happens while bridge is
     * null.
     */
    public final void unregisterListener(IMusicPlayListener listener)
    {
        try
        {
            if (bridge != null)
                bridge.removeListener(listener);
        }
        catch (RemoteException e)
        {
            e.printStackTrace();
        }
    }

    /**
     * Only references are cleared and nothing is sent over the bridge; a caller still holding this
     * object gets a client whose calls all do nothing, while getInstance returns a new one.
     */
    public final void release()
    {
        bridge = null;
        instance = null;
    }

    public final void replacePlaylist(List list)
    {
        try
        {
            if (bridge != null)
                bridge.setPlayList(list);
        }
        catch (RemoteException e)
        {
            e.printStackTrace();
        }
    }

    /**
     * The int is widened to the long that the bridge's setFadeDuration takes.
     */
    public final void setFadeDuration(int duration)
    {
        try
        {
            if (bridge != null)
            {
                bridge.setFadeDuration(duration);
            }
        }
        catch (RemoteException e)
        {
            e.printStackTrace();
        }
    }

    public final void seekTo(int position)
    {
        try
        {
            if (bridge != null)
                bridge.seekTo(position);
        }
        catch (RemoteException e)
        {
            e.printStackTrace();
        }
    }

    /**
     * The mode string is passed through without any check.
     */
    public final void setPlayMode(String mode)
    {
        try
        {
            if (bridge != null)
                bridge.setPlayMode(mode);
        }
        catch (RemoteException e)
        {
            e.printStackTrace();
        }
    }

    public final void stop()
    {
        try
        {
            if (bridge != null)
                bridge.stop();
        }
        catch (RemoteException e)
        {
            e.printStackTrace();
        }
    }
}
