/*
 * Drives the search mode of the now-playing screen end to end: opening it from the library, typing
 * queries, playing and queueing a result, and leaving by back or by the menu button. search and
 * results are static helpers, so other tests can reuse the keyboard-submit path and the wait on an
 * exact result count. Each query is sent through the search key rather than by changing the text
 * alone.
 */
package com.elribex.music.player;

import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.view.inputmethod.EditorInfo;
import android.widget.EditText;

import org.junit.Test;

import java.util.Arrays;
import java.util.List;

import static com.elribex.music.player.LibraryTest.menu;
import static com.elribex.music.player.LibraryTest.queue;
import static com.elribex.music.player.LibraryTest.row;
import static com.elribex.music.player.LibraryTest.titles;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;

public class SearchTest extends AppTest {

    /** Types the query and presses the search key. */
    static void search(MainActivity main, String query) {
        EditText field = main.findViewById(R.id.searchText);
        field.setText(query);
        field.onEditorAction(EditorInfo.IME_ACTION_SEARCH);
        idle();
    }

    /**
     * Waits for an adapter holding exactly count rows, so the previous query's results still on
     * screen are not read. For example, after "lanterns" gives 2 rows, the "River" search waits
     * until the count drops to 1.
     */
    static List<String> results(RecyclerView list, int count) {
        waitUntil("the results come", () -> list.getAdapter() != null && list.getAdapter().getItemCount() == count);
        return titles(list);
    }

    @Test
    public void searchFindsByTitleOrArtistPlaysAResultAndBackLeaves() throws Exception {
        LocalMusicActivity library = launch();
        ((View) library.findViewById(R.id.playState).getParent()).performClick();
        MainActivity main = follow(library, MainActivity.class);
        View title = main.findViewById(R.id.pageTitle);
        View field = main.findViewById(R.id.searchText);
        RecyclerView list = main.findViewById(R.id.searchRecycler);

        main.findViewById(R.id.search).performClick();
        assertEquals(View.GONE, title.getVisibility());
        assertEquals(View.VISIBLE, field.getVisibility());
        // A query of blanks never gets an adapter set.
        search(main, "  ");
        assertNull(list.getAdapter());
        // "lanterns" matches the artist The Lanterns, not a title, and finds both of its songs.
        search(main, "lanterns");
        assertEquals(Arrays.asList("Night Train", "Paper Moon"), results(list, 2));
        search(main, "River");
        assertEquals(Arrays.asList("River Road"), results(list, 1));

        row(list, 0).performClick();
        assertEquals("River Road", playing().title);
        menu(row(list, 0), R.id.menu_add_play);
        // Playing a result queued only that one song, so adding it appends a second copy and the
        // size goes from 1 to 2.
        waitUntil("the result is queued", () -> queue().size() == 2);
        assertEquals(Arrays.asList("River Road", "River Road"), queue());
        screenshot(main, "search");

        main.onBackPressed();
        assertEquals(View.VISIBLE, title.getVisibility());
        assertEquals(View.GONE, field.getVisibility());
        assertEquals(View.GONE, list.getVisibility());
        main.findViewById(R.id.search).performClick();
        main.findViewById(R.id.menu).performClick();
        assertEquals(View.VISIBLE, title.getVisibility());
        assertEquals(View.GONE, field.getVisibility());
    }
}
