// Small stand-in for RongCloud IM (not the library), written from the project's calls.
package io.rong.common;

import android.util.Log;

/** Log helper of the IM kit; the project's message classes log JSON errors through it. */
public final class RLog {
    private RLog() {
    }

    public static int e(String tag, String msg) {
        return Log.e(tag, msg);
    }
}
