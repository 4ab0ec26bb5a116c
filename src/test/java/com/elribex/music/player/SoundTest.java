package com.elribex.music.player;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.support.v7.widget.RecyclerView;
import android.view.View;

import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;

import java.io.FileOutputStream;
import java.io.OutputStream;
import java.util.ArrayList;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

/** Base of the sound tests: a song playing on the now-playing screen, and a tap on a view by its text. */
public abstract class SoundTest extends AppTest {

    /** Plays the first song of the library and opens the now-playing screen from the player bar. */
    protected ActivityController<MainActivity> nowPlaying() {
        LocalMusicActivity library = launch();
        RecyclerView songs = library.findViewById(R.id.viewPager).findViewById(R.id.recyclerView);
        songs.findViewHolderForAdapterPosition(0).itemView.performClick();
        playing();
        ((View) library.findViewById(R.id.playState).getParent()).performClick();
        return start(library, MainActivity.class);
    }

    /** Like follow, and gives the controller that drives the screen's lifecycle. */
    protected static <T extends Activity> ActivityController<T> start(Activity from, Class<T> cls) {
        Intent intent = shadowOf(from).getNextStartedActivity();
        assertEquals(cls.getName(), intent.getComponent().getClassName());
        ActivityController<T> controller = Robolectric.buildActivity(cls, intent).setup();
        idle();
        return controller;
    }

    protected static void tap(Activity activity, String text) {
        ArrayList<View> views = new ArrayList<>();
        activity.getWindow().getDecorView().findViewsWithText(views, text, View.FIND_VIEWS_WITH_TEXT);
        views.get(0).performClick();
        idle();
    }

    /** Saves a picture of a dialog's window under target/shots/. */
    protected static void screenshot(Dialog dialog, String name) throws Exception {
        View decor = dialog.getWindow().getDecorView();
        Bitmap bitmap = Bitmap.createBitmap(decor.getWidth(), decor.getHeight(), Bitmap.Config.ARGB_8888);
        decor.draw(new Canvas(bitmap));
        try (OutputStream out = new FileOutputStream("target/shots/" + name + ".png")) {
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
    }

    @SuppressWarnings("unchecked")
    protected static <T> T get(Object owner, String name) throws ReflectiveOperationException {
        return (T) BackEndTest.field(owner, name);
    }
}
