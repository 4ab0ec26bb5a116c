/*
 * Exercises the long-press song menu over the library: play, play next, add to queue, add to a
 * songlist, share and delete. picker and name are static helpers that read the latest Robolectric
 * dialog, so they only work right after the menu or create action that opened it; SonglistTest
 * reuses them. Playback and queue state are read back through playing and queue, and stored
 * songlists through DatabaseManager.
 */
package com.elribex.music.player;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.support.v7.widget.RecyclerView;
import android.widget.EditText;

import com.elribex.music.player.bean.Songlist;
import com.elribex.music.player.database.DatabaseManager;
import com.elribex.music.player.songlist.AlbumListFragment;
import com.elribex.music.player.songlist.AllSongsFragment;

import org.junit.Test;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.util.Arrays;

import static com.elribex.music.player.LibraryTest.menu;
import static com.elribex.music.player.LibraryTest.queue;
import static com.elribex.music.player.LibraryTest.row;
import static com.elribex.music.player.LibraryTest.tab;
import static com.elribex.music.player.LibraryTest.titles;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

public class SongMenuTest extends AppTest {

    @Test
    public void playPlayNextAndAddToQueue() throws Exception {
        LocalMusicActivity library = launch();
        RecyclerView songs = tab(library, AllSongsFragment.class);
        menu(row(songs, "Night Train"), R.id.menu_play);
        assertEquals("Night Train", playing().title);
        menu(row(songs, "untitled_take"), R.id.menu_next_play);
        menu(row(songs, "Morning Light"), R.id.menu_add_play);
        // Playing Night Train queued the five listed songs. Play next inserts untitled_take right
        // after Night Train and add appends Morning Light at the end, so the queue holds 5 + 2 =
        // 7.
        waitUntil("the queue grows", () -> queue().size() == 7);
        assertEquals(Arrays.asList("Morning Light", "Night Train", "untitled_take", "Paper Moon", "River Road",
                "untitled_take", "Morning Light"), queue());
        screenshot(library, "menu-queue");
        // Next goes to the inserted song rather than to Paper Moon, which followed Night Train in
        // the list.
        library.onPlayNext(null);
        waitUntil("next plays the song put next", () -> "untitled_take".equals(playing().title));
    }

    /** The open songlist picker's list, once loaded. */
    static RecyclerView picker() {
        Dialog dialog = ShadowDialog.getLatestDialog();
        RecyclerView lists = dialog.findViewById(R.id.recyclerView);
        // Waits for the adapter, since reading rows before it is set would find none.
        waitUntil("the songlists load", () -> lists.getAdapter() != null);
        return lists;
    }

    /** Types the name into the open name dialog and confirms it. */
    static void name(String name) {
        Dialog dialog = ShadowDialog.getLatestDialog();
        ((EditText) dialog.findViewById(R.id.edittext)).setText(name);
        dialog.findViewById(R.id.positive).performClick();
        // idle lets the dialog's save work finish before the caller checks lists or toasts.
        idle();
    }

    @Test
    public void addToSonglistPicksAListOrCreatesOne() throws Exception {
        LocalMusicActivity library = launch();
        row(tab(library, AlbumListFragment.class), "First Songs").performClick();
        Activity album = follow(library, AlbumContentsActivity.class);
        RecyclerView songs = LibraryTest.songs(album);

        menu(row(songs, "River Road"), R.id.menu_add_songlist);
        assertEquals(Arrays.asList("Favorites"), titles(picker()));
        ShadowDialog.getLatestDialog().findViewById(R.id.layoutCreate).performClick();
        // An empty name is refused with a toast, so the same menu is opened again below to retry.
        name("");
        assertEquals(app.getString(R.string.playlist_not_null), ShadowToast.getTextOfLatestToast());

        menu(row(songs, "River Road"), R.id.menu_add_songlist);
        ShadowDialog.getLatestDialog().findViewById(R.id.layoutCreate).performClick();
        name("Road trip");
        menu(row(songs, "River Road"), R.id.menu_add_songlist);
        RecyclerView lists = picker();
        assertEquals(Arrays.asList("Favorites", "Road trip"), titles(lists));
        row(lists, "Road trip").performClick();
        idle();
        // Index 1 is the new list, because Favorites comes first, as the picker showed.
        Songlist trip = DatabaseManager.getInstance().getSonglists(app).get(1);
        assertEquals("River Road", DatabaseManager.getInstance().getMusicList(app, trip.id).get(0).title);
    }

    @Test
    public void shareSendsTheAppLinkAndDeleteRemovesTheFileAndTheRow() throws Exception {
        LocalMusicActivity library = launch();
        RecyclerView songs = tab(library, AllSongsFragment.class);
        menu(row(songs, "Night Train"), R.id.menu_share);
        Intent share = shadowOf(app).getNextStartedActivity();
        assertEquals(Intent.ACTION_SEND, share.getAction());
        // The shared text carries the app's store page link.
        assertTrue(share.getStringExtra(Intent.EXTRA_TEXT).contains(
                "https://play.google.com/store/apps/details?id=com.elribex.music.player"));

        menu(row(songs, "River Road"), R.id.menu_delete);
        // music[1] is River Road's file, so the delete removes the file itself as well as the row.
        assertFalse(music[1].exists());
        assertEquals(Arrays.asList("Morning Light", "Night Train", "Paper Moon", "untitled_take"), titles(songs));
        // After the rows shift up, a tap on the last row still plays the song that row shows.
        row(songs, "untitled_take").performClick();
        assertEquals("untitled_take", playing().title);
        screenshot(library, "menu-deleted");
    }
}
