/*
 * Tests the library's tabs and contents screens against five songs. It also provides static
 * helpers imported by other tests: finding a tab's list once its adapter is set, laying a list out
 * so its rows exist, reading row titles, opening a row's overflow menu and listing the player
 * queue's titles. A tap on a row must play that song with the list it came from as the queue. The
 * tests cover all songs, the shuffle button, an empty library, and the artist, album and folder
 * screens, including a folder screen reloaded through a new intent.
 */
package com.elribex.music.player;

import android.app.Activity;
import android.content.Intent;
import android.support.v4.app.Fragment;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.elribex.music.player.bean.Music;
import com.elribex.music.player.player.RemotePlayerClient;
import com.elribex.music.player.player.e_player.ERemotePlayerService;
import com.elribex.music.player.songlist.AlbumListFragment;
import com.elribex.music.player.songlist.AllSongsFragment;
import com.elribex.music.player.songlist.ArtistListFragment;
import com.elribex.music.player.songlist.FolderListFragment;
import com.elribex.music.player.util.MediaQuery;
import com.elribex.music.player.util.PrefsUtils;
import com.elribex.music.player.util.scan.MediaScanner;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;

import java.io.File;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import host.Host;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

public class LibraryTest extends AppTest {

    /** The list of the library tab that the given fragment class shows, once loaded. */
    static RecyclerView tab(LocalMusicActivity library, Class<? extends Fragment> cls) {
        // Only fragments currently added to the activity are searched; the first instance of the
        // class wins.
        for (Fragment fragment : library.getSupportFragmentManager().getFragments()) {
            if (cls.isInstance(fragment)) {
                // getView is used directly, so the fragment's view must already exist.
                RecyclerView list = fragment.getView().findViewById(R.id.recyclerView);
                // A set adapter is taken as the sign that the tab finished loading.
                waitUntil("the tab loads", () -> list.getAdapter() != null);
                return list;
            }
        }
        throw new AssertionError("no tab " + cls);
    }

    /** The song list of a contents screen, once loaded. */
    static RecyclerView songs(Activity screen) {
        RecyclerView list = screen.findViewById(R.id.recyclerView);
        waitUntil("the songs load", () -> list.getAdapter() != null);
        return list;
    }

    /** Lays the list out and gives the row at the position. */
    static View row(RecyclerView list, int position) {
        // Rows exist only after layout, so the list is measured and laid out at 320 by 2000 pixels
        // each time. A position outside the laid-out rows gives a null holder and a
        // NullPointerException.
        list.measure(View.MeasureSpec.makeMeasureSpec(320, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(2000, View.MeasureSpec.EXACTLY));
        list.layout(0, 0, 320, 2000);
        return list.findViewHolderForAdapterPosition(position).itemView;
    }

    /** The row whose title reads so. */
    static View row(RecyclerView list, String title) {
        // An unknown title gives -1 from indexOf, which makes the row lookup fail.
        return row(list, titles(list).indexOf(title));
    }

    /** The texts of the rows' titles. */
    static List<String> titles(RecyclerView list) {
        List<String> titles = new ArrayList<>();
        // Each title is read through row, which lays the list out again, so every row must fit in
        // the 2000-pixel height.
        for (int i = 0; i < list.getAdapter().getItemCount(); i++) {
            titles.add(((TextView) row(list, i).findViewById(R.id.title)).getText().toString());
        }
        return titles;
    }

    /** Opens a row's overflow menu and taps the item. */
    static void menu(View row, int item) {
        row.findViewById(R.id.overflow).performClick();
        // This takes the application's latest popup window, so the overflow click must have opened
        // one.
        PopupWindow popup = shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow();
        popup.getContentView().findViewById(item).performClick();
        idle();
    }

    /** The titles in the player's queue. */
    static List<String> queue() {
        List<String> titles = new ArrayList<>();
        // Playlist entries come back as Object and are cast to Music to read their titles.
        for (Object music : RemotePlayerClient.getInstance().getPlaylist()) {
            titles.add(((Music) music).title);
        }
        return titles;
    }

    @Test
    public void allSongsListsTheLongSongsAndATapPlaysWithinTheList() throws Exception {
        LocalMusicActivity library = launch();
        RecyclerView songs = tab(library, AllSongsFragment.class);
        List<String> all = Arrays.asList("Morning Light", "Night Train", "Paper Moon", "River Road", "untitled_take");
        // Equal lists for the tab and the queue show that the tap queued the whole tab, in the
        // same order.
        assertEquals(all, titles(songs));
        row(songs, 2).performClick();
        assertEquals("Paper Moon", playing().title);
        assertEquals(all, queue());
        screenshot(library, "all-songs");
    }

    @Test
    public void theFloatButtonShufflesEverythingInRandomMode() throws Exception {
        LocalMusicActivity library = launch();
        View tab = (View) tab(library, AllSongsFragment.class).getParent();
        // The shuffle button must set random mode both in preferences and in the player service's
        // playlist state, and queue all five songs with the playing one among them.
        tab.findViewById(R.id.floatBtn).performClick();
        Music song = playing();
        assertEquals("_music_mode_random_", PrefsUtils.getString(app, "_music_mode_", ""));
        assertEquals("_music_mode_random_", BackEndTest.field(
                BackEndTest.field(Host.service(ERemotePlayerService.class), "playlistState"), "playMode"));
        assertEquals(5, queue().size());
        assertTrue(queue().contains(song.title));
    }

    @Test
    public void withoutMusicTheFoldersTabLoadsEmpty() throws Exception {
        // Each file is deleted and scanned again so the media store drops it; the wait below
        // covers scans that finish later.
        for (File file : music) {
            file.delete();
            MediaScanner.getInstance().scanFiles(app, new String[]{file.getAbsolutePath()});
        }
        waitUntil("the media store forgets the songs", () -> MediaQuery.loadAllMusic(app).isEmpty());
        LocalMusicActivity library = Robolectric.buildActivity(LocalMusicActivity.class).setup().get();
        library.findViewById(R.id.title_4).performClick();
        advance(1000);
        // With no songs, the folders tab must still finish loading, with zero rows and its loading
        // layout gone.
        RecyclerView folders = tab(library, FolderListFragment.class);
        assertEquals(0, folders.getAdapter().getItemCount());
        assertEquals(View.GONE, ((View) folders.getParent()).findViewById(R.id.loadingLayout).getVisibility());
    }

    @Test
    public void artistsAlbumsAndFoldersOpenTheirSongs() throws Exception {
        LocalMusicActivity library = launch();
        library.findViewById(R.id.title_2).performClick();
        advance(1000);
        screenshot(library, "artists-tab");
        // The artist screen lists only that artist's songs, and a tap queues just those two rather
        // than the whole library.
        row(tab(library, ArtistListFragment.class), "The Lanterns").performClick();
        Activity artist = follow(library, ArtistContentsActivity.class);
        assertEquals("The Lanterns", ((TextView) artist.findViewById(R.id.pageTitle)).getText().toString());
        RecyclerView songs = songs(artist);
        assertEquals(Arrays.asList("Night Train", "Paper Moon"), titles(songs));
        row(songs, 1).performClick();
        assertEquals("Paper Moon", playing().title);
        assertEquals(Arrays.asList("Night Train", "Paper Moon"), queue());
        screenshot(artist, "artist");

        // No header is clicked first; the album fragment is found among the fragments already
        // added.
        row(tab(library, AlbumListFragment.class), "First Songs").performClick();
        Activity album = follow(library, AlbumContentsActivity.class);
        assertEquals("First Songs", ((TextView) album.findViewById(R.id.pageTitle)).getText().toString());
        assertEquals(Arrays.asList("Morning Light", "River Road"), titles(songs(album)));
        screenshot(album, "album");

        library.findViewById(R.id.title_4).performClick();
        advance(1000);
        screenshot(library, "folders-tab");
        row(tab(library, FolderListFragment.class), "Recordings").performClick();
        // The folder screen is kept as a controller so it can be given a new intent later.
        ActivityController<FolderContentActivity> folder = start(library, FolderContentActivity.class);
        assertEquals(Arrays.asList("untitled_take"), titles(songs(folder.get())));
        screenshot(folder.get(), "folder");
        // A new intent with another folder title must reload the same screen's list; the wait
        // polls until the titles match that folder's two songs.
        folder.newIntent(new Intent().putExtra("title", "Anna Berg"));
        waitUntil("the new folder loads", () -> titles(songs(folder.get())).equals(Arrays.asList("Morning Light", "River Road")));
        row(songs(folder.get()), 1).performClick();
        // After the reload, playback is waited for, and the queue must then hold only the new
        // folder's songs.
        waitUntil("River Road plays", () -> "River Road".equals(playing().title));
        assertEquals(Arrays.asList("Morning Light", "River Road"), queue());
    }
}
