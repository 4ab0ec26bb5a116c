// Stands in for the Android host under Robolectric: starts the app as a launcher would, on the music in
// -Dmusic.dir or on sample WAV files, and shows the library screen (its texts, and target/start.png).
package host;

import android.Manifest;
import android.app.Activity;
import android.app.Application;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Rect;
import android.os.Environment;
import android.os.Looper;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.elribex.music.player.LocalMusicActivity;
import com.elribex.music.player.SplashActivity;
import com.elribex.music.player.player.RemotePlayerClient;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;

import java.io.File;
import java.io.FileOutputStream;
import java.io.OutputStream;
import java.time.Duration;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class Start {

    @Test
    public void start() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        shadowOf(app).grantPermissions(Manifest.permission.READ_EXTERNAL_STORAGE,
                Manifest.permission.WRITE_EXTERNAL_STORAGE, Manifest.permission.RECORD_AUDIO);
        Host.install(app);
        String dir = System.getProperty("music.dir");
        if (dir != null && !dir.isEmpty()) {
            Host.addMusic(new File(dir));
        } else {
            Host.addMusic(Host.writeSampleMusic(new File(Environment.getExternalStorageDirectory(), "Music")));
        }

        Activity splash = Robolectric.buildActivity(SplashActivity.class).setup().get();
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(2));
        // Robolectric only records this Intent and does not launch the activity as a device would,
        // so the test builds LocalMusicActivity itself from it.
        Intent next = shadowOf(splash).getNextStartedActivity();
        assertNotNull("SplashActivity started nothing", next);
        assertEquals(LocalMusicActivity.class.getName(), next.getComponent().getClassName());
        Activity activity = Robolectric.buildActivity(LocalMusicActivity.class, next).setup().get();
        Host.settle();

        View decor = activity.getWindow().getDecorView();
        for (int i = 0; i < 200 && !listLoaded(decor); i++) {
            Thread.sleep(50);
            shadowOf(Looper.getMainLooper()).idle();
        }
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(500));
        System.out.println("---- " + activity.getClass().getSimpleName() + " ----");
        printTexts(decor);

        int width = decor.getWidth() > 0 ? decor.getWidth() : 320;
        int height = decor.getHeight() > 0 ? decor.getHeight() : 470;
        Bitmap bitmap = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888);
        decor.draw(new Canvas(bitmap));
        try (OutputStream out = new FileOutputStream("target/start.png")) {
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        System.out.println("Saved target/start.png (" + width + "x" + height + ")");

        assertTrue("The song list did not load", listLoaded(decor));
        assertNotNull("The player bridge is not set", RemotePlayerClient.getInstance().bridge);
        Host.shutdown();
    }

    /** Shown and not wholly off the window, as the pages of a ViewPager beside the current one are. */
    private static boolean onScreen(View view) {
        return view.isShown() && view.getGlobalVisibleRect(new Rect());
    }

    /** True once a RecyclerView on screen holds items. */
    private static boolean listLoaded(View view) {
        if (!onScreen(view)) {
            return false;
        }
        if (view instanceof RecyclerView) {
            RecyclerView.Adapter<?> adapter = ((RecyclerView) view).getAdapter();
            return adapter != null && adapter.getItemCount() > 0;
        }
        if (view instanceof ViewGroup) {
            ViewGroup group = (ViewGroup) view;
            for (int i = 0; i < group.getChildCount(); i++) {
                if (listLoaded(group.getChildAt(i))) {
                    return true;
                }
            }
        }
        return false;
    }

    private static void printTexts(View view) {
        if (!onScreen(view)) {
            return;
        }
        if (view instanceof TextView && ((TextView) view).getText().length() > 0) {
            System.out.println("  " + ((TextView) view).getText());
        }
        if (view instanceof ViewGroup) {
            ViewGroup group = (ViewGroup) view;
            for (int i = 0; i < group.getChildCount(); i++) {
                printTexts(group.getChildAt(i));
            }
        }
    }
}
