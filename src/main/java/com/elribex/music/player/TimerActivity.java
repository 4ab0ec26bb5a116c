/*
 * Sleep-timer settings screen with six choices: off, 10, 20, 30 or 60 minutes, or a typed number
 * of minutes. Rows and the minutes field go through OptionClickListener or
 * CustomOptionClickListener into selectOption, which records the index and marks that row
 * selected. onCreate preselects the choice matching SleepTimer's current timeout. The choice takes
 * effect only in applyTimer, called by onConfirm and onButtonBack, and a text watcher attached
 * between onStart and onStop caps typed values.
 */
package com.elribex.music.player;

import android.os.Bundle;
import android.support.annotation.Nullable;
import android.text.Editable;
import android.text.TextWatcher;
import android.util.Log;
import android.view.View;
import android.widget.EditText;
import android.widget.Toast;

import com.elribex.music.player.base.BaseActivity;
import com.elribex.music.player.util.SleepTimer;

public class TimerActivity extends BaseActivity {

    /**
     * Array position is the option index used throughout: 0 off, 1 to 4 the presets in order, 5
     * the custom field; optionViews has the same six slots.
     */
    private int[] optionIds = new int[]{
            R.id.layoutNotOpen, R.id.layoutTimer_10, R.id.layoutTimer_20,
            R.id.layoutTimer_30, R.id.layoutTimer_60, R.id.tagCustom};

    private TextWatcher textWatcher = new TextWatcher() {
        @Override
        public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            Log.e("123", String.valueOf(start));
        }

        @Override
        public void onTextChanged(CharSequence s, int start, int before, int count) {
            Log.e("123", String.valueOf(start));
        }

        // Values above 720 minutes, 12 hours, are replaced by 720: typing 900 leaves 720. Setting
        // the text calls this again, and 720 passes unchanged, so it stops there. Empty or
        // non-numeric text throws and is ignored.
        @Override
        public void afterTextChanged(Editable s) {
            try {
                int number = Integer.valueOf(s.toString());
                if (number > 0) {
                    if (number > 12 * 60) {
                        timeInput.setText("720");
                    }
                }
            } catch (Exception e) {
                // ignored
            }
        }
    };

    public void onConfirm(View v) {
        applyTimer();
        finish();
    }

    @Override
    public void onButtonBack(View v) {
        applyTimer();
        // The toast reports the choice just applied; option 0 shows none.
        switch (selectedOption) {
            case 1: {
                Toast.makeText(TimerActivity.this,
                        String.format("After %d minutes into sleep mode",
                                10), Toast.LENGTH_SHORT)
                        .show();
            }
            break;
            case 2: {
                Toast.makeText(TimerActivity.this,
                        String.format("After %d minutes into sleep mode",
                                20), Toast.LENGTH_SHORT)
                        .show();
            }
            break;
            case 3: {
                Toast.makeText(TimerActivity.this,
                        String.format("After %d minutes into sleep mode",
                                30), Toast.LENGTH_SHORT)
                        .show();
            }
            break;
            case 4: {
                Toast.makeText(TimerActivity.this,
                        String.format("After %d minutes into sleep mode",
                                60), Toast.LENGTH_SHORT)
                        .show();
            }
            break;
            case 5: {
                try {
                    // The custom toast shows the typed text only when it parses to a positive
                    // number; empty text throws and shows nothing.
                    int minutes = Integer.valueOf(timeInput.getText().toString());
                    if (minutes > 0) {
                        Toast.makeText(TimerActivity.this,
                                String.format("After %s minutes into sleep mode",
                                        timeInput.getText()), Toast.LENGTH_SHORT)
                                .show();
                    }
                } catch (Exception e) {
                    // ignored
                }
            }
            break;
        }

        super.onButtonBack(v);
    }

    private View[] optionViews = new View[6];

    private int selectedOption = 0;

    EditText timeInput;

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_timer);

        timeInput = findViewById(R.id.editText);

        // Each row gets a listener holding its own index, so a click on row i selects option i.
        for (int i = 0; i < optionIds.length; ++i) {
            optionViews[i] = findViewById(optionIds[i]);
            optionViews[i].setOnClickListener(new OptionClickListener(this, i));
        }
        timeInput.setOnClickListener(new CustomOptionClickListener(this));

        selectOption(0);

        // The current timeout in milliseconds becomes whole minutes: 2,700,000 ms gives 45, which
        // matches no preset, so the field is filled with 45 and option 5 selected. The text is set
        // before onStart adds the watcher, so this value is not capped.
        int minutes = (int) (SleepTimer.getInstance().timeout / 60 / 1000);
        if (minutes == 0) {
            selectOption(0);
        } else if (minutes == 10) {
            selectOption(1);
        } else if (minutes == 20) {
            selectOption(2);
        } else if (minutes == 30) {
            selectOption(3);
        } else if (minutes == 60) {
            selectOption(4);
        } else {
            timeInput.setText(String.valueOf(minutes));
            selectOption(5);
        }
    }

    @Override
    public void onStart() {
        super.onStart();
        // Added here and removed in onStop, so the cap only applies while the screen is visible.
        timeInput.addTextChangedListener(textWatcher);
    }

    @Override
    public void onStop() {
        super.onStop();
        if (timeInput != null) {
            timeInput.removeTextChangedListener(textWatcher);
        }
    }

    @Override
    public void onDestroy() {
        textWatcher = null;
        super.onDestroy();
    }

    final void selectOption(int index) {
        selectedOption = index;
        for (int i = 0; i < optionViews.length; ++i) {
            if (index == i) {
                optionViews[i].setSelected(true);
            } else {
                optionViews[i].setSelected(false);
            }
        }
    }

    private void applyTimer() {
        // Presets are stored in milliseconds, 10 * 60 * 1000 being 600,000; each non-zero option
        // cancels the timer before writing timeout and starting it again.
        switch (selectedOption) {
            case 0: {
                SleepTimer.getInstance().cancel();
            }
                break;
            case 1: {
                SleepTimer.getInstance().cancel();
                SleepTimer.getInstance().timeout = 10 * 60 * 1000;
                SleepTimer.getInstance().start();
            }
                break;
            case 2: {
                SleepTimer.getInstance().cancel();
                SleepTimer.getInstance().timeout = 20 * 60 * 1000;
                SleepTimer.getInstance().start();
            }
                break;
            case 3: {
                SleepTimer.getInstance().cancel();
                SleepTimer.getInstance().timeout = 30 * 60 * 1000;
                SleepTimer.getInstance().start();
            }
                break;
            case 4: {
                SleepTimer.getInstance().cancel();
                SleepTimer.getInstance().timeout = 60 * 60 * 1000;
                SleepTimer.getInstance().start();
            }
                break;
            case 5: {
                try {
                    // Typed minutes become milliseconds: 45 gives 2,700,000, and the 720 cap gives
                    // 43,200,000. 0 only cancels; text that is not a number leaves the timer as it
                    // was.
                    int minutes = Integer.valueOf(timeInput.getText().toString());
                    if (minutes == 0) {
                        SleepTimer.getInstance().cancel();
                    } else {
                        SleepTimer.getInstance().cancel();
                        SleepTimer.getInstance().timeout = minutes * 60 * 1000;
                        SleepTimer.getInstance().start();
                    }
                } catch (NumberFormatException e) {
                    e.printStackTrace();
                }
            }
                break;
        }
    }
}
