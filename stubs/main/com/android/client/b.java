package com.android.client;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Color;
import android.util.Log;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import java.lang.ref.WeakReference;

/**
 * Stand-in for the ads SDK com.android.client (not served by any registry): the static lifecycle
 * hooks the activities call. It shows no ads; each call is logged, the interstitial is only logged
 * and the banner is a light grey view that reads "Ad".
 */
public class b {
    private static final String TAG = "AdClient";
    private static WeakReference<Activity> current = new WeakReference<Activity>(null);

    /** The builder that BaseActivity passes along with its activity. */
    public static class a {
    }

    /** Initialises the SDK from the splash screen. */
    public static void a(Activity activity) {
        current = new WeakReference<Activity>(activity);
        Log.i(TAG, "init " + activity.getClass().getSimpleName());
    }

    /** An activity was created. */
    public static void a(Activity activity, a builder) {
        current = new WeakReference<Activity>(activity);
        Log.i(TAG, "onCreate " + activity.getClass().getSimpleName());
    }

    public static void a() {
        Log.i(TAG, "onStart");
    }

    /** An activity was resumed; it becomes the one banners are made for. */
    public static void b(Activity activity) {
        current = new WeakReference<Activity>(activity);
        Log.i(TAG, "onResume " + activity.getClass().getSimpleName());
    }

    public static void b() {
        Log.i(TAG, "onStop");
    }

    public static void c() {
        Log.i(TAG, "onPause");
    }

    public static void a(int requestCode, int resultCode, Intent data) {
        Log.i(TAG, "onActivityResult " + requestCode + " " + resultCode);
    }

    /** Returns a blank banner for the current activity, or null when there is none. */
    public static View d() {
        Activity activity = current.get();
        if (activity == null) {
            Log.i(TAG, "banner: no activity");
            return null;
        }
        TextView banner = new TextView(activity);
        banner.setText("Ad");
        banner.setGravity(Gravity.CENTER);
        banner.setBackgroundColor(Color.LTGRAY);
        int height = (int) (50 * activity.getResources().getDisplayMetrics().density);
        banner.setLayoutParams(new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, height));
        Log.i(TAG, "banner");
        return banner;
    }

    /** Shows an interstitial; here it is only logged. */
    public static void e() {
        Log.i(TAG, "interstitial");
    }
}
