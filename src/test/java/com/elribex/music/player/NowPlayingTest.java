/*
 * Exercises the now-playing screen in MainActivity. playWithCovers writes a solid-colour PNG,
 * points every library song's picture at it, replaces the client's queue and plays one index. The
 * cover and the blurred background can then be checked by sampling their centre pixel against
 * COVER with near. The first test follows one session through seeking, pause, next/prev, the three
 * play modes and the drawer, each step starting where the last one ended. The second test checks
 * that with nothing queued, the buttons only show toasts and the player stays stopped.
 * NotificationTest and QueueTest reuse client, text, playWithCovers and COVER.
 */
package com.elribex.music.player;

import android.app.Activity;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.view.View;
import android.widget.SeekBar;
import android.widget.TextView;

import com.elribex.music.player.bean.Music;
import com.elribex.music.player.player.RemotePlayerClient;
import com.elribex.music.player.player.e_player.ERemotePlayerService;
import com.elribex.music.player.util.MediaQuery;
import com.elribex.music.player.util.PrefsUtils;

import org.junit.Test;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.io.FileOutputStream;
import java.util.ArrayList;

import host.Host;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

public class NowPlayingTest extends AppTest {
    /**
     * Fill colour of the fake cover; NotificationTest compares it exactly and this test compares
     * it with near.
     */
    static final int COVER = Color.rgb(200, 40, 90);

    @Test
    public void showsTheSongAndDrivesThePlayer() throws Exception {
        LocalMusicActivity library = launch();
        // Index 1 is played so that both Next (to index 2) and Prev (back to index 1) have a
        // neighbour.
        ArrayList<Music> songs = playWithCovers(app, 1);
        MainActivity main = openNowPlaying(library).get();
        // Three seconds of playback give the 00:03 progress checked below.
        advance(3000);
        assertEquals("Night Train", text(main, R.id.title));
        assertEquals("The Lanterns", text(main, R.id.subtitle));
        assertEquals("00:03", text(main, R.id.currentProgress));
        assertEquals("01:06", text(main, R.id.totalLength));
        // near is used because scaling and blurring shift the sampled colour slightly from COVER.
        waitUntil("the cover and the blurred background show", () -> near(centre(main.findViewById(R.id.pageCover)), COVER)
                && near(centre(main.findViewById(R.id.blurBackground)), COVER));
        screenshot(main, "now-playing");

        SeekBar seekBar = main.findViewById(R.id.seekbar);
        seekBar.setProgress(30000);
        // setProgress alone does not seek, so the stop-tracking callback is called as a finished
        // drag would call it.
        shadowOf(seekBar).getOnSeekBarChangeListener().onStopTrackingTouch(seekBar);
        advance(1000);
        assertTrue("the song moved to 30 s", text(main, R.id.currentProgress).startsWith("00:3"));

        View playState = main.findViewById(R.id.playState);
        playState.performClick();
        waitUntil("the song pauses", () -> !playState.isSelected() && "_music_paused_".equals(client().getPlayState()));
        playState.performClick();
        waitUntil("the song plays again", () -> playState.isSelected() && "_music_playing_".equals(client().getPlayState()));
        byText(main, "Next").performClick();
        waitUntil("next plays the third song", () -> songs.get(2).title.equals(text(main, R.id.title)));
        byText(main, "Prev").performClick();
        waitUntil("previous plays the second song again", () -> songs.get(1).title.equals(text(main, R.id.title)));

        View mode = main.findViewById(R.id.playMode);
        // The clicks step the mode through random, single and cycle, checked in preferences and,
        // for random, in the service's playlistState field.
        mode.performClick();
        assertEquals("_music_mode_random_", PrefsUtils.getString(app, "_music_mode_", ""));
        assertEquals("_music_mode_random_", BackEndTest.field(BackEndTest.field(Host.service(ERemotePlayerService.class), "playlistState"), "playMode"));
        mode.performClick();
        assertEquals("_music_mode_single_", PrefsUtils.getString(app, "_music_mode_", ""));
        // After the 30 s seek and 12 more seconds, the song is past 40 s; in single mode Next
        // keeps index 1 and progress starting with 00:0 shows it restarted.
        advance(12000);
        byText(main, "Next").performClick();
        advance(1000);
        assertEquals(songs.get(1).id, playing().id);
        assertTrue("single mode plays the song again from its start", text(main, R.id.currentProgress).startsWith("00:0"));
        mode.performClick();
        assertEquals("_music_mode_cycle_", PrefsUtils.getString(app, "_music_mode_", ""));
        byText(main, "Next").performClick();
        // In cycle mode Next moves from index 1 on to index 2.
        waitUntil("cycle mode moves on", () -> songs.get(2).id.equals(client().getCurrentMusic().id));

        // The menu button opens the drawer, which shows the current song's title and the sleep
        // timer and fade states.
        main.findViewById(R.id.menu).performClick();
        advance(500);
        assertEquals(songs.get(2).title, text(main, R.id.song_tittle));
        assertEquals("Off", text(main, R.id.timerState));
        assertEquals("Off", text(main, R.id.fadeState));
        screenshot(main, "now-playing-drawer");
    }

    @Test
    public void withoutASongTheButtonsAskForOne() {
        LocalMusicActivity library = launch();
        MainActivity main = openNowPlaying(library).get();
        // Prev and Next each show the same toast; faverite adds a third, so a count of 3 shows
        // that each click produced exactly one toast.
        for (String label : new String[]{"Prev", "Next"}) {
            byText(main, label).performClick();
            assertEquals("Please click one song to play", ShadowToast.getTextOfLatestToast());
        }
        main.findViewById(R.id.faverite).performClick();
        assertEquals(3, ShadowToast.shownToastCount());
        // Pending work is run first so the stopped state reflects every click.
        idle();
        assertEquals("_music_stopped_", client().getPlayState());
    }

    static RemotePlayerClient client() {
        return RemotePlayerClient.getInstance();
    }

    /** Puts every song in the queue, each with a cover picture, and plays the one at index. */
    static ArrayList<Music> playWithCovers(Context context, int index) throws Exception {
        // A 144x144 bitmap filled with COVER is saved as lossless PNG, so the decoded image keeps
        // that exact colour.
        Bitmap bitmap = Bitmap.createBitmap(144, 144, Bitmap.Config.ARGB_8888);
        bitmap.eraseColor(COVER);
        File file = new File(context.getCacheDir(), "cover.png");
        try (FileOutputStream out = new FileOutputStream(file)) {
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        ArrayList<Music> songs = MediaQuery.loadAllMusic(context);
        // Every song gets the same cover path, so whichever song a test moves to shows the same
        // cover.
        for (Music song : songs) {
            song.pic = file.getAbsolutePath();
        }
        client().replacePlaylist(songs);
        client().playAt(index);
        // Callers start from the chosen song already playing.
        assertEquals(songs.get(index).id, playing().id);
        return songs;
    }

    static String text(Activity activity, int id) {
        return ((TextView) activity.findViewById(id)).getText().toString();
    }

    static int centre(View view) {
        // Draws the view into a bitmap of its own size, so the view must already be laid out;
        // createBitmap rejects a zero width or height.
        Bitmap bitmap = Bitmap.createBitmap(view.getWidth(), view.getHeight(), Bitmap.Config.ARGB_8888);
        view.draw(new Canvas(bitmap));
        return bitmap.getPixel(view.getWidth() / 2, view.getHeight() / 2);
    }

    static boolean near(int a, int b) {
        // Adds up the red, green and blue differences and ignores alpha: (200,40,90) against
        // (210,45,95) gives 10+5+5=20, which is under 24 and passes.
        return Math.abs(Color.red(a) - Color.red(b)) + Math.abs(Color.green(a) - Color.green(b))
                + Math.abs(Color.blue(a) - Color.blue(b)) < 24;
    }
}
