/*
 * Drives the lock-screen player end to end. A screen-on broadcast opens nothing until the drawer
 * entry turns the lock-screen preference on; after that a user-present broadcast leads to
 * LockScreenActivity. The test then checks the song, clock and length it shows, and works its seek
 * bar, play/pause, mode, next/prev and favourite controls. Each control is checked against the
 * shared RemotePlayerClient, the player service's fields or stored preferences. swipe feeds touch
 * sequences to the window's decor view to show that only a drag past half the screen width closes
 * the activity. Steps run in order, each starting from the player state the previous one left.
 */
package com.elribex.music.player;

import android.content.Intent;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.widget.SeekBar;
import android.widget.TextView;

import com.elribex.music.player.bean.Music;
import com.elribex.music.player.database.DatabaseManager;
import com.elribex.music.player.player.RemotePlayerClient;
import com.elribex.music.player.player.e_player.ERemotePlayerService;
import com.elribex.music.player.util.PrefsUtils;

import org.junit.Test;

import java.text.SimpleDateFormat;
import java.util.Date;

import host.Host;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

public class LockScreenTest extends AppTest {

    @Test
    public void drawerTurnsItOnAndScreenOnOpensAPlayerThatSwipesAway() throws Exception {
        MainActivity main = nowPlaying().get();
        Music song = RemotePlayerClient.getInstance().getCurrentMusic();
        View entry = drawerEntry(main, "Lock screen");
        // The broadcast goes out before the drawer entry is clicked, so the null check below shows
        // that nothing opens while the preference is still off.
        app.sendBroadcast(new Intent(Intent.ACTION_SCREEN_ON));
        idle();
        assertNull(shadowOf(app).getNextStartedActivity());

        entry.performClick();
        assertTrue(PrefsUtils.getBoolean(app, "_key_lock_screen_", false));
        // Once the preference is on, the lock screen must be the activity the app starts next, and
        // follow turns that start into an instance the test can inspect.
        app.sendBroadcast(new Intent(Intent.ACTION_USER_PRESENT));
        idle();
        LockScreenActivity lock = follow(main, LockScreenActivity.class);
        TextView title = lock.findViewById(R.id.title);
        TextView progress = lock.findViewById(R.id.currentProgress);
        assertEquals(song.title, title.getText().toString());
        // The expected date is formatted at test time with the same pattern, so both sides must
        // use the same default locale and fall on the same day.
        assertEquals(new SimpleDateFormat("MMM dd, yyyy").format(new Date()),
                ((TextView) lock.findViewById(R.id.timeDate)).getText().toString());
        assertTrue(((TextView) lock.findViewById(R.id.timeHour)).getText().toString().matches("\\d\\d:\\d\\d"));
        // One second of progress updates fills in the length, and 01:04 is the length of the song
        // now playing.
        advance(1000);
        assertEquals("01:04", ((TextView) lock.findViewById(R.id.totalLength)).getText().toString());
        screenshot(lock, "lock-screen");

        View playState = lock.findViewById(R.id.playState);
        SeekBar seekbar = lock.findViewById(R.id.seekbar);
        // setProgress does not go through a drag, so the listener's stop-tracking callback is
        // called by hand, as at the end of a real drag; 40000 is the 0:40 checked below.
        seekbar.setProgress(40000);
        shadowOf(seekbar).getOnSeekBarChangeListener().onStopTrackingTouch(seekbar);
        advance(1000);
        waitUntil("the song seeks to 0:40", () -> progress.getText().toString().startsWith("00:4"));

        playState.performClick();
        // Pause is checked on both the client's state and the button's selected flag, because the
        // two are updated separately.
        waitUntil("it pauses", () -> !"_music_playing_".equals(RemotePlayerClient.getInstance().getPlayState())
                && !playState.isSelected());
        playState.performClick();
        playing();
        // Starting from cycle, three clicks step through random, single and cycle again; the first
        // is read from the service's playlistState by reflection, the last from preferences.
        lock.findViewById(R.id.playMode).performClick();
        assertEquals("_music_mode_random_", BackEndTest.field(
                BackEndTest.field(Host.service(ERemotePlayerService.class), "playlistState"), "playMode"));
        lock.findViewById(R.id.playMode).performClick();
        lock.findViewById(R.id.playMode).performClick();
        assertEquals("_music_mode_cycle_", PrefsUtils.getString(app, "_music_mode_", ""));
        byText(lock.getWindow().getDecorView(), "Next").performClick();
        waitUntil("next plays the second song", () -> !song.id.equals(playing().id));
        waitUntil("the title follows", () -> !song.title.equals(title.getText().toString()));
        byText(lock.getWindow().getDecorView(), "Prev").performClick();
        waitUntil("previous plays the first song again", () -> song.id.equals(playing().id));

        // The first click puts the playing song at the head of the list stored under that key, and
        // the second click removes it, leaving the list empty.
        lock.findViewById(R.id.faverite).performClick();
        assertEquals(song.id, DatabaseManager.getInstance().getMusicList(app, "0x0x0x0x0x0x0x0x").get(0).id);
        lock.findViewById(R.id.faverite).performClick();
        assertEquals(0, DatabaseManager.getInstance().getMusicList(app, "0x0x0x0x0x0x0x0x").size());

        View decor = lock.getWindow().getDecorView();
        // With a 320 px wide screen, half is 160, so a 150 px drag must snap back to zero
        // translation and leave the activity open, while a 170 px drag finishes it.
        int half = decor.getResources().getDisplayMetrics().widthPixels / 2;
        swipe(decor, half - 10);
        assertFalse(lock.isFinishing());
        assertEquals(0f, decor.getTranslationX(), 0f);
        swipe(decor, half + 10);
        assertTrue(lock.isFinishing());
    }

    /**
     * Sends down at x=5, then move and up at 5 + distance, all at y=100 with one timestamp, so the
     * gesture is a purely horizontal drag of distance pixels. Each event is recycled after
     * dispatch because obtain takes it from a shared pool.
     */
    private static void swipe(View view, float distance) {
        long now = SystemClock.uptimeMillis();
        for (float[] step : new float[][]{{MotionEvent.ACTION_DOWN, 5}, {MotionEvent.ACTION_MOVE, 5 + distance},
                {MotionEvent.ACTION_UP, 5 + distance}}) {
            MotionEvent event = MotionEvent.obtain(now, now, (int) step[0], step[1], 100, 0);
            view.dispatchTouchEvent(event);
            event.recycle();
        }
    }
}
