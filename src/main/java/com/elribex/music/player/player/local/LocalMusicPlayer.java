/*
 * Holds a MediaPlayer and the PlayerEventListener that the completion, error and prepared
 * listeners forward events to.
 */
package com.elribex.music.player.player.local;

import android.media.MediaPlayer;

/**
 * 本数音乐播放器
 */
public final class LocalMusicPlayer {

    public MediaPlayer mediaPlayer = null;
    public PlayerEventListener listener = null;

    public LocalMusicPlayer(PlayerEventListener listener) {
        this.listener = listener;
    }
}
