package com.elribex.music.player;

import android.app.Activity;

import org.robolectric.android.controller.ActivityController;

/** Base of the sound tests: a song playing on the now-playing screen, and a tap on a view by its text. */
public abstract class SoundTest extends AppTest {

    /** Plays the first song of the library and opens the now-playing screen from the player bar. */
    protected ActivityController<MainActivity> nowPlaying() {
        LocalMusicActivity library = launch();
        play(library, 0);
        return openNowPlaying(library);
    }

    protected static void tap(Activity activity, String text) {
        byText(activity, text).performClick();
        idle();
    }

    @SuppressWarnings("unchecked")
    protected static <T> T get(Object owner, String name) throws ReflectiveOperationException {
        return (T) BackEndTest.field(owner, name);
    }
}
