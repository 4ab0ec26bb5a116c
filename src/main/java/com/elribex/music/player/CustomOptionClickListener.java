/*
 * Click handler that marks TimerActivity's custom-minutes option, index 5, as selected when the
 * minutes field is tapped.
 */
package com.elribex.music.player;

import android.view.View;

final class CustomOptionClickListener implements View.OnClickListener {
    final TimerActivity activity;

    CustomOptionClickListener(TimerActivity activity) {
        this.activity = activity;
    }

    @Override
    public final void onClick(View v) {
        activity.selectOption(5);
    }
}
