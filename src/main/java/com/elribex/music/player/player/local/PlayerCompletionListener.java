/*
 * Turns MediaPlayer completion into onCompleted on the LocalMusicPlayer's PlayerEventListener. The
 * listener is read at call time, so a null or later-replaced listener is respected.
 */
package com.elribex.music.player.player.local;

import android.media.MediaPlayer;

/**
 * 音乐播放完成监听
 */
public final class PlayerCompletionListener implements MediaPlayer.OnCompletionListener {

    final LocalMusicPlayer musicPlayer;

    public PlayerCompletionListener(LocalMusicPlayer musicPlayer) {
        this.musicPlayer = musicPlayer;
    }

    @Override
    public final void onCompletion(MediaPlayer mediaPlayer) {
        if (musicPlayer.listener != null) {
            musicPlayer.listener.onCompleted();
        }
    }
}
