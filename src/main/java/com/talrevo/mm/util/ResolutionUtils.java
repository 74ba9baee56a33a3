/*
 * Returns screen, status bar and window sizes in pixels, taken from the context's display metrics,
 * a platform dimension resource, or the display of the activity's window manager.
 */
package com.talrevo.mm.util;

import android.app.Activity;
import android.content.Context;
import android.util.DisplayMetrics;

public class ResolutionUtils {

    public static int getScreenWidth(Context context) {
        return context.getResources().getDisplayMetrics().widthPixels;
    }

    public static int getScreenHeight(Context context) {
        return context.getResources().getDisplayMetrics().heightPixels;
    }

    public static int getStatusBarHeight(Context context) {
        // No resource by that name gives id 0, and then the height is 0.
        int resId = context.getResources().getIdentifier("status_bar_height", "dimen", "android");
        return resId > 0 ? context.getResources().getDimensionPixelSize(resId) : 0;
    }

    /** Height of the display the activity's window is on, status bar included. */
    public static int getWindowHeight(Activity activity) {
        DisplayMetrics dm = new DisplayMetrics();
        activity.getWindowManager().getDefaultDisplay().getMetrics(dm);
        return dm.heightPixels;
    }
}
