/*
 * Covers the splash screen. With audio recording denied, it must request permissions and record a
 * first-open time. After the permission answer it must open the library exactly two seconds later
 * and finish. The second test backdates that first-open time and counts analytics entries in the
 * log. It shows that each returning-user event is logged only once, even across repeated launches.
 */
package com.elribex.music.player;

import android.Manifest;
import android.content.Intent;
import android.content.pm.PackageManager;

import com.elribex.music.player.util.PrefsUtils;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowLog;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

public class LaunchTest extends AppTest {

    @Test
    public void asksForPermissionThenOpensLibraryAfterTwoSeconds() {
        shadowOf(app).denyPermissions(Manifest.permission.RECORD_AUDIO);
        SplashActivity splash = Robolectric.buildActivity(SplashActivity.class).setup().get();
        assertNotNull(shadowOf(splash).getLastRequestedPermission());
        // Draining the started-activity queue here means the later null check sees only what
        // starts after the permission answer.
        shadowOf(splash).getNextStartedActivity();
        assertTrue(PrefsUtils.getLong(app, "openData") > 0);

        // The answer grants two permissions and denies the third, and the library still opens
        // below.
        splash.onRequestPermissionsResult(1, shadowOf(splash).getLastRequestedPermission().requestedPermissions,
                new int[]{PackageManager.PERMISSION_GRANTED, PackageManager.PERMISSION_GRANTED,
                        PackageManager.PERMISSION_DENIED});
        // At 1900 ms nothing has started; the next 100 ms reaches the two-second mark, at which
        // the library intent appears.
        advance(1900);
        assertNull(shadowOf(splash).getNextStartedActivity());
        advance(100);
        Intent next = shadowOf(splash).getNextStartedActivity();
        assertEquals(LocalMusicActivity.class.getName(), next.getComponent().getClassName());
        assertTrue(splash.isFinishing());
    }

    @Test
    public void returningUsersAreLoggedOnceOnDayTwoAndDayEight() {
        long hour = 3600_000L;
        // With the first open 30 hours back, two launches must log the day-two event only once.
        PrefsUtils.put(app, "openData", System.currentTimeMillis() - 30 * hour);
        Robolectric.buildActivity(SplashActivity.class).setup();
        Robolectric.buildActivity(SplashActivity.class).setup();
        assertEquals(1, events("secd_daily_user"));

        // Even with the once flag cleared, a first open 48 hours back logs no further day-two
        // event, so the running total stays one.
        PrefsUtils.put(app, "openData", System.currentTimeMillis() - 48 * hour);
        PrefsUtils.put(app, "secd_daily_user", false);
        Robolectric.buildActivity(SplashActivity.class).setup();
        assertEquals(1, events("secd_daily_user"));

        // With the first open 170 hours back, two launches log the day-eight event exactly once.
        PrefsUtils.put(app, "openData", System.currentTimeMillis() - 170 * hour);
        Robolectric.buildActivity(SplashActivity.class).setup();
        Robolectric.buildActivity(SplashActivity.class).setup();
        assertEquals(1, events("sevd_daily_user"));
    }

    /**
     * Counts log entries under the analytics tag whose message contains the event name. The log
     * keeps accumulating across launches within one test, which is why the counts above are
     * running totals.
     */
    private static long events(String name) {
        return ShadowLog.getLogsForTag("FirebaseAnalytics").stream().filter(log -> log.msg.contains(name)).count();
    }
}
