/*
 * Sends retention and one-time payment events to the analytics helper, using shared preferences to
 * remember the first launch day and which events were already sent. onKeepEvent turns today's
 * local date into midnight seconds, compares it with the stored first day, and passes matching day
 * counts to onEventUpdate. onEventUpdate logs at most once per day key. onPaymentEvent logs once
 * ever.
 */
package com.misarel.hei.android.helper;

import android.app.Activity;

import com.misarel.hei.android.utils.HeLog;
import com.misarel.hei.android.utils.HeSharedPreferences;

import java.text.DateFormat;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;
import java.util.HashMap;
import java.util.Map;

public class HeSDKEventHelper {

    private static final String TAG = "[HeSDKEventHelper] ";
    /**
     * Created on the first getInstance call and reused afterwards.
     */
    private static HeSDKEventHelper instance;

    private HeSDKEventHelper() {
    }

    public static HeSDKEventHelper getInstance() {
        if (instance == null) {
            instance = new HeSDKEventHelper();
        }
        return instance;
    }

    /**
     * Reports Day1/Day2/Day3/Day7 retention events, counted from the first recorded launch day.
     */
    public void onKeepEvent(Activity activity) {
        // Zero is treated below as no first day stored yet.
        final long firstDaySeconds = HeSharedPreferences.getLong(activity, "he_keepevent_time");
        Calendar nowCalendar = Calendar.getInstance();
        int year = nowCalendar.get(Calendar.YEAR);
        int month = nowCalendar.get(Calendar.MONTH) + 1;
        int day = nowCalendar.get(Calendar.DAY_OF_MONTH);
        DateFormat dateFormat = new SimpleDateFormat("yyyy-MM-dd");
        try {
            // Rebuilding the date from year, month and day drops the time of day, so the result is
            // local midnight; month gets +1 because Calendar.MONTH starts at zero.
            Date nowDate = dateFormat.parse(year + "-" + month + "-" + day);
            Calendar nowCal = Calendar.getInstance();
            nowCal.setTime(nowDate);
            final long todaySeconds = nowCal.getTimeInMillis() / 1000;
            HeLog.d("lastLaunchTime： " + firstDaySeconds);
            HeLog.d("当前时间： " + year + month + day + "   millis: " + todaySeconds);
            // On the very first run firstDaySeconds stays 0 here, so elapsedSeconds is seconds
            // since the epoch and no branch below matches.
            if (firstDaySeconds == 0) {
                HeSharedPreferences.put(activity, "he_keepevent_time", todaySeconds);
            }
            final long elapsedSeconds = todaySeconds - firstDaySeconds;
            // Integer division counts whole days; for example, a stored 1000000 and a current
            // 1172800 give 172800 / 86400 = 2, so Day2 is sent.
            if (elapsedSeconds / 86400L == 1) {
                onEventUpdate(activity, "Day1", todaySeconds);
            } else if (elapsedSeconds / 86400L == 2) {
                onEventUpdate(activity, "Day2", todaySeconds);
            } else if (elapsedSeconds / 86400L == 3) {
                onEventUpdate(activity, "Day3", todaySeconds);
            } else if (elapsedSeconds / 86400L == 7) {
                onEventUpdate(activity, "Day7", todaySeconds);
            } else {
                HeLog.d(TAG + "当前不在上报时机内" + elapsedSeconds / 86400L);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    private void onEventUpdate(Activity activity, String dayStr, long todaySeconds) {
        Map<String, String> valueMap = new HashMap<>();
        valueMap.put("firebase", dayStr);
        // The key is the current day's seconds, so a second launch on the same day sends nothing.
        if (!HeSharedPreferences.getBoolean(activity, todaySeconds + "")) {
            HeSDKAnalyticHelper.getInstance().logEvent(activity, valueMap, null);
            HeSharedPreferences.put(activity, todaySeconds + "", true);
        }
    }

    public void onPaymentEvent(Activity activity, String dayStr) {
        Map<String, String> valueMap = new HashMap<>();
        valueMap.put("firebase", dayStr);
        // The flag is set after the first send, so later calls never log again, whatever dayStr
        // is.
        if (!HeSharedPreferences.getBoolean(activity, "he_firease_payment")) {
            HeSDKAnalyticHelper.getInstance().logEvent(activity, valueMap, null);
            HeSharedPreferences.put(activity, "he_firease_payment", true);
        }
    }
}
