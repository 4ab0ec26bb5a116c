/*
 * Checks the queue screen, PlayinglistActivity, opened from the now-playing screen. The screen
 * must list all five library songs and keep them across a stop/restart. A row's overflow button
 * removes that song, tapping a row plays it and closes the screen, and the clear button empties
 * the queue and stops playback. openQueue clicks the Queue button and builds the recorded start
 * intent into a live activity, since the shadow only records the start. ids maps a list, or chosen
 * positions in it, to song ids so queue order can be compared.
 */
package com.elribex.music.player;

import android.support.v7.widget.RecyclerView;

import com.elribex.music.player.bean.Music;
import com.elribex.music.player.dialog.PlayinglistActivity;
import com.elribex.music.player.util.MediaQuery;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;

import java.util.ArrayList;
import java.util.List;

import static com.elribex.music.player.NowPlayingTest.client;
import static com.elribex.music.player.LibraryTest.row;
import static com.elribex.music.player.NowPlayingTest.text;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

public class QueueTest extends AppTest {

    @Test
    public void queueShowsPlaysRemovesAndClears() throws Exception {
        LocalMusicActivity library = launch();
        ArrayList<Music> songs = MediaQuery.loadAllMusic(app);
        assertEquals(songs.get(0).id, play(library, 0).id);
        MainActivity main = openNowPlaying(library).get();

        ActivityController<PlayinglistActivity> screen = openQueue(main);
        PlayinglistActivity queue = screen.get();
        RecyclerView rows = queue.findViewById(R.id.recyclerView);
        assertEquals("Now playing (5)", text(queue, R.id.title));
        assertEquals(5, rows.getAdapter().getItemCount());
        screenshot(queue, "queue");
        // Runs the activity through a background-and-return cycle to check the list is still
        // filled afterwards.
        screen.pause().stop().restart().resume();
        assertEquals("back from the background the queue shows again", 5, rows.getAdapter().getItemCount());

        // Removing row 3 leaves songs 0, 1, 2 and 4, in that order.
        row(rows, 3).findViewById(R.id.overflow).performClick();
        idle();
        assertEquals(4, rows.getAdapter().getItemCount());
        assertEquals(ids(songs, 0, 1, 2, 4), ids(client().getPlaylist()));
        // Row 3 now holds song 4; tapping it plays that song and closes the screen.
        row(rows, 3).performClick();
        assertEquals(songs.get(4).id, playing().id);
        assertTrue(queue.isFinishing());
        screen.pause().stop().destroy();
        assertEquals("leaving the screen keeps the queue", 4, client().getPlaylist().size());

        queue = openQueue(main).get();
        // Second pass: row 3 is the playing last song; after it is removed in single mode, Prev
        // must land on song 0.
        client().setPlayMode("_music_mode_single_");
        row(queue.findViewById(R.id.recyclerView), 3).findViewById(R.id.overflow).performClick();
        client().playPrevious();
        assertEquals("single mode after removing the playing last song", songs.get(0).id, playing().id);
        queue.findViewById(R.id.clearBtn).performClick();
        waitUntil("the queue is emptied and playback stops",
                () -> client().getPlaylist().isEmpty() && "_music_stopped_".equals(client().getPlayState()));
        assertTrue(queue.isFinishing());
    }

    private static ActivityController<PlayinglistActivity> openQueue(MainActivity main) {
        byText(main, "Queue").performClick();
        ActivityController<PlayinglistActivity> controller =
                Robolectric.buildActivity(PlayinglistActivity.class, shadowOf(main).getNextStartedActivity()).setup();
        idle();
        return controller;
    }

    private static List<String> ids(List<?> songs, int... positions) {
        List<String> ids = new ArrayList<>();
        // With no positions the whole list is mapped in order; otherwise only the given indexes
        // are, in the order given, so ids(songs, 0, 1, 2, 4) skips index 3.
        for (int i = 0; i < (positions.length == 0 ? songs.size() : positions.length); i++) {
            ids.add(((Music) songs.get(positions.length == 0 ? i : positions[i])).id);
        }
        return ids;
    }
}
