package com.talrevo.mm.util;

import android.util.Base64;

public class Base64Utils {

    /** flags as in android.util.Base64 (0 = DEFAULT). */
    public static String encodeToString(byte[] data, int flags) {
        return Base64.encodeToString(data, flags);
    }
}
