/*
 * Pairs a preset index with its name, which is used as its text.
 */
package com.elribex.music.player.util.effect;

public final class EqualizerPreset {
	public short index;
	public String name;

	@Override
	public final String toString() {
		return this.name;
	}
}
