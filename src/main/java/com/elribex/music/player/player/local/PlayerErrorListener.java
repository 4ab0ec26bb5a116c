package com.elribex.music.player.player.local;

import android.media.MediaPlayer;

/**
 * 音乐播放异常监听
 */
public final class PlayerErrorListener implements MediaPlayer.OnErrorListener {

    final LocalMusicPlayer musicPlayer;

    public PlayerErrorListener(LocalMusicPlayer musicPlayer) {
        this.musicPlayer = musicPlayer;
    }

    @Override
    public final boolean onError(MediaPlayer mediaPlayer, int what, int extra) {
        if (musicPlayer.listener != null) {
            musicPlayer.listener.onError();
        }
        // Returning true tells MediaPlayer the error was handled, so it does not also invoke the
        // completion listener and the track is not advanced twice.
        return true;
    }
}
