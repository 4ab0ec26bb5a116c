package com.elribex.music.player.view.data;

/**
 * One FFT capture as Visualizer gives it, real and imaginary bytes in pairs, and the number of
 * frequency points in it.
 */
public final class SpectrumData {
    public final byte[] bytes;
    public final int length;

    public SpectrumData(byte[] bytes, int length) {
        this.bytes = bytes;
        this.length = length;
    }

    /**
     * Magnitude of point i scaled logarithmically to 0..255. Point 0 pairs the DC and Nyquist
     * bytes.
     */
    public int magnitude(int i) {
        double m = Math.hypot(bytes[2 * i], bytes[2 * i + 1]);
        return (int) Math.min(255, Math.log10(1 + m) / Math.log10(182) * 255);
    }
}
