package com.elribex.music.player.util.effect;

/**
 * One equalizer band. The applied level is progress plus minBand, so progress is relative to the
 * band's minimum.
 */
public final class Brand {
	public String tag;
	public int maxValue;
	public int progress;
	public int minBand;
	public int maxBand;

	@Override
	public final String toString() {
		return "Brand{tag='" + tag + "', max=" + maxValue + ", progress=" + progress + ", minEqualizer=" + minBand + ", maxEqualizer=" + maxBand + "}";
	}
}
