/*
 * Exercises the equalizer screen. The switch must flip a saved flag together with the equalizer,
 * bass boost, virtualizer and reverb. Choosing the ROCK preset must set band levels and the
 * matching slider. A press on a vertical slider must set a band, and drags on the two knobs must
 * set the bass and virtualizer strengths. Closing the screen saves the settings as JSON in
 * preferences, and after Next the new effect objects must carry the same levels and strengths. The
 * touch helper converts fractions of a view's size to pixels, so gestures do not depend on layout
 * size.
 */
package com.elribex.music.player;

import android.media.audiofx.BassBoost;
import android.media.audiofx.Equalizer;
import android.media.audiofx.PresetReverb;
import android.media.audiofx.Virtualizer;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Spinner;
import android.widget.TextView;

import com.elribex.music.player.util.PrefsUtils;
import com.elribex.music.player.util.effect.BassBoostController;
import com.elribex.music.player.util.effect.EqualizerController;
import com.elribex.music.player.util.effect.ReverbController;

import org.json.JSONObject;
import org.junit.Test;
import org.robolectric.android.controller.ActivityController;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotSame;
import static org.junit.Assert.assertTrue;

public class EqualizerTest extends SoundTest {

    @Test
    public void switchPresetBandsAndKnobsAreHeardSavedAndAppliedToTheNextSong() throws Exception {
        MainActivity main = nowPlaying().get();
        main.findViewById(R.id.equalizer).performClick();
        ActivityController<EqualizerActivity> screen = start(main, EqualizerActivity.class);
        EqualizerActivity eq = screen.get();
        Equalizer equalizer = EqualizerController.getInstance().getEqualizer();
        BassBoost bassBoost = get(BassBoostController.getInstance(), "bassBoost");
        Virtualizer virtualizer = get(BassBoostController.getInstance(), "virtualizer");
        PresetReverb reverb = get(ReverbController.getInstance(), "reverb");

        View switchView = eq.findViewById(R.id.switchState);
        switchView.performClick();
        // The fallback default is the opposite of the expected value, so the assertion fails if
        // the key was never written; the same holds for false below.
        assertFalse(PrefsUtils.getBoolean(app, "_key_equalizer_", true));
        assertFalse(equalizer.getEnabled() || bassBoost.getEnabled() || virtualizer.getEnabled() || reverb.getEnabled());
        switchView.performClick();
        assertTrue(PrefsUtils.getBoolean(app, "_key_equalizer_", false));
        assertTrue(equalizer.getEnabled() && bassBoost.getEnabled() && virtualizer.getEnabled() && reverb.getEnabled());

        Spinner spinner = eq.findViewById(R.id.spinner);
        assertEquals(10, spinner.getCount());
        assertEquals("ROCK", spinner.getItemAtPosition(9).toString());
        spinner.setSelection(9);
        idle();
        // Band levels are in millibels, as Equalizer reports them: ROCK puts band 0 at 500 and
        // band 2 at -100.
        assertEquals(500, equalizer.getBandLevel((short) 0));
        assertEquals(-100, equalizer.getBandLevel((short) 2));
        // The fourth slider's private progress field, read by reflection, must show the preset on
        // the slider's own scale as 1400.
        assertEquals(1400, (int) get(eq.findViewById(R.id.vseek_3), "progress"));

        // A press at the top edge, half way across the fifth slider, must set band index 4 to
        // 1500.
        touch(eq.findViewById(R.id.vseek_5), MotionEvent.ACTION_DOWN, 0.5f, 0);
        assertEquals(1500, equalizer.getBandLevel((short) 4));
        View bass = eq.findViewById(R.id.croller), virtual = eq.findViewById(R.id.croller1);
        // up and to the right of the knob's centre is about 3/4 of its sweep
        for (View knob : new View[]{bass, virtual}) {
            touch(knob, MotionEvent.ACTION_MOVE, 0.9f, 0.1f);
            touch(knob, MotionEvent.ACTION_UP, 0.9f, 0.1f);
        }
        // The percentages are parsed from the knob labels. Strength is ten times the shown
        // percentage, so a label of 75% must match a rounded strength of 750.
        int bassPercent = percent(eq, R.id.progressBassBoot), virtualPercent = percent(eq, R.id.progressVirtualizer);
        assertTrue(bassPercent > 50 && virtualPercent > 50);
        assertEquals(bassPercent * 10, bassBoost.getRoundedStrength());
        assertEquals(virtualPercent * 10, virtualizer.getRoundedStrength());
        screenshot(eq, "equalizer");

        ((ViewGroup) switchView.getParent()).getChildAt(0).performClick(); // back
        // The back control finishes the activity. Driving the rest of the lifecycle before reading
        // preferences means any saving done while closing has already run.
        assertTrue(eq.isFinishing());
        screen.pause().stop().destroy();
        // The saved data is JSON holding the preset name under scene and the virtualizer
        // percentage under virtual.
        JSONObject saved = new JSONObject(PrefsUtils.getString(app, "_key_equalizer_data_", null));
        assertEquals("ROCK", saved.getString("scene"));
        assertEquals(virtualPercent, saved.getInt("virtual"));

        tap(main, "Next");
        // An identity comparison detects the fresh Equalizer used for the next song; the old
        // reference would only report the old state.
        waitUntil("the next song gets new effects", () -> EqualizerController.getInstance().getEqualizer() != equalizer);
        Equalizer next = EqualizerController.getInstance().getEqualizer();
        assertTrue(next.getEnabled());
        assertEquals(1500, next.getBandLevel((short) 4));
        assertEquals(-100, next.getBandLevel((short) 2));
        BassBoost nextBass = get(BassBoostController.getInstance(), "bassBoost");
        Virtualizer nextVirtual = get(BassBoostController.getInstance(), "virtualizer");
        // A different virtualizer object shows that the strengths asserted next were applied again
        // to the new instance, not merely kept on the old one.
        assertNotSame(virtualizer, nextVirtual);
        assertEquals(bassPercent * 10, nextBass.getRoundedStrength());
        assertEquals(virtualPercent * 10, nextVirtual.getRoundedStrength());
        assertTrue(nextVirtual.getEnabled());
    }

    /**
     * Turns a label such as 75% into 75 by removing the percent sign.
     */
    private static int percent(EqualizerActivity eq, int id) {
        return Integer.parseInt(((TextView) eq.findViewById(id)).getText().toString().replace("%", ""));
    }

    /**
     * Dispatches one touch event at the given fractions of the view's width and height; for
     * example, 0.9 and 0.1 on a 200 by 200 knob land at (180, 20). The event is recycled after
     * dispatch, then idle lets work posted by the touch finish before the next assertion.
     */
    private static void touch(View view, int action, float x, float y) {
        long now = SystemClock.uptimeMillis();
        MotionEvent event = MotionEvent.obtain(now, now, action, x * view.getWidth(), y * view.getHeight(), 0);
        view.dispatchTouchEvent(event);
        event.recycle();
        idle();
    }
}
