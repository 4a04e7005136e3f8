/*
 * Stand-in for the Firebase Analytics SDK's FirebaseAnalytics (the real SDK can't be had here):
 * logEvent prints each event and keeps it, in order, in the public list events as
 * "<name>" or "<name> {key=value, ...}" (keys sorted), so a run can show them.
 */
package com.google.firebase.analytics;

import android.content.Context;
import android.os.Bundle;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.Map;
import java.util.TreeMap;

public final class FirebaseAnalytics {

    public static final List<String> events = Collections.synchronizedList(new ArrayList<String>());

    private static FirebaseAnalytics instance;

    public static synchronized FirebaseAnalytics getInstance(Context context) {
        if (instance == null) {
            instance = new FirebaseAnalytics();
        }
        return instance;
    }

    @SuppressWarnings("deprecation")
    public void logEvent(String name, Bundle params) {
        Map<String, Object> values = new TreeMap<>();
        if (params != null) {
            for (String key : params.keySet()) {
                values.put(key, params.get(key));
            }
        }
        String event = values.isEmpty() ? name : name + " " + values;
        System.out.println("FirebaseAnalytics logEvent " + event);
        events.add(event);
    }
}
