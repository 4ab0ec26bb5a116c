package com.elribex.music.player.view.data;

/**
 * One waveform capture: 8-bit unsigned samples (128 is silence), and the number of points to
 * show from them.
 */
public final class PcmData {
    public final byte[] bytes;
    public final int length;

    public PcmData(byte[] bytes, int length) {
        this.bytes = bytes;
        this.length = length;
    }
}
