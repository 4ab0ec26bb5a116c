/*
 * Settings screen for the music fade duration: seven option rows stand for 0 to 6 seconds. The
 * stored millisecond value preselects a row, and the chosen row is saved on confirm or back.
 * selectedIndex is the only state shared between the click handlers and saveFadeDuration.
 * saveFadeDuration writes the "_key_music_fade_duration_" preference and pushes the same value to
 * RemotePlayerClient. A text watcher, attached only between onStart and onStop, keeps the number
 * typed into the edit field in range.
 */
package com.elribex.music.player;

import android.os.Bundle;
import android.support.annotation.Nullable;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.View;
import android.widget.EditText;

import com.elribex.music.player.base.BaseActivity;
import com.elribex.music.player.util.PrefsUtils;
import com.elribex.music.player.player.RemotePlayerClient;

public class FadeActivity extends BaseActivity {
	/**
	 * Row i stands for a fade of i seconds, and optionViews uses the same indices as this id
	 * array.
	 */
	private int[] optionIds = new int[]{
			R.id.layoutNotOpen, R.id.layoutTimer_1, R.id.layoutTimer_2,
			R.id.layoutTimer_3, R.id.layoutTimer_4, R.id.layoutTimer_5, R.id.layoutTimer_6
	};
	private View[] optionViews = new View[7];
	EditText durationInput;

	private int selectedIndex = 0;

	private TextWatcher durationWatcher = new TextWatcher() {
		@Override
		public final void beforeTextChanged(CharSequence s, int start, int count,
				int after) {
		}

		@Override
		public final void onTextChanged(CharSequence s, int start, int before,
				int count) {
		}

		@Override
		public final void afterTextChanged(Editable s) {
			// keep the entered value between 1 and 20
			try {
				// Writing a corrected value fires this watcher again, which then sees an in-range
				// number and stops. Empty or non-numeric text becomes "1".
				int duration = Integer.valueOf(s.toString());
				if (duration <= 0) {
					durationInput.setText("1");
					return;
				} else if (duration > 20) {
					durationInput.setText("20");
					return;
				}
			} catch (Exception e) {
				durationInput.setText("1");
			}
		}
	};

	@Override
	public void onCreate(@Nullable Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_fade);
		durationInput = (EditText) findViewById(R.id.editText);
		for (int i = 0; i < optionIds.length; ++i) {
			final int index = i;
			optionViews[i] = findViewById(optionIds[i]);
			optionViews[i].setOnClickListener(new View.OnClickListener() {
				@Override
				public final void onClick(View v) {
					selectOption(index);
					if (durationInput != null)
						durationInput.clearFocus();
				}
			});
		}
		selectOption(0);
		// The stored value is in milliseconds and integer division drops the remainder, so 2500
		// selects row 2. Any value outside 0 to 5, including 6000 or a negative number, selects
		// row 6.
		int fadeDuration = PrefsUtils.getInt(this, "_key_music_fade_duration_") / 1000;
		if (fadeDuration == 0) {
			selectOption(0);
		} else if (fadeDuration == 1) {
			selectOption(1);
		} else if (fadeDuration == 2) {
			selectOption(2);
		} else if (fadeDuration == 3) {
			selectOption(3);
		} else if (fadeDuration == 4) {
			selectOption(4);
		} else if (fadeDuration == 5) {
			selectOption(5);
		} else {
			selectOption(6);
		}
	}

	@Override
	public void onStart() {
		super.onStart();
		// Attached here and detached in onStop, so the check only runs while the screen is
		// visible.
		durationInput.addTextChangedListener(this.durationWatcher);
	}

	@Override
	public void onStop() {
		super.onStop();
		if (durationInput != null) {
			durationInput.removeTextChangedListener(this.durationWatcher);
		}
	}

	@Override
	public void onDestroy() {
		durationWatcher = null;
		super.onDestroy();
	}

	/**
	 * Exactly one row is marked selected, matching selectedIndex.
	 */
	final void selectOption(int option) {
		selectedIndex = option;
		for (int i = 0; i < optionViews.length; ++i) {
			if (option == i) {
				optionViews[i].setSelected(true);
			} else {
				optionViews[i].setSelected(false);
			}
		}
	}

	public void onConfirm(View view) {
		saveFadeDuration();
		finish();
	}

	@Override
	public void onButtonBack(View view) {
		saveFadeDuration();
		super.onButtonBack(view);
	}

	private void saveFadeDuration() {
		// Option i stores i * 1000 ms, and the same number goes to the fade setter.
		switch (selectedIndex) {
			case 0:
				PrefsUtils.put(this, "_key_music_fade_duration_", Integer.valueOf(0));
				RemotePlayerClient.getInstance().setFadeDuration(0);
				break;
			case 1:
				PrefsUtils.put(this, "_key_music_fade_duration_", Integer.valueOf(1000));
				RemotePlayerClient.getInstance().setFadeDuration(1000);
				break;
			case 2:
				PrefsUtils.put(this, "_key_music_fade_duration_", Integer.valueOf(2000));
				RemotePlayerClient.getInstance().setFadeDuration(2000);
				break;
			case 3:
				PrefsUtils.put(this, "_key_music_fade_duration_", Integer.valueOf(3000));
				RemotePlayerClient.getInstance().setFadeDuration(3000);
				break;
			case 4:
				PrefsUtils.put(this, "_key_music_fade_duration_", Integer.valueOf(4000));
				RemotePlayerClient.getInstance().setFadeDuration(4000);
				break;
			case 5:
				PrefsUtils.put(this, "_key_music_fade_duration_", Integer.valueOf(5000));
				RemotePlayerClient.getInstance().setFadeDuration(5000);
				break;
			case 6:
				PrefsUtils.put(this, "_key_music_fade_duration_", Integer.valueOf(6000));
				RemotePlayerClient.getInstance().setFadeDuration(6000);
				break;
		}
	}
}
