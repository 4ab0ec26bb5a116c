/*
 * Screen that turns audio effects on and off and edits them: five vertical seekbars set equalizer
 * band levels, two dials set bass boost and virtualizer strength, and a spinner applies the
 * equalizer's built-in presets. The on/off state is kept in the "_key_equalizer_" preference and
 * drives setEqualizerEnabled. That method activates or deactivates the views and the three effect
 * controller singletons, then either binds the controls to an EqualizerConfig or shows a single
 * NORMAL entry. The EqualizerConfig in settings is loaded once, edited in place by every control
 * listener, and written back as JSON to "_key_equalizer_data_" in onDestroy.
 */
package com.elribex.music.player;

import android.media.audiofx.Equalizer;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.ImageView;
import android.widget.Spinner;
import android.widget.TextView;

import com.elribex.music.player.base.BaseActivity;
import com.elribex.music.player.util.PrefsUtils;
import com.elribex.music.player.util.effect.BassBoostController;
import com.elribex.music.player.util.effect.Band;
import com.elribex.music.player.util.effect.EqualizerConfig;
import com.elribex.music.player.util.effect.EqualizerController;
import com.elribex.music.player.util.effect.EqualizerPreset;
import com.elribex.music.player.util.effect.ReverbController;
import com.elribex.music.player.view.croller.CrollerListener;
import com.elribex.music.player.view.croller.CrollerView;
import com.elribex.music.player.view.vertical.OnSeekbarChangeListener;
import com.elribex.music.player.view.vertical.VerticalSeekbar;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class EqualizerActivity extends BaseActivity {
	ImageView switchView;
	Spinner spinner;

	private CrollerView crollerBassBoost;
	private CrollerView crollerVirtualizer;

	private TextView progressBassBoost;
	private TextView progressVirtualizer;

	/**
	 * The id, seekbar and tag arrays share indices: entry i of each belongs to band i. The loops
	 * and bindAllBands assume five slots.
	 */
	private int[] seekbarIds = {R.id.vseek_1, R.id.vseek_2, R.id.vseek_3, R.id.vseek_4, R.id.vseek_5};
	private VerticalSeekbar[] seekbars = new VerticalSeekbar[5];

	private int[] tagIds = {R.id.tag_1, R.id.tag_2, R.id.tag_3, R.id.tag_4, R.id.tag_5};
	private TextView[] tags = new TextView[5];

	/**
	 * Null until the equalizer is first enabled. Once created it is kept for the life of the
	 * activity, so later off/on toggles reuse the edited values instead of reloading them.
	 */
	private EqualizerConfig settings = null;
	/**
	 * Set just before a programmatic spinner selection so that the selection listener skips it
	 * instead of applying the preset again.
	 */
	private boolean ignoreSelection = false;

	private float[] presetLevels1 = {0.318f, 0.815f, 0.259f, 0.395f, 0.847f};
	private float[] presetLevels2 = {0.790f, 0.425f, 0.832f, 0.489f, 0.5f};
	private float[] presetLevels3 = {0.487f, 0.608f, 0.862f, 0.569f, 0.359f};
	private float[] presetLevels4 = {0.432f, 0.261f, 0.675f, 0.629f, 0.345f};
	private float[] presetLevels5 = {0.521f, 0.603f, 0.700f, 0.558f, 0.400f};

	@Override
	public void onCreate(@Nullable Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_equalizer);

		switchView = (ImageView) findViewById(R.id.switchState);
		spinner = (Spinner) findViewById(R.id.spinner);
		crollerBassBoost = (CrollerView) findViewById(R.id.croller);
		crollerVirtualizer = (CrollerView) findViewById(R.id.croller1);
		progressBassBoost = (TextView) findViewById(R.id.progressBassBoot);
		progressVirtualizer = (TextView) findViewById(R.id.progressVirtualizer);
		for (int i = 0; i < seekbarIds.length; i++) {
			seekbars[i] = (VerticalSeekbar) findViewById(seekbarIds[i]);
		}
		for (int i = 0; i < tagIds.length; i++) {
			tags[i] = (TextView) findViewById(tagIds[i]);
		}
		// Enabled by default when the preference has never been written. This call also fills
		// every control before any listener below is attached.
		boolean enable = PrefsUtils.getBoolean(this, "_key_equalizer_", true);
		setEqualizerEnabled(enable);

		switchView.setOnClickListener(new View.OnClickListener() {
			@Override
			public final void onClick(View v) {
				// The switch view's selected state mirrors the enabled flag, so a click flips both
				// the stored preference and the effects.
				if (v.isSelected()) {
					PrefsUtils.put(EqualizerActivity.this, "_key_equalizer_", Boolean.FALSE);
					switchView.setSelected(false);
					setEqualizerEnabled(false);
					return;
				}
				PrefsUtils.put(EqualizerActivity.this, "_key_equalizer_", Boolean.TRUE);
				switchView.setSelected(true);
				setEqualizerEnabled(true);
			}
		});
		findViewById(R.id.spinnerAction).setOnClickListener(new View.OnClickListener() {
			@Override
			public final void onClick(View v) {
				// The preset list opens only while the equalizer is on.
				if (switchView.isSelected() && spinner != null) {
					spinner.performClick();
				}
			}
		});
	}

	@Override
	public void onDestroy() {
		try {
			// If the equalizer was never enabled, settings is null. The NullPointerException
			// thrown by the first field access is caught and nothing is saved.
			EqualizerConfig config = settings;
			try {
				JSONObject jsonObject = new JSONObject();
				// Bass boost and virtualizer are saved as the dial percentages, not as the scaled
				// strengths sent to the controller.
				jsonObject.put("bass_boost", config.bassBoostStrength);
				jsonObject.put("virtual", config.virtualStrength);
				jsonObject.put("scene", config.getScene());
				jsonObject.put("present", config.presetIndex);
				JSONArray bands = new JSONArray();
				// Bands are written in key-set order, which is the order they are read back from
				// the saved array.
				Object[] keys = config.bands.keySet().toArray();
				for (int i = 0; i < keys.length; ++i) {
					JSONObject bandObj = new JSONObject();
					Band band = (Band) config.bands.get(keys[i]);
					bandObj.put("tag", band.tag);
					bandObj.put("max", band.maxValue);
					bandObj.put("progress", band.progress);
					bandObj.put("minEqualizer", band.minLevel);
					bandObj.put("maxEqualizer", band.maxLevel);
					bands.put(i, bandObj);
				}
				jsonObject.put("brand", bands);
				PrefsUtils.put(EqualizerActivity.this, "_key_equalizer_data_",
						jsonObject.toString());
			} catch (JSONException e) {
				e.printStackTrace();
			}
		} catch (NullPointerException e) {
			e.printStackTrace();
		}
		// Seekbar listeners are cleared so they stop referring to settings. Each seekbar bitmap is
		// recycled once and then nulled, so a repeated pass skips it.
		try {
			if (crollerBassBoost != null)
				crollerBassBoost.recycle();
			if (crollerVirtualizer != null)
				crollerVirtualizer.recycle();
			for (VerticalSeekbar seekbar : seekbars) {
				seekbar.listener = null;
				if (seekbar.bitmap != null && !seekbar.bitmap.isRecycled()) {
					seekbar.bitmap.recycle();
					seekbar.bitmap = null;
				}
			}
			if (spinner != null)
				spinner.setAdapter(null);
		} catch (NullPointerException e) {
			e.printStackTrace();
		}
		super.onDestroy();
	}

	/**
	 * The views and controllers are switched first. Then the controls are bound either to the
	 * configuration or to the single NORMAL preset.
	 */
	private void setEqualizerEnabled(boolean isEnable) {
		switchView.setSelected(isEnable);
		for (VerticalSeekbar bar : seekbars) {
			bar.setActive(isEnable);
		}
		crollerBassBoost.setActive(isEnable);
		crollerVirtualizer.setActive(isEnable);
		EqualizerController.getInstance().setActive(isEnable);
		BassBoostController.getInstance().setActive(isEnable);
		ReverbController.getInstance().setActive(isEnable);
		if (isEnable) {
			initEqualizer();
		} else {
			showNormalPreset();
		}
	}

	private void initEqualizer() {
		// Only the first enable reads storage. If load throws, the band levels are read from the
		// live equalizer instead, and since settings is already set, each band read there is also
		// added to it.
		if (settings == null) {
			settings = new EqualizerConfig();
			try {
				settings.load(this);
			} catch (Exception e) {
				// no saved settings: read the current levels from the equalizer
				loadBandLevels();
				e.printStackTrace();
			}
		}
		// The steps run as dials, then presets, then bands. loadPresets suppresses its own
		// programmatic selection, so the preset is not reapplied over the band levels bound last.
		bindCrollers();
		loadPresets();
		bindAllBands();
	}

	private void loadBandLevels() {
		Equalizer equalizer = EqualizerController.getInstance().getEqualizer();
		if (equalizer == null) {
			return;
		}
		// Band levels are in millibels. getBandLevelRange is read once per bound.
		short min = equalizer.getBandLevelRange()[0];
		short max = equalizer.getBandLevelRange()[1];
		short bandCount = equalizer.getNumberOfBands();
		// Each band is rebuilt from the live equalizer, which both rebinds its seekbar and stores
		// it in settings. Choosing a preset calls this to pull in the levels the preset set.
		for (short i = 0; i < bandCount; ++i) {
			// getCenterFreq reports milliHertz, so dividing by 1000 gives whole hertz. For
			// example, 3600000 becomes 3600, which formatFrequency shows as "3.6KHz".
			initBand(i, min, max, equalizer.getBandLevel(i),
					formatFrequency(equalizer.getCenterFreq(i) / 1000),
					tags[i], seekbars[i]);
		}
	}

	private void initBand(int index, short min, short max, int progress, String tag,
			TextView tagView, VerticalSeekbar seekBar) {
		Band band = new Band();
		band.minLevel = min;
		band.maxLevel = max;
		// Example: a level range of -1500 to 1500 gives a seekbar maximum of 3000, and a current
		// level of 300 gives progress 1800.
		band.maxValue = max - min;
		// seekbar position counted from the lowest band level
		band.progress = progress - min;
		band.tag = tag;
		bindBand(band, index, tagView, seekBar);
		if (settings != null) {
			settings.addBand(band);
		}
	}

	private void bindBand(final Band band, final int index, TextView tagView,
			VerticalSeekbar seekBar) {
		// A missing band leaves its seekbar and tag as they were, including any earlier listener.
		if (band == null) {
			return;
		}
		tagView.setText(band.tag);
		seekBar.setMax(band.maxValue);
		seekBar.setProgress(band.progress);
		// This replaces any earlier listener on the seekbar, so rebinding after a preset change
		// leaves one mapping per band.
		seekBar.listener = new OnSeekbarChangeListener() {
			@Override
			public final void onProgressChanged(int progress) {
				// The band object is updated in place and added again, so the configuration
				// follows the seekbar before onDestroy saves it. Without settings, only the live
				// level changes.
				if (settings != null) {
					band.progress = progress;
					settings.addBand(band);
				}
				// This is the inverse of the mapping in initBand: with minLevel -1500, progress
				// 1800 sets a level of 300.
				EqualizerController.getInstance().setBandLevel((short) index,
						(short) (band.minLevel + progress));
			}
		};
	}

	private static String formatFrequency(float frequency) {
		// Input is in hertz: 60 yields "60.0Hz" and 14000 yields "14.0KHz". Float formatting
		// always keeps a decimal part.
		if (frequency >= 1000f) {
			return (frequency / 1000f) + "KHz";
		}
		return frequency + "Hz";
	}

	private void bindCrollers() {
		// Dial progress is a percentage. The listeners multiply it by ten for the controller, so
		// 50 on a dial sends a strength of 500.
		progressBassBoost.setText(settings.bassBoostStrength + "%");
		progressVirtualizer.setText(settings.virtualStrength + "%");
		crollerBassBoost.setProgress(settings.bassBoostStrength);
		crollerVirtualizer.setProgress(settings.virtualStrength);
		crollerBassBoost.listener = new CrollerListener() {
			@Override
			public final void onProgressChanged(int progress) {
				progressBassBoost.setText(progress + "%");
				settings.bassBoostStrength = progress;
				BassBoostController.getInstance().setStrength((short) (10f * progress));
			}
		};
		crollerVirtualizer.listener = new CrollerListener() {
			@Override
			public final void onProgressChanged(int progress) {
				progressVirtualizer.setText(progress + "%");
				settings.virtualStrength = progress;
				// The virtualizer strength also goes through BassBoostController, scaled the same
				// way as bass boost.
				BassBoostController.getInstance().setVirtualizerStrength((short) (10f * progress));
			}
		};
	}

	private void loadPresets() {
		String scene = "";
		try {
			scene = settings.getScene();
		} catch (NullPointerException e) {
			e.printStackTrace();
		}
		final short count = EqualizerController.getInstance().getPresetCount();
		final ArrayList<EqualizerPreset> presets = new ArrayList<>();
		// If no preset name equals the scene, including when the scene is empty, position 0 is
		// selected.
		int selected = 0;

		try {
			for (short i = 0; i < count; ++i) {
				// Names are upper-cased before the comparison. Scenes saved from this screen are
				// already upper-cased preset names, so they match, and the loop index doubles as
				// the spinner position.
				String name = EqualizerController.getInstance().getPresetName(i).toUpperCase();
				EqualizerPreset preset = new EqualizerPreset();
				preset.index = i;
				preset.name = name;
				if (name.equals(scene)) {
					selected = i;
				}
				presets.add(preset);
			}

			spinner.setPrompt(scene);
			ArrayAdapter<EqualizerPreset> adapter =
					new ArrayAdapter<EqualizerPreset>(this, R.layout.spinner_item, presets) {
						@Override
						public final View getDropDownView(int position, @Nullable View convertView,
								@NonNull ViewGroup parent) {
							TextView view =
									(TextView) LayoutInflater.from(parent.getContext()).inflate(
											R.layout.spinner_item_item, parent, false);
							view.setText(presets.get(position).name);
							return view;
						}
					};
			spinner.setAdapter(adapter);
			spinner.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
				@Override
				public final void onItemSelected(AdapterView<?> adapterView, View view, int position,
						long id) {
					// skip the selection made programmatically below
					if (ignoreSelection) {
						// The flag is cleared on the first callback, so every later pick by the
						// user is applied.
						ignoreSelection = false;
						return;
					}
					EqualizerPreset preset = presets.get(position);
					EqualizerController.getInstance().usePreset(preset.index);
					// Applying a preset replaces the band levels. They are read back into the
					// seekbars and settings before the scene name is recorded.
					loadBandLevels();
					settings.scene = preset.name;
				}

				@Override
				public final void onNothingSelected(AdapterView<?> adapterView) {
				}
			});
			ignoreSelection = true;
			spinner.setSelection(selected, true);
		} catch (IndexOutOfBoundsException e) {
			e.printStackTrace();
		}
	}

	private void bindAllBands() {
		// Exactly five bands are bound; bindBand returns early when getBandAt has no band for an
		// index.
		for (int i = 0; i < 5; ++i) {
			bindBand(settings.getBandAt(i), i, tags[i], seekbars[i]);
		}
	}

	private void showNormalPreset() {
		// With the equalizer off, the spinner shows only a NORMAL entry. Its index 0 is never sent
		// to the controller from here.
		final ArrayList<EqualizerPreset> list = new ArrayList<>();
		EqualizerPreset preset = new EqualizerPreset();
		preset.index = 0;
		preset.name = "NORMAL";
		list.add(preset);
		ArrayAdapter<EqualizerPreset> adapter =
				new ArrayAdapter<EqualizerPreset>(this, R.layout.spinner_item, list) {
					@Override
					public final View getDropDownView(int position, @Nullable View convertView,
							@NonNull ViewGroup parent) {
						TextView view =
								(TextView) LayoutInflater.from(parent.getContext()).inflate(
										R.layout.spinner_item_item, parent, false);
						view.setText(list.get(position).name);
						return view;
					}
				};

		spinner.setAdapter(adapter);
		// Marks the selection below as programmatic for any listener that loadPresets attached
		// earlier.
		ignoreSelection = true;
		spinner.setSelection(0, false);
	}

}
