package com.elribex.music.player.util.effect;

import java.util.LinkedHashMap;
import java.util.Map;

/**
 * Bands keyed by tag in insertion order. count starts at zero and is not taken from the map.
 */
public final class BrandCollection {
	public int count;
	public Map brands;

	public BrandCollection() {
		this.count = 0;
		this.brands = new LinkedHashMap();
	}
}
