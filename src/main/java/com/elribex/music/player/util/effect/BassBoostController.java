/*
 * Drives a BassBoost and a Virtualizer attached to one audio session through a single lazily
 * created shared instance. init must run first: it stores the config whose strengths setActive
 * later reads and creates both effects, and release frees them afterwards.
 */
package com.elribex.music.player.util.effect;

import android.media.audiofx.BassBoost;
import android.media.audiofx.Virtualizer;

public class BassBoostController {
	private static BassBoostController instance = null;
	protected BassBoost bassBoost;
	protected Virtualizer virtualizer;
	
	private EqualizerConfig settings = null;
	
	private BassBoostController() {
	}
	
	public static BassBoostController getInstance() {
		if (instance == null) {
			synchronized (BassBoostController.class) {
				if (instance == null) {
					instance = new BassBoostController();
				}
			}
		}
		
		return instance;
	}
	
	public final void init(EqualizerConfig config, int sessionId) {
		settings = config;
		
		// Both effects use priority 0, and the other methods check only bassBoost for both, since
		// init always sets the two together.
		bassBoost = new BassBoost(0, sessionId);
		virtualizer = new Virtualizer(0, sessionId);
	}
	
	public final void setActive(boolean active) {
		try {
			if (active) {
				if (bassBoost != null) {
					bassBoost.setEnabled(true);
					// Stored strengths are scaled by ten, so a value of 50 becomes 500.
					bassBoost.setStrength((short)(settings.bassBoostStrength * 10.0F));
					virtualizer.setEnabled(true);
					virtualizer.setStrength((short) (settings.virtualStrength * 10));
				}
			} else {
				if (bassBoost != null) {
					bassBoost.setEnabled(false);
					virtualizer.setEnabled(false);
				}
			}
		} catch (NullPointerException e) {
			e.printStackTrace();
		}
	}
	
	public final void setStrength(short strength) {
		if (bassBoost != null) {
			bassBoost.setStrength(strength);
		}
	}
	
	public final void setVirtualizerStrength(short strength) {
		if (virtualizer != null) {
			virtualizer.setStrength(strength);
		}
	}
	
	public final void release() {
		if (bassBoost != null) {
			bassBoost.release();
			virtualizer.release();
		}
	}
}
