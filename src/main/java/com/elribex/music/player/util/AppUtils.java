/*
 * Static helpers for a music player: a time-based gate, a random token, duration formatting, and
 * intents that share the app or open a store page. openStorePage turns a bare package id into a
 * web store URL with toStoreUrl. It then either aims a market-scheme view intent at the Play Store
 * app, when hasMarketApp finds that app enabled, or resolves a handler through openUrlWithHandler
 * and findHandlerPackage. Both paths start the intent via startIntentSafely, which adds the
 * new-task flag for non-Activity contexts and only prints any failure.
 */
package com.elribex.music.player.util;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;
import android.net.Uri;

import com.elribex.music.player.R;

import java.util.List;
import java.util.Random;

public final class AppUtils {

    /**
     * Wall-clock time of the last true result from isCooldownOver; zero means it has not yet
     * returned true.
     */
    private static long lastCheck;

    /**
     * 40秒内最多返回一次true
     * @return 首次调用或距上次返回true超过40秒时返回true
     */
    public static boolean isCooldownOver() {
        // Example with the 40000 ms window: true at t, false at t+30s, true again at t+41s, after
        // which the window restarts from t+41s. Because it uses the wall clock, setting the clock
        // backwards keeps it false longer.
        if (lastCheck == 0) {
            lastCheck = System.currentTimeMillis();
            return true;
        }
        if (System.currentTimeMillis() - lastCheck > 40000L) {
            lastCheck = System.currentTimeMillis();
            return true;
        }
        return false;
    }

    public static String randomString() {
        // Builds 64 characters, each drawn uniformly from the 62 letters and digits below, using a
        // new Random on every call.
        Random random = new Random();
        String str = "";
        for (int i = 0; i < 64; ++i) {
            final String SRC = "zxcvbnmasdfghjklqwertyuiopPOIUYTREWQASDFGHJKLMNBVCXZ0123456789";
            str += SRC.charAt(random.nextInt(SRC.length()));
        }
        return str;
    }

    /**
     * 格式化时间
     *
     * @param duration 时长
     */
    public static String formatTime(int duration) {
        // Zero returns directly; for other values hours are taken modulo 24, so 90000000 ms (25 h)
        // prints "01:00:00".
        if (0 == duration) {
            return "00:00";
        } else {
            // 小时、分、秒
            long hour = duration % (24 * 60 * 60 * 1000) / (1000 * 60 * 60);
            // Example: 3725000 ms gives hour 1, minute 2, second 5, so "01:02:05"; 65000 ms has no
            // hours and gives "01:05". Each part below 10 gets a leading zero.
            long minute = duration % (60 * 60 * 1000) / (1000 * 60);
            long second = duration % (60 * 1000) / 1000;
            if (hour > 0) {
                return (hour <= 9 ? ("0" + hour) : hour) + ":" + (minute <= 9 ? ("0" + minute) : minute) + ":" + (second <= 9 ? ("0" + second) : second);
            } else {
                return (minute <= 9 ? ("0" + minute) : minute) + ":" + (second <= 9 ? ("0" + second) : second);
            }
        }
    }

    public static void shareApp(Context mContext) {
        try {
            Intent sendIntent = new Intent(Intent.ACTION_SEND);
            sendIntent.setType("text/*");
            sendIntent.putExtra(Intent.EXTRA_SUBJECT, "Share");
            // The link comes from toStoreUrl applied to this app's package id.
            sendIntent.putExtra(Intent.EXTRA_TEXT, "I listen to music on the " + mContext.getString(R.string.app_name) + ",  \n" + toStoreUrl("com.elribex.music.player"));
            // Needed because the caller may pass a non-Activity context; any failure to start is
            // only printed.
            sendIntent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            mContext.startActivity(sendIntent);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    public static void openStorePage(Context $context, String $url) {
        // A value starting with "http" is kept; anything else is treated as a package id and
        // appended to the web details prefix.
        $url = toStoreUrl($url);
        Intent $i = new Intent(Intent.ACTION_VIEW);
        // If it's a Google Market URL, try to use the "market://" scheme
        if ($url.startsWith("https://play.google.com/store/apps/details?id=")) {
            if (hasMarketApp($context)) {
                // Rewrites only the prefix, keeping the id and any query text after it.
                String marketStyleUrl = $url.replace("https://play.google.com/store/apps/details?id=", "market://details?id=");
                // Send the user directly to the Play Store app
                $i.setPackage("com.android.vending");
                $i.setData(Uri.parse(marketStyleUrl));
                startIntentSafely($context, $i);
            } else {
                // If Play Store is disabled/absent, send the user to the web page
                openUrlWithHandler($context, $url, $i);
            }
        } else {
            // This isn't a Google Play URL, so send it to whatever has registered for the URL
            openUrlWithHandler($context, $url, $i);
        }
    }

    private static String toStoreUrl(String $u) {
        if ($u.startsWith("http")) {
            return $u;
        }
        return "https://play.google.com/store/apps/details?id=" + $u;
    }

    private static boolean hasMarketApp(Context $context) {
        try {
            // Throws when the package is not installed, which lands in the catch and reports no
            // market app.
            int $state = $context.getPackageManager().getApplicationEnabledSetting("com.android.vending");
            // DEFAULT counts as enabled, since an app whose state was never changed reports that
            // value.
            return $state == PackageManager.COMPONENT_ENABLED_STATE_ENABLED ||
                    $state == PackageManager.COMPONENT_ENABLED_STATE_DEFAULT;
        } catch (Exception $e) {
            return false;
        }
    }

    /**
     * Activity contexts can start directly; others need FLAG_ACTIVITY_NEW_TASK, which setFlags
     * applies by replacing any flags already on the intent. Exceptions, such as no matching
     * activity, are printed and swallowed.
     */
    private static void startIntentSafely(Context $context, Intent $i) {
        try {
            if ($context instanceof Activity) {
                $context.startActivity($i);
            } else {
                // If the caller isn't an Activity, we need to set this flag
                $context.startActivity($i.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK));
            }
        } catch (Exception $e) {
            $e.printStackTrace();
        }
    }

    private static void openUrlWithHandler(Context $context, String $url, Intent $intent) {
        // Data must be set before findHandlerPackage, because activity resolution matches on the
        // URI.
        $intent.setData(Uri.parse($url));
        // If the target's handler is known, set it as the package, otherwise let the system figure it out
        String $packageName = findHandlerPackage($context, $intent);
        if ($packageName != null) {
            $intent.setPackage($packageName);
        }
        startIntentSafely($context, $intent);
    }

    private static String findHandlerPackage(Context $context, Intent $intent) {
        // Pinning the first resolved package skips the chooser; with no match it returns null and
        // the intent stays implicit.
        List<ResolveInfo> $handlers = $context.getPackageManager().queryIntentActivities($intent, 0);
        if ($handlers.size() > 0) {
            return $handlers.get(0).activityInfo.packageName;
        }
        return null;
    }
}
