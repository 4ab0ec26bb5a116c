/*
 * Picks a three-second fade from the drawer. The choice must be saved in preferences and copied to
 * both engines in the player service's playlist state. It must also be shown in the drawer after
 * the main screen is stopped and restarted. Playback is advanced ten seconds first, so the
 * progress label can show that the song kept its position.
 */
package com.elribex.music.player;

import com.elribex.music.player.player.e_player.ERemotePlayerService;
import com.elribex.music.player.util.PrefsUtils;

import org.junit.Test;
import org.robolectric.android.controller.ActivityController;

import host.Host;

import static com.elribex.music.player.BackEndTest.field;
import static com.elribex.music.player.NowPlayingTest.text;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

public class FadeTest extends AppTest {

    @Test
    public void chosenFadeIsSavedSetOnBothEnginesAndShownWithoutSeekingTheSong() throws Exception {
        ActivityController<MainActivity> controller = nowPlaying();
        MainActivity main = controller.get();
        advance(10000);

        drawerEntry(main, "Fade").performClick();
        FadeActivity fade = follow(main, FadeActivity.class);
        byText(fade, "3 s").performClick();
        screenshot(fade, "fade");
        byText(fade, "OK").performClick();
        assertTrue(fade.isFinishing());

        assertEquals(3000, PrefsUtils.getInt(app, "_key_music_fade_duration_"));
        Object player = field(Host.service(ERemotePlayerService.class), "playlistState");
        assertEquals(3000L, field(field(player, "playerOne"), "fadeDuration"));
        assertEquals(3000L, field(field(player, "playerTwo"), "fadeDuration"));

        controller.pause().stop().restart().start().resume();
        advance(1000);
        assertEquals("3 s", text(main, R.id.fadeState));
        // Ten seconds before the restart and one after gives about eleven, so any time from 00:10
        // to 00:19 passes, while a reset to the start would fail.
        assertTrue("the song was not moved", text(main, R.id.currentProgress).startsWith("00:1"));
        screenshot(main, "fade-drawer");
    }
}
