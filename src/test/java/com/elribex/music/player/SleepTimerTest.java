/*
 * Sets the sleep timer from the drawer of the now-playing screen. It checks the countdown in the
 * drawer header, the pause of playback when the time runs out, the 720-minute cap on typed
 * minutes, and cancelling with the off choice. openTimer and confirm keep the lifecycle in order:
 * the now-playing controller is stopped when the timer screen opens and restarted after OK
 * finishes that screen.
 */
package com.elribex.music.player;

import android.widget.EditText;
import android.widget.TextView;

import com.elribex.music.player.player.RemotePlayerClient;
import com.elribex.music.player.util.SleepTimer;

import org.junit.Test;
import org.robolectric.android.controller.ActivityController;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

public class SleepTimerTest extends AppTest {

    @Test
    public void tenMinutesCountDownInTheDrawerThenPausePlayback() throws Exception {
        ActivityController<MainActivity> main = nowPlaying();
        TimerActivity timer = openTimer(main);
        timer.findViewById(R.id.layoutTimer_10).performClick();
        confirm(timer, main);
        TextView header = main.get().findViewById(R.id.timerState);
        advance(1000);
        // One second into 10:00 leaves 599000 ms, which is 9:59; the pattern accepts any 9:5x.
        assertTrue(header.getText().toString().matches("9:5\\d"));
        screenshot(main.get(), "sleep-timer-drawer");

        // Adds the rest of the ten minutes: 1000 + 599000 = 600000 ms.
        advance(10 * 60_000 - 1000);
        assertEquals("Off", header.getText().toString());
        assertEquals("_music_paused_", RemotePlayerClient.getInstance().getPlayState());
    }

    @Test
    public void typedMinutesStopAt720AndOffCancels() throws Exception {
        LocalMusicActivity library = launch();
        ActivityController<MainActivity> main = openNowPlaying(library);
        TimerActivity timer = openTimer(main);
        EditText minutes = timer.findViewById(R.id.editText);
        minutes.performClick();
        minutes.setText("1000");
        // 1000 minutes is cut to 720 as it is typed.
        assertEquals("720", minutes.getText().toString());
        screenshot(timer, "sleep-timer");
        confirm(timer, main);
        TextView header = main.get().findViewById(R.id.timerState);
        advance(1000);
        assertTrue(header.getText().toString().matches("719:5\\d"));

        timer = openTimer(main);
        // Reopening the timer shows the custom choice still selected for the typed time.
        assertTrue(timer.findViewById(R.id.tagCustom).isSelected());
        timer.findViewById(R.id.layoutNotOpen).performClick();
        confirm(timer, main);
        advance(2000);
        assertEquals(0, SleepTimer.getInstance().timeout);
        assertEquals("Off", header.getText().toString());
    }

    /** Taps the drawer's timer entry; the now-playing screen stops under the timer screen. */
    private static TimerActivity openTimer(ActivityController<MainActivity> main) {
        drawerEntry(main.get(), "Sleep timer").performClick();
        // The controller is stopped here so that confirm can restart it.
        main.pause().stop();
        return follow(main.get(), TimerActivity.class);
    }

    /** Taps OK and comes back to the now-playing screen. */
    private static void confirm(TimerActivity timer, ActivityController<MainActivity> main) {
        byText(timer, "OK").performClick();
        assertTrue(timer.isFinishing());
        main.restart().resume();
        idle();
    }
}
