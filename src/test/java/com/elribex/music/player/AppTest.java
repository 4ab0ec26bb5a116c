package com.elribex.music.player;

import android.Manifest;
import android.app.Activity;
import android.app.Application;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.os.Environment;
import android.os.Looper;
import android.support.v4.widget.DrawerLayout;
import android.support.v7.widget.RecyclerView;
import android.view.Gravity;
import android.view.View;

import com.elribex.music.player.bean.Music;
import com.elribex.music.player.database.DatabaseManager;
import com.elribex.music.player.player.PlayerNotifier;
import com.elribex.music.player.player.RemotePlayerClient;
import com.elribex.music.player.player.notification.PlayerNotification;
import com.elribex.music.player.util.AppUtils;
import com.elribex.music.player.util.SleepTimer;
import com.elribex.music.player.util.effect.BassBoostController;
import com.elribex.music.player.util.effect.EqualizerController;
import com.elribex.music.player.util.effect.ReverbController;
import com.elribex.music.player.util.event.DataChangeNotifier;
import com.elribex.music.player.util.listener.PlayerListeners;

import org.junit.After;
import org.junit.Before;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.GraphicsMode;

import java.io.File;
import java.io.FileOutputStream;
import java.io.OutputStream;
import java.lang.reflect.Field;
import java.time.Duration;
import java.util.ArrayList;
import java.util.function.BooleanSupplier;

import host.Host;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/**
 * Base of the app's tests: the host played on sample music (five songs over 60 s and a 20 s jingle),
 * fresh singletons for each test, and helpers to launch the app and wait for its background work.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public abstract class AppTest {
    protected Application app;
    protected File[] music;

    @Before
    public void setUpHost() throws Exception {
        for (Class<?> cls : new Class<?>[]{RemotePlayerClient.class, PlayerNotifier.class, PlayerNotification.class,
                DataChangeNotifier.class, PlayerListeners.class, DatabaseManager.class, SleepTimer.class,
                BassBoostController.class, EqualizerController.class, ReverbController.class}) {
            setStatic(cls, "instance", null);
        }
        setStatic(AppUtils.class, "lastCheck", 0L);
        app = RuntimeEnvironment.getApplication();
        shadowOf(app).grantPermissions(Manifest.permission.READ_EXTERNAL_STORAGE,
                Manifest.permission.WRITE_EXTERNAL_STORAGE, Manifest.permission.RECORD_AUDIO);
        Host.install(app);
        music = Host.writeSampleMusic(new File(Environment.getExternalStorageDirectory(), "Music"));
        Host.addMusic(music);
    }

    @After
    public void tearDownHost() {
        Host.shutdown();
    }

    static void setStatic(Class<?> cls, String name, Object value) throws ReflectiveOperationException {
        Field field = cls.getDeclaredField(name);
        field.setAccessible(true);
        field.set(null, value);
    }

    /** Runs the main looper and the host's service starts. */
    protected static void idle() {
        Host.settle();
    }

    /** Idles until the condition holds, for at most 10 s of waiting for background threads. */
    protected static void waitUntil(String what, BooleanSupplier condition) {
        for (int i = 0; i < 200 && !condition.getAsBoolean(); i++) {
            idle();
            try {
                Thread.sleep(50);
            } catch (InterruptedException e) {
                throw new AssertionError(e);
            }
        }
        idle();
        assertTrue(what, condition.getAsBoolean());
    }

    /** Moves the main looper's clock on, running what falls due. */
    protected static void advance(long millis) {
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(millis));
        idle();
    }

    /** Launches the app as the launcher does and follows it to the library screen, with the player bound. */
    protected LocalMusicActivity launch() {
        Activity splash = Robolectric.buildActivity(SplashActivity.class).setup().get();
        advance(2000);
        Intent next = shadowOf(splash).getNextStartedActivity();
        assertEquals(LocalMusicActivity.class.getName(), next.getComponent().getClassName());
        LocalMusicActivity library = Robolectric.buildActivity(LocalMusicActivity.class, next).setup().get();
        idle();
        RecyclerView songs = library.findViewById(R.id.viewPager).findViewById(R.id.recyclerView);
        waitUntil("the song list loads", () -> songs.getAdapter() != null && songs.getAdapter().getItemCount() > 0);
        return library;
    }

    /** Starts an activity with the intent that the app itself sent from the given one. */
    protected static <T extends Activity> ActivityController<T> start(Activity from, Class<T> cls) {
        Intent intent = shadowOf(from).getNextStartedActivity();
        assertEquals(cls.getName(), intent.getComponent().getClassName());
        ActivityController<T> controller = Robolectric.buildActivity(cls, intent).setup();
        idle();
        return controller;
    }

    protected static <T extends Activity> T follow(Activity from, Class<T> cls) {
        return start(from, cls).get();
    }

    /** Taps the song at that row of the All songs tab and gives it once it plays. */
    protected static Music play(LocalMusicActivity library, int row) {
        RecyclerView songs = library.findViewById(R.id.viewPager).findViewById(R.id.recyclerView);
        songs.findViewHolderForAdapterPosition(row).itemView.performClick();
        return playing();
    }

    /** Taps the library's player bar and opens the now-playing screen. */
    protected static ActivityController<MainActivity> openNowPlaying(LocalMusicActivity library) {
        ((View) library.findViewById(R.id.playState).getParent()).performClick();
        return start(library, MainActivity.class);
    }

    /** Plays the first song of the library and opens the now-playing screen from the player bar. */
    protected ActivityController<MainActivity> nowPlaying() {
        LocalMusicActivity library = launch();
        play(library, 0);
        return openNowPlaying(library);
    }

    /** Opens the drawer and gives its entry that shows the text. */
    protected static View drawerEntry(MainActivity main, String text) {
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
    protected static View byText(View root, String text) {
        ArrayList<View> found = new ArrayList<>();
        root.findViewsWithText(found, text, View.FIND_VIEWS_WITH_TEXT);
        View view = found.get(0);
        while (!view.isClickable()) {
            view = (View) view.getParent();
        }
        return view;
    }

    protected static View byText(Activity activity, String text) {
        return byText(activity.getWindow().getDecorView(), text);
    }

    /** Waits until the player reports playing, and gives its current song. */
    protected static Music playing() {
        waitUntil("a song plays", () -> "_music_playing_".equals(RemotePlayerClient.getInstance().getPlayState()));
        return RemotePlayerClient.getInstance().getCurrentMusic();
    }

    /** Saves a picture of the activity's window under target/shots/. */
    protected static void screenshot(Activity activity, String name) throws Exception {
        screenshot(activity.getWindow().getDecorView(), name);
    }

    protected static void screenshot(View decor, String name) throws Exception {
        int width = decor.getWidth() > 0 ? decor.getWidth() : 320;
        int height = decor.getHeight() > 0 ? decor.getHeight() : 470;
        Bitmap bitmap = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888);
        decor.draw(new Canvas(bitmap));
        new File("target/shots").mkdirs();
        try (OutputStream out = new FileOutputStream("target/shots/" + name + ".png")) {
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
    }
}
