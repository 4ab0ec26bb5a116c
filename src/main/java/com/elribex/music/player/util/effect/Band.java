package com.elribex.music.player.util.effect;

/**
 * One equalizer band. The applied level is progress plus minLevel, so progress is relative to the
 * band's minimum.
 */
public final class Band {
	public String tag;
	public int maxValue;
	public int progress;
	public int minLevel;
	public int maxLevel;

	@Override
	public final String toString() {
		return "Band{tag='" + tag + "', max=" + maxValue + ", progress=" + progress + ", minEqualizer=" + minLevel + ", maxEqualizer=" + maxLevel + "}";
	}
}
