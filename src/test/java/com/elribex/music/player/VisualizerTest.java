/*
 * Checks two visualizers against Robolectric's visualizer shadow fed with SOUND: the bar view on
 * the now-playing screen, and the full VisualizerActivity with its audio permission and mode
 * buttons. capture installs SOUND and fires one capture. draw then renders a view to a bitmap
 * whose pixels assertShows and the bar test read. Each check captures on the visualizer it reads
 * before it draws.
 */
package com.elribex.music.player;

import android.Manifest;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.media.audiofx.Visualizer;
import android.view.View;

import com.gauravk.audiovisualizer.visualizer.BarVisualizer;
import com.elribex.music.player.view.visualizer.VisualizerView;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.shadows.ShadowVisualizer;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNotSame;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertThrows;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

public class VisualizerTest extends SoundTest {

    /** The playing sound as the device's visualizer captures it: a sine wave, and a spectrum that halves every 16 bins. */
    private static final ShadowVisualizer.VisualizerSource SOUND = new ShadowVisualizer.VisualizerSource() {
        @Override
        public int getWaveForm(byte[] waveform) {
            // One period spans 64 samples around 128; for example, sample 16 gives 128 + 100 *
            // sin(π/2) = 228, and the byte cast keeps those bits.
            for (int i = 0; i < waveform.length; i++)
                waveform[i] = (byte) (128 + 100 * Math.sin(i * Math.PI / 32));
            return Visualizer.SUCCESS;
        }

        @Override
        public int getFft(byte[] fft) {
            for (int i = 0; i < fft.length; i++)
                fft[i] = (byte) (i % 2 == 0 ? 120 >> (i / 32) : 0);
            return Visualizer.SUCCESS;
        }
    };

    @Test
    public void theBarVisualizerDrawsThePlayingSessionWhileShownAndEachSessionsIsReleasedOnDestroy() throws Exception {
        ActivityController<MainActivity> screen = nowPlaying();
        BarVisualizer bar = screen.get().findViewById(R.id.visualizerview_id);
        // Read by reflection from the bar view's field.
        Visualizer visualizer = get(bar, "visualizer");
        assertTrue(visualizer.getEnabled());
        capture(visualizer);
        screenshot(screen.get(), "now-playing-bars");
        assertEquals(Color.WHITE, draw(bar).getPixel(bar.getWidth() / 80, bar.getHeight() - 1));
        tap(screen.get(), "Next");
        Visualizer next = get(bar, "visualizer");
        assertNotSame("the next song plays on the other engine's session", visualizer, next);

        screen.pause().stop();
        assertEquals(View.INVISIBLE, bar.getVisibility());
        screen.destroy();
        // A released Visualizer throws on getEnabled, so destroy released the first song's session
        // and the next song's session.
        assertThrows(IllegalStateException.class, visualizer::getEnabled);
        assertThrows(IllegalStateException.class, next::getEnabled);
    }

    @Test
    public void theScreenAsksForAudioThenDrawsWaveAndFlashLinesAndSwitchesModes() throws Exception {
        nowPlaying();
        shadowOf(app).denyPermissions(Manifest.permission.RECORD_AUDIO);
        ActivityController<VisualizerActivity> screen =
                Robolectric.buildActivity(VisualizerActivity.class, new Intent(app, VisualizerActivity.class)).setup();
        VisualizerActivity activity = screen.get();
        VisualizerView view = activity.findViewById(R.id.visualizerView);
        String[] asked = shadowOf(activity).getLastRequestedPermission().requestedPermissions;
        assertEquals(Manifest.permission.RECORD_AUDIO, asked[0]);
        // Answers the permission request as the user refusing it.
        activity.onRequestPermissionsResult(1, asked, new int[]{PackageManager.PERMISSION_DENIED});
        assertEquals(activity.getString(R.string.permission_not_allowed), ShadowToast.getTextOfLatestToast());
        assertNull(view.visualizer);
        screen.pause().resume();
        // The same array instance means no new request was made on resume.
        assertSame("a refusal is not asked again", asked, shadowOf(activity).getLastRequestedPermission().requestedPermissions);

        shadowOf(app).grantPermissions(Manifest.permission.RECORD_AUDIO);
        screen.pause().resume();
        // Resuming with the permission granted creates the visualizer; idle first runs the
        // main-thread work.
        idle();
        assertNotNull(view.visualizer);
        capture(view.visualizer);
        screenshot(activity, "visualizer");
        assertShows(view);

        tap(activity, "< Mode");
        assertEquals(View.GONE, view.getVisibility());
        assertEquals(View.VISIBLE, activity.findViewById(R.id.textureView).getVisibility());
        tap(activity, "Mode >");
        assertEquals(View.VISIBLE, view.getVisibility());
        // Fresh data is captured before the view is checked after being shown again.
        capture(view.visualizer);
        assertShows(view);
    }

    private static void capture(Visualizer visualizer) {
        ShadowVisualizer shadow = shadowOf(visualizer);
        shadow.setSource(SOUND);
        shadow.triggerDataCapture();
        idle();
    }

    /**
     * A flash line a quarter of the way across reaches a quarter of the height. Far right, where the spectrum is
     * silent, the wave's crest (sample 464, 100 above silence) shows.
     */
    private static void assertShows(VisualizerView view) {
        Bitmap bitmap = draw(view);
        int pink = Color.rgb(222, 92, 143), w = view.getWidth(), h = view.getHeight();
        assertEquals(pink, bitmap.getPixel(w / 4, h / 4));
        // x places sample 464 on a 0..511 scale, so w = 511 gives 464. y scales the half height by
        // 1 + 100/128, so h = 256 gives 128 * 1.78125 = 228, matching that sample's value.
        int x = w * 464 / 511, y = (int) (h / 2f * (1 + 100 / 128f));
        boolean wave = false;
        // A five-pixel window allows for the line's thickness and for rounding of y.
        for (int dy = -2; dy <= 2; dy++)
            wave |= Color.red(bitmap.getPixel(x, y + dy)) > 150;
        assertTrue(wave);
        // At a quarter height in the crest's column nothing is painted.
        assertEquals(0, Color.alpha(bitmap.getPixel(x, h / 4)));
    }

    private static Bitmap draw(View view) {
        // ARGB_8888 keeps alpha, so unpainted pixels read as alpha 0.
        Bitmap bitmap = Bitmap.createBitmap(view.getWidth(), view.getHeight(), Bitmap.Config.ARGB_8888);
        view.draw(new Canvas(bitmap));
        return bitmap;
    }
}
