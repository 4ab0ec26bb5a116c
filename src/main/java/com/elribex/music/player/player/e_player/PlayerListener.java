/*
 * Callbacks from BasePlayer: state strings, song changes, progress in milliseconds, and audio
 * session ids.
 */
package com.elribex.music.player.player.e_player;

import com.elribex.music.player.bean.Music;

public interface PlayerListener {

    void onStateChanged(String newState);

    void onMusicChanged(Music music);

    void onProgress(int progress, int duration);

    void onAudioSessionChanged(int audioSessionId);
}
