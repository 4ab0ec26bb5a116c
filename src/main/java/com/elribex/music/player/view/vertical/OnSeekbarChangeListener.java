package com.elribex.music.player.view.vertical;

public interface OnSeekbarChangeListener {

    /**
     * Called on each touch that moves the thumb, with the new progress from 0 to max.
     */
    void onProgressChanged(int progress);
}
