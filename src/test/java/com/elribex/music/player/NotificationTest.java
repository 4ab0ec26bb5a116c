/*
 * Checks the player notification that controls playback. The test reads notification 1 from the
 * shadow NotificationManager and builds its RemoteViews into a new FrameLayout on every view call.
 * Because of that, each check after a click sees the latest posted notification rather than a
 * stale view tree. size parcels the content view before and after several updates, so actions
 * piling up inside the views would show up as growth. hasCover samples the cover's middle pixel
 * against NowPlayingTest.COVER, and save gives the detached view a size so it can be
 * screenshotted.
 */
package com.elribex.music.player;

import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.os.Parcel;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.TextView;

import com.elribex.music.player.bean.Music;
import com.elribex.music.player.player.notification.PlayerNotification;
import com.elribex.music.player.player.notification.RefreshNotificationTask;

import org.junit.Test;

import java.util.ArrayList;

import static com.elribex.music.player.NowPlayingTest.client;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

public class NotificationTest extends AppTest {

    @Test
    public void showsTheSongWithItsCoverAndItsButtonsActOnThePlayer() throws Exception {
        launch();
        // Run once directly on the test thread, before any song has been queued.
        new RefreshNotificationTask(PlayerNotification.getInstance(), app).run();
        ArrayList<Music> songs = NowPlayingTest.playWithCovers(app, 0);
        NotificationManager manager = (NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE);
        // getNotification(1) is null until something is posted, so it is checked first; the title
        // and cover conditions then run on a freshly built view.
        waitUntil("the notification shows the song and its cover", () -> shadowOf(manager).getNotification(1) != null
                && songs.get(0).title.equals(text(view(manager), R.id.title)) && hasCover(view(manager)));
        View view = view(manager);
        assertEquals(songs.get(0).author, text(view, R.id.singer));
        save(view, "notification");
        // Baseline parcel size of the first notification that shows a song.
        int size = size(manager);

        view.findViewById(R.id.playStatus).performClick();
        waitUntil("play/pause pauses", () -> "_music_paused_".equals(client().getPlayState()));
        // Later clicks build the view again, so they reach the pending intents of the most recent
        // notification rather than those of the first one.
        view(manager).findViewById(R.id.playStatus).performClick();
        waitUntil("play/pause plays again", () -> "_music_playing_".equals(client().getPlayState()));
        view(manager).findViewById(R.id.playNext).performClick();
        waitUntil("next plays the next song", () -> songs.get(1).title.equals(text(view(manager), R.id.title)));
        waitUntil("the cover shows", () -> hasCover(view(manager)));
        // Growth must stay under 500 bytes: a baseline of 4000 must stay below 4500 after the
        // pause, play and next updates.
        assertTrue("updates do not pile up in the views", size(manager) < size + 500);

        // Sending the content intent must start MainActivity.
        shadowOf(manager).getNotification(1).contentIntent.send();
        assertEquals(MainActivity.class.getName(), shadowOf(app).getNextStartedActivity().getComponent().getClassName());

        view(manager).findViewById(R.id.cancel).performClick();
        waitUntil("close stops playback", () -> "_music_stopped_".equals(client().getPlayState()));
        // After close, the manager no longer holds notification 1.
        assertNull("close removes the notification", shadowOf(manager).getNotification(1));
    }

    /** The notification's content view as the system shade would show it. */
    private View view(NotificationManager manager) {
        Notification notification = shadowOf(manager).getNotification(1);
        // apply builds real views from the RemoteViews using the app context, with a new
        // FrameLayout as their parent.
        return notification.contentView.apply(app, new FrameLayout(app));
    }

    /** The bytes that posting the notification's views takes. */
    private static int size(NotificationManager manager) {
        // Takes a pooled Parcel, measures how many bytes the content view writes, and recycles the
        // parcel before returning the count.
        Parcel parcel = Parcel.obtain();
        shadowOf(manager).getNotification(1).contentView.writeToParcel(parcel, 0);
        int size = parcel.dataSize();
        parcel.recycle();
        return size;
    }

    private static String text(View view, int id) {
        return ((TextView) view.findViewById(id)).getText().toString();
    }

    private static boolean hasCover(View view) {
        Drawable drawable = ((ImageView) view.findViewById(R.id.cover)).getDrawable();
        // The cover is expected to be a BitmapDrawable; its centre pixel is compared exactly,
        // which works because the fake cover is one solid colour.
        Bitmap bitmap = ((BitmapDrawable) drawable).getBitmap();
        return bitmap.getPixel(bitmap.getWidth() / 2, bitmap.getHeight() / 2) == NowPlayingTest.COVER;
    }

    private static void save(View view, String name) throws Exception {
        // The width is fixed at 320 exactly and the height is left unspecified so the view takes
        // its content height; a detached view has no size until it is measured and laid out.
        view.measure(View.MeasureSpec.makeMeasureSpec(320, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(0, View.MeasureSpec.UNSPECIFIED));
        view.layout(0, 0, view.getMeasuredWidth(), view.getMeasuredHeight());
        screenshot(view, name);
    }
}
