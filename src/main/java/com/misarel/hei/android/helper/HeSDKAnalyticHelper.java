/*
 * Logs game events on the analytics platforms. Each entry of the events map names a platform and
 * the event to log there; only "firebase" (Firebase Analytics) exists.
 */
package com.misarel.hei.android.helper;

import android.content.Context;
import android.os.Bundle;

import com.google.firebase.analytics.FirebaseAnalytics;
import com.misarel.hei.android.utils.HeLog;

import java.util.Map;

public class HeSDKAnalyticHelper {

    private static final String TAG = "[HeSDKAnalyticHelper] ";
    private static HeSDKAnalyticHelper instance;

    private HeSDKAnalyticHelper() {
    }

    public static HeSDKAnalyticHelper getInstance() {
        if (instance == null) {
            instance = new HeSDKAnalyticHelper();
        }
        return instance;
    }

    /**
     * params (may be null) go with every event as string parameters.
     */
    public void logEvent(Context context, Map<String, String> events, Map<String, String> params) {
        Bundle bundle = new Bundle();
        if (params != null) {
            for (Map.Entry<String, String> param : params.entrySet()) {
                bundle.putString(param.getKey(), param.getValue());
            }
        }
        for (Map.Entry<String, String> event : events.entrySet()) {
            if ("firebase".equals(event.getKey())) {
                FirebaseAnalytics.getInstance(context).logEvent(event.getValue(), bundle);
            } else {
                HeLog.w(TAG + "no analytics platform " + event.getKey() + " for " + event.getValue());
            }
        }
    }
}
