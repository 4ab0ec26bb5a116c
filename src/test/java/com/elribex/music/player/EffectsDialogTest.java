/*
 * Drives the effects dialog from the now-playing screen and checks the reverb held by the reverb
 * controller. A chosen preset must apply at once, be carried to the new reverb object that appears
 * after Next, and show as selected when the dialog reopens. Clicking the selected preset again
 * shows None and disables reverb. The dialog's switch disables reverb and the equalizer, and both
 * stay off for the following song.
 */
package com.elribex.music.player;

import android.app.Dialog;
import android.media.audiofx.PresetReverb;
import android.widget.TextView;

import com.elribex.music.player.util.effect.EqualizerController;
import com.elribex.music.player.util.effect.ReverbController;

import org.junit.Test;
import org.robolectric.shadows.ShadowDialog;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

public class EffectsDialogTest extends SoundTest {

    @Test
    public void aReverbChoiceIsHeardNowAndOnTheNextSongAndShownWhenReopened() throws Exception {
        MainActivity main = nowPlaying().get();
        Dialog dialog = open(main);
        dialog.findViewById(R.id.lay_mega).performClick();
        assertEquals("Mega Bass", title(dialog));
        assertTrue(dialog.findViewById(R.id.lay_mega).isSelected());
        assertTrue(reverb().getEnabled());
        assertEquals(PresetReverb.PRESET_LARGEROOM, reverb().getPreset());
        dialog.findViewById(R.id.lay_mega).performClick();
        assertEquals("None", title(dialog));
        assertFalse(reverb().getEnabled());

        dialog.findViewById(R.id.lay_tonelow).performClick();
        assertEquals(PresetReverb.PRESET_PLATE, reverb().getPreset());
        screenshot(dialog.getWindow().getDecorView(), "effects");
        dialog.dismiss();
        // The current instance is kept so that next can tell when the controller has put a
        // different reverb object in its place.
        PresetReverb before = reverb();
        next(main, before);
        assertTrue(reverb().getEnabled());
        assertEquals(PresetReverb.PRESET_PLATE, reverb().getPreset());

        dialog = open(main);
        assertEquals("Tone Low", title(dialog));
        assertTrue(dialog.findViewById(R.id.lay_tonelow).isSelected());
        dialog.findViewById(R.id.eff_dialog_swicth).performClick();
        assertFalse(reverb().getEnabled());
        dialog.dismiss();
        next(main, reverb());
        assertFalse(reverb().getEnabled());
        assertFalse(EqualizerController.getInstance().getEqualizer().getEnabled());
    }

    private static Dialog open(MainActivity main) {
        tap(main, "Effects");
        return ShadowDialog.getLatestDialog();
    }

    private static String title(Dialog dialog) {
        return ((TextView) dialog.findViewById(R.id.title_eff)).getText().toString();
    }

    /**
     * Read by reflection on every call, because the controller holds a new reverb object after a
     * song change and a cached reference would still point at the old one.
     */
    private static PresetReverb reverb() throws ReflectiveOperationException {
        return get(ReverbController.getInstance(), "reverb");
    }

    /**
     * Taps Next, then waits until the controller's reverb is no longer the given object. A
     * reflection failure inside the wait is rethrown as an AssertionError, so it fails the test.
     */
    private static void next(MainActivity main, PresetReverb before) {
        tap(main, "Next");
        waitUntil("the next song gets a new reverb", () -> {
            try {
                return reverb() != before;
            } catch (ReflectiveOperationException e) {
                throw new AssertionError(e);
            }
        });
    }
}
