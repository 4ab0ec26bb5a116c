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
    public final boolean onError(MediaPlayer mediaPlayer, int i, int i1) {
        if (musicPlayer.listener != null) {
            musicPlayer.listener.onError();
        }
        // Returning false tells MediaPlayer the error was not handled, so it then also invokes the
        // completion listener.
        return false;
    }
}
