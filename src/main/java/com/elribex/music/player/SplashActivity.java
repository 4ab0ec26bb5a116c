/*
 * Launch screen: it records the first open time, logs second-day and seventh-day return events to
 * Firebase Analytics, plays a two-second zoom on the background and asks for storage and
 * audio-recording permissions when any is missing. When the permissions are already granted or the
 * request returns three results, scheduleLaunch posts launchRunnable on MainHandler to open
 * LocalMusicActivity after two seconds. Each lifecycle step also calls a method of b.
 */
package com.elribex.music.player;

import android.animation.AnimatorSet;
import android.animation.ObjectAnimator;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.support.v4.app.ActivityCompat;
import android.support.v7.app.AppCompatActivity;
import android.view.View;
import android.view.animation.LinearInterpolator;
import android.widget.ImageView;

import com.android.client.b;
import com.elribex.music.player.util.MainHandler;
import com.elribex.music.player.util.PrefsUtils;
import com.google.firebase.analytics.FirebaseAnalytics;

public class SplashActivity extends AppCompatActivity {

    private ImageView backgroundView;

    /**
     * Opens the local music screen and finishes this one, so back does not return to the splash.
     */
    private Runnable launchRunnable = new Runnable() {
        @Override
        public void run() {
            startActivity(new Intent(SplashActivity.this, LocalMusicActivity.class));
            finish();
        }
    };

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_splash);

        b.a(this);

        backgroundView = (ImageView) findViewById(R.id.background);

        // First-open time in milliseconds; the code treats 0 as never saved, so that launch stores
        // the current time.
        long openTimestamp = PrefsUtils.getLong(this, "openData");
        if (openTimestamp == 0) {
            PrefsUtils.put(this, "openData", System.currentTimeMillis());
        } else {
            // Report returning users once on the second day and once on the seventh day
            int hours = (int) ((System.currentTimeMillis() - openTimestamp) / 1000 / 60 / 60);
            // Whole hours since first open, truncated: 30 hours 50 minutes gives 30, inside the
            // second-day window of 25 to 47; 24 hours 59 minutes gives 24 and logs nothing. The
            // seventh-day window is 169 to 191 hours.
            if (hours > 24 && hours < 48) {
                // The saved flag keeps each event to a single log even when the app opens several
                // times inside its window.
                if (!PrefsUtils.getBoolean(this, "secd_daily_user", false)) {
                    FirebaseAnalytics.getInstance(this).logEvent("secd_daily_user", null);
                    PrefsUtils.put(this, "secd_daily_user", true);
                }
            } else if (hours > 168 && hours < 192) {
                if (!PrefsUtils.getBoolean(this, "sevd_daily_user", false)) {
                    FirebaseAnalytics.getInstance(this).logEvent("sevd_daily_user", null);
                    PrefsUtils.put(this, "sevd_daily_user", true);
                }
            }
        }

        try {
            // Both axes scale from 1 to 1.3 together over 2000 ms at a constant rate; any
            // exception is printed and the splash continues.
            ObjectAnimator objectAnimator1 = ObjectAnimator.ofFloat(backgroundView, View.SCALE_X, 1, 1.3f);
            ObjectAnimator objectAnimator2 = ObjectAnimator.ofFloat(backgroundView, View.SCALE_Y, 1, 1.3f);
            AnimatorSet animatorSet = new AnimatorSet();
            animatorSet.play(objectAnimator1).with(objectAnimator2);
            animatorSet.setDuration(2000);
            animatorSet.setInterpolator(new LinearInterpolator());
            animatorSet.start();
        } catch (Exception e) {
            e.printStackTrace();
        }

        int permission1 = ActivityCompat.checkSelfPermission(this, "android.permission.READ_EXTERNAL_STORAGE");
        int permission2 = ActivityCompat.checkSelfPermission(this, "android.permission.WRITE_EXTERNAL_STORAGE");
        int permission3 = ActivityCompat.checkSelfPermission(this, "android.permission.RECORD_AUDIO");
        // If any one of the three permissions is missing, all three are requested under code 1 and
        // the launch waits for the result; otherwise it is scheduled at once.
        if (permission1 != PackageManager.PERMISSION_GRANTED ||
                permission2 != PackageManager.PERMISSION_GRANTED || permission3 != PackageManager.PERMISSION_GRANTED) {
            ActivityCompat.requestPermissions(this,
                    new String[]{"android.permission.READ_EXTERNAL_STORAGE",
                            "android.permission.WRITE_EXTERNAL_STORAGE",
                            "android.permission.RECORD_AUDIO"},
                    1);
        } else {
            scheduleLaunch();
        }
    }

    @Override
    public void onResume() {
        super.onResume();
        b.b(this);
    }

    @Override
    public void onPause() {
        super.onPause();
        b.c();
    }

    @Override
    public void onStart() {
        super.onStart();
        b.a();
    }

    @Override
    public void onStop() {
        super.onStop();
        b.b();
    }


    @Override
    public void onRequestPermissionsResult(int requestCode, @NonNull String[] permissions, @NonNull int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        if (requestCode == 1) {
            // The launch is scheduled when three results arrive, granted or not; with any other
            // count nothing is scheduled here.
            if (grantResults.length == 3) {
                scheduleLaunch();
            }
        }
    }

    @Override
    public void onDestroy() {
        // Leaving the splash before the delay ends cancels the launch.
        MainHandler.getInstance().removeCallbacks(launchRunnable);
        super.onDestroy();
    }

    private void scheduleLaunch() {
        // Removing first means repeated calls leave one pending launch, timed from the latest
        // call.
        MainHandler.getInstance().removeCallbacks(launchRunnable);
        MainHandler.getInstance().postDelayed(launchRunnable, 2000);
    }
}
