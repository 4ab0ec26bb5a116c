/*
 * Click handler for one timer option row: it selects its stored index in TimerActivity, then takes
 * focus off the minutes field if that field exists.
 */
package com.elribex.music.player;

import android.view.View;

final class OptionClickListener implements View.OnClickListener {
    final TimerActivity activity;
    final int index;

    OptionClickListener(TimerActivity activity, int index) {
        this.activity = activity;
        this.index = index;
    }

    @Override
    public final void onClick(View v) {
        activity.selectOption(index);
        if (activity.timeInput != null) {
            activity.timeInput.clearFocus();
        }
    }
}
