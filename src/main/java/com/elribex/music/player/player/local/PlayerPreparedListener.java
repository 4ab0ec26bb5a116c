package com.elribex.music.player.player.local;

import android.media.MediaPlayer;

/**
 * 音乐完成准备监听
 */
public final class PlayerPreparedListener implements MediaPlayer.OnPreparedListener {

    final LocalMusicPlayer musicPlayer;

    public PlayerPreparedListener(LocalMusicPlayer musicPlayer) {
        this.musicPlayer = musicPlayer;
    }

    @Override
    public final void onPrepared(MediaPlayer mediaPlayer) {
        // Playback starts as soon as preparation finishes, so the listener's onStarted sees a
        // player that has already started.
        mediaPlayer.start();
        if (musicPlayer.listener != null) {
            musicPlayer.listener.onStarted();
        }
    }
}
