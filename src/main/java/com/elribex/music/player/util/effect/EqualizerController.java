/*
 * Wraps one Equalizer effect for an audio session behind a lazily created shared instance. After
 * init stores the config and creates the effect, setActive pushes the first five stored bands into
 * it. The preset and level methods pass straight through, and before init they do nothing or
 * return 0 or an empty name.
 */
package com.elribex.music.player.util.effect;

import android.media.audiofx.Equalizer;

public final class EqualizerController {
	private static EqualizerController instance = null;
	protected Equalizer equalizer;
	
	private EqualizerConfig settings = null;

	private EqualizerController() {
	}

	public static EqualizerController getInstance() {
		if (instance == null) {
			synchronized (EqualizerController.class) {
				if (instance == null) {
					instance = new EqualizerController();
				}
			}
		}

		return instance;
	}

	public final void init(EqualizerConfig config, int sessionId) {
		settings = config;
		
		equalizer = new Equalizer(0, sessionId);
	}

	public final void setActive(boolean active) {
		try {
			if (active) {
				if (equalizer != null) {
					equalizer.setEnabled(true);

					// If the config holds fewer than five bands, getBandAt returns null, and the
					// resulting exception ends the loop with the earlier bands already applied.
					for (int i = 0; i < 5; i++) {
						// A band with progress 1500 and minLevel -1500 is set to level 0.
						Band band = this.settings.getBandAt(i);
						
						// stored progress is relative to the band's minimum level
						equalizer.setBandLevel((short)i, (short)(band.progress + band.minLevel));
					}
				}
			} else {
				if (equalizer != null) {
					equalizer.setEnabled(false);
				}
			}
		} catch (NullPointerException e) {
			e.printStackTrace();
		}
	}

	public final Equalizer getEqualizer() {
		return this.equalizer;
	}

	public final short getPresetCount() {
		if (equalizer != null) {
			return equalizer.getNumberOfPresets();
		}

		return 0;
	}

	public final String getPresetName(short index) {
		if (equalizer != null) {
			return equalizer.getPresetName(index);
		}

		return "";
	}

	public final void usePreset(short index) {
		if (equalizer != null) {
			equalizer.usePreset(index);
		}
	}

	public final void setBandLevel(short index, short level) {
		if (equalizer != null)
			equalizer.setBandLevel(index, level);
	}

	public final void release() {
		if (equalizer != null) {
			equalizer.release();
		}
	}
}
