package com.elribex.music.player.player.e_player;

/**
 * States arrive as _music_playing_, _music_paused_ or _music_stopped_.
 */
public interface PlayerListener {

    void onStateChanged(String newState);

    void onMusicChanged(Object music);

    void onProgress(int progress, int duration);

    void onAudioSessionChanged(int audioSessionId);
}
