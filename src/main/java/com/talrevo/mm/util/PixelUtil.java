package com.talrevo.mm.util;

import android.content.Context;

public class PixelUtil {

    /** dp to whole pixels, rounded. */
    public static int dp2Px(Context context, float dp) {
        return Math.round(DimensionUtil.dpToPx(context, dp));
    }
}
