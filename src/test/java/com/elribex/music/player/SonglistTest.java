/*
 * Covers songlists from the songlists tab: creating one, filling it from the song menu, and
 * opening its contents screen to play and remove songs. It also renames and deletes a list through
 * the row's overflow menu and checks the row's song count when a recycled row is bound again.
 * count polls a row's subtitle because counts load after binding. The name and picker helpers from
 * SongMenuTest answer the dialogs that each action opens.
 */
package com.elribex.music.player;

import android.app.Activity;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.TextView;

import com.elribex.music.player.database.DatabaseManager;
import com.elribex.music.player.songlist.AllSongsFragment;
import com.elribex.music.player.songlist.SonglistFragment;

import io.reactivex.plugins.RxJavaPlugins;
import io.reactivex.schedulers.Schedulers;

import org.junit.Test;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowToast;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import static com.elribex.music.player.LibraryTest.menu;
import static com.elribex.music.player.LibraryTest.queue;
import static com.elribex.music.player.LibraryTest.row;
import static com.elribex.music.player.LibraryTest.tab;
import static com.elribex.music.player.LibraryTest.titles;
import static com.elribex.music.player.SongMenuTest.name;
import static com.elribex.music.player.SongMenuTest.picker;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

public class SonglistTest extends AppTest {

    /** Waits until the songlist row shows the song count. */
    static void count(RecyclerView lists, String title, String count) {
        // Polls because the count text is set only after a load; the title and count also form the
        // failure message.
        waitUntil(title + " shows " + count, () ->
                count.equals(((TextView) row(lists, title).findViewById(R.id.subtitle)).getText().toString()));
    }

    @Test
    public void createOpenPlayAndRemoveASong() throws Exception {
        LocalMusicActivity library = launch();
        RecyclerView lists = tab(library, SonglistFragment.class);
        View create = ((View) lists.getParent()).findViewById(R.id.floatBtn);
        create.performClick();
        name("");
        assertEquals(app.getString(R.string.playlist_not_null), ShadowToast.getTextOfLatestToast());
        create.performClick();
        name("Evening");
        // The empty name made no list, so only Evening was added after Favorites.
        assertEquals(Arrays.asList("Favorites", "Evening"), titles(lists));

        menu(row(tab(library, AllSongsFragment.class), "Night Train"), R.id.menu_add_songlist);
        row(picker(), "Evening").performClick();
        count(lists, "Evening", "1 songs");
        count(lists, "Favorites", "0 songs");
        library.findViewById(R.id.title_5).performClick();
        advance(1000);
        screenshot(library, "songlists-tab");

        row(lists, "Evening").performClick();
        // start gives a controller for the screen the tap launched, so newIntent can be called on
        // it later.
        ActivityController<SonglistContentsActivity> screen = start(library, SonglistContentsActivity.class);
        Activity contents = screen.get();
        assertEquals("Evening", ((TextView) contents.findViewById(R.id.pageTitle)).getText().toString());
        RecyclerView songs = LibraryTest.songs(contents);
        assertEquals(Arrays.asList("Night Train"), titles(songs));
        row(songs, 0).performClick();
        assertEquals("Night Train", playing().title);
        // Playing from a songlist queues only that list's songs, not the whole library.
        assertEquals(Arrays.asList("Night Train"), queue());
        screenshot(contents, "songlist-contents");
        menu(row(tab(library, AllSongsFragment.class), "Paper Moon"), R.id.menu_add_songlist);
        row(picker(), "Evening").performClick();
        // Delivering the screen's own intent again makes it reload the list, which now holds 2
        // songs.
        screen.newIntent(contents.getIntent());
        waitUntil("the list loads again", () -> songs.getAdapter().getItemCount() == 2);
        row(songs, 1).performClick();
        waitUntil("Paper Moon plays", () -> "Paper Moon".equals(playing().title));
        assertEquals(Arrays.asList("Night Train", "Paper Moon"), queue());

        menu(row(songs, 0), R.id.menu_delete);
        assertEquals(Arrays.asList("Paper Moon"), titles(songs));
        // Removing a song from a songlist keeps its file; music[2] is Night Train's file.
        assertTrue(music[2].exists());
        count(lists, "Evening", "1 songs");
    }

    @Test
    public void theRowMenuRenamesAndDeletesAList() throws Exception {
        LocalMusicActivity library = launch();
        RecyclerView lists = tab(library, SonglistFragment.class);
        ((View) lists.getParent()).findViewById(R.id.floatBtn).performClick();
        name("Evening");
        row(lists, "Evening").findViewById(R.id.overflow).performClick();
        shadowOf(app).getLatestPopupWindow().getContentView().findViewById(R.id.menu_rename).performClick();
        name("Late");
        assertEquals(Arrays.asList("Favorites", "Late"), titles(lists));
        // Index 1 is the renamed list, now stored under its new title.
        assertEquals("Late", DatabaseManager.getInstance().getSonglists(app).get(1).title);
        menu(row(tab(library, AllSongsFragment.class), "Night Train"), R.id.menu_add_songlist);
        row(picker(), "Late").performClick();
        count(lists, "Late", "1 songs");
        // A row scrolled from Late to Favorites before Late's count is read gets Favorites' count.
        List<Runnable> loads = new ArrayList<>();
        // Each IO task is held in loads instead of being run, so the two count loads can be
        // finished in a chosen order.
        RxJavaPlugins.setIoSchedulerHandler(scheduler -> Schedulers.from(loads::add));
        RecyclerView.Adapter adapter = lists.getAdapter();
        RecyclerView.ViewHolder holder = adapter.createViewHolder(lists, 0);
        // Binding Late (position 1) and then Favorites (position 0) queues Late's load as loads[0]
        // and Favorites' as loads[1]; the indexes rely on each bind queuing exactly one load.
        adapter.bindViewHolder(holder, 1);
        adapter.bindViewHolder(holder, 0);
        // Restores the IO scheduler so that the rest of the test runs its work normally.
        RxJavaPlugins.setIoSchedulerHandler(null);
        // Favorites' load finishes first and Late's stale load second; the holder must keep "0
        // songs" rather than take Late's "1 songs".
        loads.get(1).run();
        loads.get(0).run();
        idle();
        assertEquals("0 songs", ((TextView) holder.itemView.findViewById(R.id.subtitle)).getText().toString());

        row(lists, "Late").findViewById(R.id.overflow).performClick();
        shadowOf(app).getLatestPopupWindow().getContentView().findViewById(R.id.menu_delete).performClick();
        idle();
        assertEquals(Arrays.asList("Favorites"), titles(lists));
        // The delete also removed the list from the database.
        assertEquals(1, DatabaseManager.getInstance().getSonglists(app).size());
    }
}
