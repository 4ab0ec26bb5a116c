/*
 * Plays one song from the All songs tab, opens the now-playing screen from the library's bottom
 * bar and toggles the heart twice. The first tap must store exactly that song in the favourites
 * list and switch to the pressed drawable. The second tap must empty the list and restore the
 * normal drawable. Drawables are compared by the resource id they were created from.
 */
package com.elribex.music.player;

import android.view.View;
import android.widget.ImageView;

import com.elribex.music.player.bean.Music;
import com.elribex.music.player.bean.Songlist;
import com.elribex.music.player.database.DatabaseManager;
import com.elribex.music.player.songlist.AllSongsFragment;

import org.junit.Test;

import java.util.List;

import static com.elribex.music.player.LibraryTest.row;
import static com.elribex.music.player.LibraryTest.tab;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

public class FavouritesTest extends AppTest {

    @Test
    public void theHeartAddsAndRemovesThePlayingSongInTheFavourites() throws Exception {
        LocalMusicActivity library = launch();
        List<Songlist> lists = DatabaseManager.getInstance().getSonglists(app);
        // Only the default list exists at first, so its id is the list the heart must write to.
        assertEquals(1, lists.size());
        assertEquals(app.getString(R.string.default_songlist), lists.get(0).title);
        String favourites = lists.get(0).id;

        row(tab(library, AllSongsFragment.class), "Paper Moon").performClick();
        playing();
        ((View) library.findViewById(R.id.playState).getParent()).performClick();
        MainActivity main = follow(library, MainActivity.class);
        ImageView heart = main.findViewById(R.id.faverite);
        assertEquals(R.mipmap.ic_faverite_normal, shadowOf(heart.getDrawable()).getCreatedFromResId());

        heart.performClick();
        List<Music> songs = DatabaseManager.getInstance().getMusicList(app, favourites);
        assertEquals(1, songs.size());
        assertEquals("Paper Moon", songs.get(0).title);
        assertEquals(R.mipmap.ic_faverite_pressed, shadowOf(heart.getDrawable()).getCreatedFromResId());
        screenshot(main, "favourite");

        heart.performClick();
        assertTrue(DatabaseManager.getInstance().getMusicList(app, favourites).isEmpty());
        assertEquals(R.mipmap.ic_faverite_normal, shadowOf(heart.getDrawable()).getCreatedFromResId());
    }
}
