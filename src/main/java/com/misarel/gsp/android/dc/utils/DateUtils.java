package com.misarel.gsp.android.dc.utils;

import java.util.Calendar;

/**
 * The two five-minute windows around local midnight (device time zone), in which the five-minute
 * heartbeat closes the day's session and opens the next one.
 */
public class DateUtils {

    private static final int MINUTES_PER_DAY = 24 * 60;

    /**
     * The five minutes before local midnight (23:55:00 to 23:59:59).
     */
    public static boolean isBeforeMidnight() {
        return minuteOfDay() >= MINUTES_PER_DAY - 5;
    }

    /**
     * The five minutes after local midnight (00:00:00 to 00:04:59).
     */
    public static boolean isAfterMidnight() {
        return minuteOfDay() < 5;
    }

    private static int minuteOfDay() {
        Calendar now = Calendar.getInstance();
        return now.get(Calendar.HOUR_OF_DAY) * 60 + now.get(Calendar.MINUTE);
    }
}
