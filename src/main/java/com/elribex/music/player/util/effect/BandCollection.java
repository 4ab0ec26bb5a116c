package com.elribex.music.player.util.effect;

import java.util.LinkedHashMap;
import java.util.Map;

/**
 * Bands keyed by tag in insertion order. count starts at zero and is not taken from the map.
 */
public final class BandCollection {
	public int count;
	public Map bands;

	public BandCollection() {
		this.count = 0;
		this.bands = new LinkedHashMap();
	}
}
