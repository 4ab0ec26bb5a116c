package com.elribex.music.player;

import android.app.Activity;

/** Base of the sound tests: a tap on a view by its text, and a field read. */
public abstract class SoundTest extends AppTest {

    protected static void tap(Activity activity, String text) {
        byText(activity, text).performClick();
        idle();
    }

    @SuppressWarnings("unchecked")
    protected static <T> T get(Object owner, String name) throws ReflectiveOperationException {
        return (T) BackEndTest.field(owner, name);
    }
}
