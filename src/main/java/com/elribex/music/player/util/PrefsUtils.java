/*
 * Stores and reads typed values in one private SharedPreferences file named "SHARE_FILE", used by
 * put and every getter, so all callers share a single key space.
 */
package com.elribex.music.player.util;

import android.content.Context;
import android.content.SharedPreferences;

/**
 * SharedPreferences存取相关工具
 */
public final class PrefsUtils {

    /**
     * 向SharePreference中存入相应类型的值,数据为SHARE_FILE
     */
    public static void put(Context context, String key, Object value) {
        // Everything goes to the private file "SHARE_FILE". A null value or any other type is silently
        // not stored; apply() writes asynchronously.
        SharedPreferences.Editor editor = context.getSharedPreferences("SHARE_FILE", Context.MODE_PRIVATE).edit();
        if (value instanceof String) {
            editor.putString(key, (String) value).apply();
        } else if (value instanceof Boolean) {
            editor.putBoolean(key, (Boolean) value).apply();
        } else if (value instanceof Float) {
            editor.putFloat(key, (Float) value).apply();
        } else if (value instanceof Integer) {
            editor.putInt(key, (Integer) value).apply();
        } else if (value instanceof Long) {
            editor.putLong(key, (Long) value).apply();
        }
    }

    /**
     * Reading a key that was stored under another type throws ClassCastException from
     * SharedPreferences.
     */
    public static String getString(Context context, String key, String defaultValue) {
        SharedPreferences sp = context.getSharedPreferences("SHARE_FILE", Context.MODE_PRIVATE);
        return sp.getString(key, defaultValue);
    }

    /**
     * Returns a boxed Boolean holding either the stored value or the given default.
     */
    public static Boolean getBoolean(Context context, String key, boolean defaultValue) {
        SharedPreferences sp = context.getSharedPreferences("SHARE_FILE", Context.MODE_PRIVATE);
        return sp.getBoolean(key, defaultValue);
    }

    /**
     * Absent keys read as 0, so a stored 0 and a missing key look the same; getLong below follows
     * the same rule.
     */
    public static int getInt(Context context, String key) {
        SharedPreferences sp = context.getSharedPreferences("SHARE_FILE", Context.MODE_PRIVATE);
        return sp.getInt(key, 0);
    }

    public static long getLong(Context context, String key) {
        SharedPreferences sp = context.getSharedPreferences("SHARE_FILE", Context.MODE_PRIVATE);
        return sp.getLong(key, 0);
    }
}
