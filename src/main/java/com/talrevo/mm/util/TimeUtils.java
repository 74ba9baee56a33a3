package com.talrevo.mm.util;

import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;
import java.util.Locale;

public class TimeUtils {

    private static final long MINUTE = 60 * 1000L;
    private static final long HOUR = 60 * MINUTE;
    private static final long DAY = 24 * HOUR;

    /**
     * Formats a time in milliseconds with a pattern whose words year, mon, day, hour, min and sec
     * are replaced by the matching fields (e.g. "year-mon-day hour:min", "min分:sec秒").
     */
    public static String getFormatTimeString(long millis, String pattern) {
        Calendar c = Calendar.getInstance();
        c.setTimeInMillis(millis);
        return pattern
                .replace("year", String.valueOf(c.get(Calendar.YEAR)))
                .replace("mon", twoDigits(c.get(Calendar.MONTH) + 1))
                .replace("day", twoDigits(c.get(Calendar.DAY_OF_MONTH)))
                .replace("hour", twoDigits(c.get(Calendar.HOUR_OF_DAY)))
                .replace("min", twoDigits(c.get(Calendar.MINUTE)))
                .replace("sec", twoDigits(c.get(Calendar.SECOND)));
    }

    /** How long ago something was posted: 刚刚, N分钟前, N小时前, N天前, then the date. */
    public static String getPostTimeString(long millis) {
        long diff = System.currentTimeMillis() - millis;
        if (diff < MINUTE) {
            return "刚刚";
        } else if (diff < HOUR) {
            return diff / MINUTE + "分钟前";
        } else if (diff < DAY) {
            return diff / HOUR + "小时前";
        } else if (diff < 7 * DAY) {
            return diff / DAY + "天前";
        }
        return new SimpleDateFormat("yyyy-MM-dd", Locale.getDefault()).format(new Date(millis));
    }

    /** Seconds as mm:ss, or hh:mm:ss from one hour on. */
    public static String secToTime(int seconds) {
        if (seconds <= 0) {
            return "00:00";
        }
        int hour = seconds / 3600;
        int minute = seconds % 3600 / 60;
        int second = seconds % 60;
        if (hour > 0) {
            return twoDigits(hour) + ":" + twoDigits(minute) + ":" + twoDigits(second);
        }
        return twoDigits(minute) + ":" + twoDigits(second);
    }

    private static String twoDigits(int value) {
        return value < 10 ? "0" + value : String.valueOf(value);
    }
}
