package com.elribex.music.player.util.effect;

import java.util.LinkedHashMap;
import java.util.Map;

/**
 * Bands keyed by tag in insertion order. presetIndex starts at zero and is not taken from the map.
 */
public final class BandCollection {
	public int presetIndex;
	public Map bands;

	public BandCollection() {
		this.presetIndex = 0;
		this.bands = new LinkedHashMap();
	}
}
