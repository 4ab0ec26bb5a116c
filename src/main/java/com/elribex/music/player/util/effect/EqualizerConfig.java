/*
 * Holds equalizer settings restored from a JSON string kept in preferences: bass boost and
 * virtualizer strengths, a scene name, a preset index and bands keyed by tag in insertion order.
 * The effect controllers read it by position through getBandAt.
 */
package com.elribex.music.player.util.effect;

import android.content.Context;

import java.util.LinkedHashMap;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONObject;

import com.elribex.music.player.util.PrefsUtils;

public final class EqualizerConfig {
	public int bassBoostStrength;
	public int virtualStrength;
	public int presetIndex;
	public String scene;

	public Map bands;

	public EqualizerConfig() {
		this.presetIndex = 0;
		this.bands = new LinkedHashMap();
	}

	public final void load(Context context) throws Exception {
		String jsonStr = PrefsUtils.getString(context, "_key_equalizer_data_", null);
		// Any failure, including a missing stored string or a missing band array, surfaces as one
		// Exception with a fixed message.
		try {
			JSONObject obj = new JSONObject(jsonStr);

			this.bassBoostStrength = obj.optInt("bass_boost");
			this.virtualStrength = obj.optInt("virtual");
			this.scene = obj.optString("scene");
			this.presetIndex = obj.optInt("present");

			JSONArray array = obj.optJSONArray("brand");
			int size = array.length();

			for (int i = 0; i < size; i ++) {
				JSONObject item = array.optJSONObject(i);
				Band band = new Band();
				band.tag = item.optString("tag");
				band.maxValue = item.optInt("max");
				band.progress = item.optInt("progress");
				band.minLevel = item.optInt("minEqualizer");
				band.maxLevel = item.optInt("maxEqualizer");

				// A repeated tag replaces the earlier band but keeps the earlier band's position
				// in the map.
				this.bands.put(band.tag, band);
			}
		} catch (Exception e) {
			throw new Exception("error to parse pre equalizer data");
		}
	}

	public final String getScene() {
		if (this.scene == null)
			return "";

		if (this.scene.length() == 0)
			return "";

		return this.scene;
	}

	public final Band getBandAt(int index) {
		try {
			// Position follows insertion order; an index past the end throws and yields null.
			Object[] keys = this.bands.keySet().toArray();
			return (Band)this.bands.get(keys[index]);
		} catch (NullPointerException e) {
			e.printStackTrace();
		} catch (IndexOutOfBoundsException e) {
			e.printStackTrace();
		}

		return null;
	}

	public final void addBand(Band band) {
		this.bands.put(band.tag, band);
	}
}
