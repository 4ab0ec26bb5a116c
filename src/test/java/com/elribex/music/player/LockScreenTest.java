package com.elribex.music.player;

import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.os.SystemClock;
import android.support.v4.widget.DrawerLayout;
import android.support.v7.widget.RecyclerView;
import android.view.Gravity;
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
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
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
        Music song = play(launch(), 0);
        MainActivity main = nowPlaying().get();
        View entry = drawerEntry(main, "Lock screen");
        app.sendBroadcast(new Intent(Intent.ACTION_SCREEN_ON));
        idle();
        assertNull(shadowOf(app).getNextStartedActivity());

        entry.performClick();
        assertTrue(PrefsUtils.getBoolean2(app, "_key_lock_screen_", false));
        app.sendBroadcast(new Intent(Intent.ACTION_USER_PRESENT));
        idle();
        LockScreenActivity lock = follow(main, LockScreenActivity.class);
        TextView title = lock.findViewById(R.id.title);
        TextView progress = lock.findViewById(R.id.currentProgress);
        assertEquals(song.title, title.getText().toString());
        assertEquals(new SimpleDateFormat("MMM dd, yyyy").format(new Date()),
                ((TextView) lock.findViewById(R.id.timeDate)).getText().toString());
        assertTrue(((TextView) lock.findViewById(R.id.timeHour)).getText().toString().matches("\\d\\d:\\d\\d"));
        advance(1000);
        assertEquals("01:04", ((TextView) lock.findViewById(R.id.totalLength)).getText().toString());
        screenshot(lock, "lock-screen");

        View playState = lock.findViewById(R.id.playState);
        SeekBar seekbar = lock.findViewById(R.id.seekbar);
        seekbar.setProgress(40000);
        shadowOf(seekbar).getOnSeekBarChangeListener().onStopTrackingTouch(seekbar);
        advance(1000);
        waitUntil("the song seeks to 0:40", () -> progress.getText().toString().startsWith("00:4"));

        playState.performClick();
        waitUntil("it pauses", () -> !"_music_playing_".equals(RemotePlayerClient.getInstance().getPlayState())
                && !playState.isSelected());
        playState.performClick();
        playing();
        lock.findViewById(R.id.playMode).performClick();
        assertEquals("_music_mode_random_", BackEndTest.field(
                BackEndTest.field(Host.service(ERemotePlayerService.class), "playlistState"), "playMode"));
        lock.findViewById(R.id.playMode).performClick();
        lock.findViewById(R.id.playMode).performClick();
        assertEquals("_music_mode_cycle_", PrefsUtils.getString2(app, "_music_mode_", ""));
        byText(lock.getWindow().getDecorView(), "Next").performClick();
        waitUntil("next plays the second song", () -> !song.id.equals(playing().id));
        waitUntil("the title follows", () -> !song.title.equals(title.getText().toString()));
        byText(lock.getWindow().getDecorView(), "Prev").performClick();
        waitUntil("previous plays the first song again", () -> song.id.equals(playing().id));

        lock.findViewById(R.id.faverite).performClick();
        assertEquals(song.id, DatabaseManager.getInstance().getMusicList(app, "0x0x0x0x0x0x0x0x").get(0).id);
        lock.findViewById(R.id.faverite).performClick();
        assertEquals(0, DatabaseManager.getInstance().getMusicList(app, "0x0x0x0x0x0x0x0x").size());

        View decor = lock.getWindow().getDecorView();
        int half = decor.getResources().getDisplayMetrics().widthPixels / 2;
        swipe(decor, half - 10);
        assertFalse(lock.isFinishing());
        assertEquals(0f, decor.getTranslationX(), 0f);
        swipe(decor, half + 10);
        assertTrue(lock.isFinishing());
    }

    private static void swipe(View view, float distance) {
        long now = SystemClock.uptimeMillis();
        for (float[] step : new float[][]{{MotionEvent.ACTION_DOWN, 5}, {MotionEvent.ACTION_MOVE, 5 + distance},
                {MotionEvent.ACTION_UP, 5 + distance}}) {
            MotionEvent event = MotionEvent.obtain(now, now, (int) step[0], step[1], 100, 0);
            view.dispatchTouchEvent(event);
            event.recycle();
        }
    }

    /** Taps the song at that row of the All songs tab and gives it once it plays. */
    static Music play(LocalMusicActivity library, int row) {
        RecyclerView songs = library.findViewById(R.id.viewPager).findViewById(R.id.recyclerView);
        songs.findViewHolderForAdapterPosition(row).itemView.performClick();
        Music song = playing();
        ((View) library.findViewById(R.id.playState).getParent()).performClick();
        return song;
    }

    /** The now-playing screen, opened from the library's player bar. */
    static ActivityController<MainActivity> nowPlaying() {
        Intent intent = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
        assertEquals(MainActivity.class.getName(), intent.getComponent().getClassName());
        ActivityController<MainActivity> main = Robolectric.buildActivity(MainActivity.class, intent).setup();
        idle();
        return main;
    }

    /** Opens the drawer and gives its entry that shows the text. */
    static View drawerEntry(MainActivity main, String text) {
        if (!((DrawerLayout) main.findViewById(R.id.drawerLayout)).isDrawerOpen(Gravity.START)) {
            main.findViewById(R.id.menu).performClick();
            // The drawer slides in as frames are drawn.
            Canvas canvas = new Canvas(Bitmap.createBitmap(320, 470, Bitmap.Config.ARGB_8888));
            for (int i = 0; i < 30; i++) {
                advance(20);
                main.getWindow().getDecorView().draw(canvas);
            }
            assertTrue(((DrawerLayout) main.findViewById(R.id.drawerLayout)).isDrawerOpen(Gravity.START));
        }
        return byText(main.findViewById(R.id.navigation), text);
    }

    /** The clickable view that holds the text. */
    static View byText(View root, String text) {
        ArrayList<View> found = new ArrayList<>();
        root.findViewsWithText(found, text, View.FIND_VIEWS_WITH_TEXT);
        View view = found.get(0);
        while (!view.isClickable()) {
            view = (View) view.getParent();
        }
        return view;
    }
}
