/*
 * Formats epoch seconds as a local date and time to the minute, using the device's default locale.
 */
package com.example.lghdialog.utils;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

public class TimeUtils {

    /**
     * @param seconds seconds since 1970, e.g. 1500000000
     * @return the local date and time, e.g. "2017-07-14 10:40"
     */
    public static String formatTime(int seconds) {
        // 1000L makes the product a long; in int arithmetic, 1500000000 * 1000 would overflow.
        return new SimpleDateFormat("yyyy-MM-dd HH:mm", Locale.getDefault()).format(new Date(seconds * 1000L));
    }
}
