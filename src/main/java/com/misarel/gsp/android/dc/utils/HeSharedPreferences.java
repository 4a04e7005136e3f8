/*
 * Static helpers that read and write one private SharedPreferences file by key, looking the file
 * up again through the context on each call. The getters fall back to "", false or 0 when a key is
 * absent.
 */
package com.misarel.gsp.android.dc.utils;

import android.content.Context;
import android.content.SharedPreferences;

/**
 * The SDK's one preferences file, "he_sdk_prefs".
 */
public class HeSharedPreferences {

    private static final String PREFS_NAME = "he_sdk_prefs";

    private static SharedPreferences prefs(Context context) {
        return context.getSharedPreferences(PREFS_NAME, Context.MODE_PRIVATE);
    }

    /**
     * "" when absent.
     */
    public static String getString(Context context, String key) {
        // A key stored under another type makes getString throw ClassCastException rather than
        // return "".
        return prefs(context).getString(key, "");
    }

    public static boolean getBoolean(Context context, String key) {
        return prefs(context).getBoolean(key, false);
    }

    public static long getLong(Context context, String key) {
        return prefs(context).getLong(key, 0);
    }

    /**
     * A null value removes the key.
     */
    public static void put(Context context, String key, String value) {
        // apply() updates the in-memory values at once and writes to disk in the background, so a
        // read right after sees the new value.
        prefs(context).edit().putString(key, value).apply();
    }

    public static void put(Context context, String key, boolean value) {
        prefs(context).edit().putBoolean(key, value).apply();
    }

    public static void put(Context context, String key, long value) {
        prefs(context).edit().putLong(key, value).apply();
    }
}
