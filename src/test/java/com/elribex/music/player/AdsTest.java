/*
 * Walks the app from the splash screen to the library to now-playing. At each step it checks, in
 * order, the messages logged under the AdClient tag for lifecycle calls, the banner and an
 * interstitial. The interstitial should appear only once the cooldown has passed, which the test
 * simulates by moving lastCheck back.
 */
package com.elribex.music.player;

import android.app.Activity;
import android.content.Intent;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.TextView;

import com.elribex.music.player.util.AppUtils;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowLog;

import java.util.Arrays;
import java.util.List;
import java.util.stream.Collectors;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

public class AdsTest extends AppTest {

    @Test
    public void lifecycleReachesTheAdsAndTheInterstitialWaitsForTheCooldown() throws Exception {
        ActivityController<SplashActivity> splash = Robolectric.buildActivity(SplashActivity.class).setup();
        // Runs the splash screen's delayed work so that it starts its next activity.
        advance(2000);
        Intent next = shadowOf(splash.get()).getNextStartedActivity();
        splash.pause().stop().destroy();
        ActivityController<LocalMusicActivity> library = Robolectric.buildActivity(LocalMusicActivity.class, next).setup();
        ((View) library.get().findViewById(R.id.playState).getParent()).performClick();
        library.pause().stop();
        // start asserts that the library's next intent targets MainActivity.
        ActivityController<MainActivity> main = start(library.get(), MainActivity.class);
        FrameLayout banner = main.get().findViewById(R.id.bannerContainer);
        assertEquals("Ad", ((TextView) banner.getChildAt(0)).getText().toString());
        screenshot(main.get(), "banner");
        // These are the first twelve entries; the second check starts at index 12 for what
        // follows.
        assertEquals(Arrays.asList("init SplashActivity", "onStart", "onResume SplashActivity", "onPause", "onStop",
                "onCreate LocalMusicActivity", "onResume LocalMusicActivity", "onPause", "onStop",
                "onCreate MainActivity", "onResume MainActivity", "banner"), ads());

        // The cooldown reads the wall clock, which the looper's clock does not move: 41 s pass.
        setStatic(AppUtils.class, "lastCheck", System.currentTimeMillis() - 41_000);
        drawerEntry(main.get(), "Sleep timer").performClick();
        main.pause().stop();
        // Opening the timer is what shows the interstitial, between TimerActivity's create and
        // resume.
        Activity timer = follow(main.get(), TimerActivity.class);
        timer.finish();
        // Coming back resumes MainActivity, which logs another banner.
        main.restart().resume();
        idle();
        assertEquals(Arrays.asList("onPause", "onStop", "onCreate TimerActivity", "interstitial",
                "onResume TimerActivity", "onResume MainActivity", "banner"), ads().subList(12, ads().size()));
    }

    /**
     * Messages logged under AdClient, oldest first.
     */
    private static List<String> ads() {
        return ShadowLog.getLogsForTag("AdClient").stream().map(log -> log.msg).collect(Collectors.toList());
    }
}
