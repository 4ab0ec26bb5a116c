/*
 * Callback through which CrollerView reports its progress when a touch gesture ends.
 */
package com.elribex.music.player.view.croller;

public interface CrollerListener {

    void onProgressChanged(int progress);
}
