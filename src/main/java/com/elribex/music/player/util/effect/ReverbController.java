/*
 * Wraps one PresetReverb for an audio session behind a lazily created shared instance; init stores
 * the config and creates the effect, and setActive enables it with the config's preset index.
 */
package com.elribex.music.player.util.effect;

import android.media.audiofx.PresetReverb;

public final class ReverbController {
	private static ReverbController instance = null;
	protected PresetReverb reverb;

	private EqualizerConfig settings = null;
	
	private ReverbController() {
	}

	public static ReverbController getInstance() {
		if (instance == null) {
			synchronized (ReverbController.class) {
				if (instance == null) {
					instance = new ReverbController();
				}
			}
		}

		return instance;
	}

	public final void init(EqualizerConfig config, int sessionId) {
		settings = config;
		
		reverb = new PresetReverb(0, sessionId);
	}

	public final void setActive(boolean active) {
		try {
			if (active) {
				if (reverb != null) {
					this.reverb.setEnabled(true);

					// presetIndex is read at each activation, so later changes to the config take
					// effect on the next call.
					this.reverb.setPreset((short)this.settings.presetIndex);
				}
			} else {
				if (reverb != null) {
					reverb.setEnabled(false);
				}
			}
		} catch (NullPointerException e) {
			e.printStackTrace();
		}
	}

	public final void setPreset(short preset) {
		try {
			if (reverb != null) {
				reverb.setPreset(preset);
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	public final void release() {
		if (reverb != null) {
			reverb.release();
		}
	}
}
