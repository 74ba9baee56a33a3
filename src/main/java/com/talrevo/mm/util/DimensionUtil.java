package com.talrevo.mm.util;

import android.content.Context;

/**
 * dp to pixel conversion. PixelUtil and CommonUtils use this one.
 */
public class DimensionUtil {

    public static float dpToPx(Context context, float dp) {
        return dp * context.getResources().getDisplayMetrics().density;
    }
}
