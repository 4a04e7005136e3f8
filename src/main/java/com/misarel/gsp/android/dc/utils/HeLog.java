/*
 * Thin static wrappers over android.util.Log that send every SDK message under the one tag HeSDK.
 */
package com.misarel.gsp.android.dc.utils;

import android.util.Log;

/**
 * The SDK's log, all under the tag "HeSDK".
 */
public class HeLog {

    private static final String TAG = "HeSDK";

    public static void d(String msg) {
        Log.d(TAG, msg);
    }

    public static void i(String msg) {
        Log.i(TAG, msg);
    }

    public static void w(String msg) {
        Log.w(TAG, msg);
    }

    public static void e(String msg) {
        Log.e(TAG, msg);
    }

    /**
     * The tag argument is only a prefix joined to msg; the Log tag stays HeSDK.
     */
    public static void e(String tag, String msg, Throwable tr) {
        Log.e(TAG, tag + msg, tr);
    }
}
