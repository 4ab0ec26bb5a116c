/*
 * Callbacks a local player uses to report starting, pausing, stopping, completing and failing.
 */
package com.elribex.music.player.player.local;

/**
 * Receives LocalMusicPlayer's MediaPlayer events.
 */
public interface PlayerEventListener {
    void onStarted();

    void onPaused();

    void onStopped();

    void onCompleted();

    void onError();
}
