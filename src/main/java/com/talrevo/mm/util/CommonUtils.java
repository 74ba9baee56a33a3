/*
 * Shortcuts to the dimension and resolution helpers, plus turning epoch milliseconds into short
 * date text.
 */
package com.talrevo.mm.util;

import android.content.Context;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

public class CommonUtils {

    public static float dpToPixel(float dp, Context context) {
        return DimensionUtil.dpToPx(context, dp);
    }

    public static int getScreenWidth(Context context) {
        return ResolutionUtils.getScreenWidth(context);
    }

    /** "yyyy-MM-dd HH:mm" of a time in milliseconds. */
    public static String formatDate(long millis) {
        // A new formatter per call, since SimpleDateFormat is not thread-safe; the device time
        // zone applies, so 0 gives "1970-01-01 00:00" only in UTC.
        return new SimpleDateFormat("yyyy-MM-dd HH:mm", Locale.getDefault()).format(new Date(millis));
    }
}
