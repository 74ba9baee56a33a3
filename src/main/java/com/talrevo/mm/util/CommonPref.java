/*
 * Gives the process one shared preferences wrapper over the private "CommonPref" SharedPreferences
 * file, created on the first call and returned on every later call.
 */
package com.talrevo.mm.util;

import android.content.Context;
import android.content.SharedPreferences;

public class CommonPref extends YSharedPref{

    public static final String COMMONREF_NAME = "CommonPref";

    private static CommonPref sInst;

    private CommonPref(SharedPreferences p) {
        super(p);
    }

    /**
     * The context is read only on the first call, and later contexts are ignored.
     */
    public static synchronized CommonPref instance(Context context) {
        if (sInst != null) {
            return sInst;
        }

        SharedPreferences p = context.getSharedPreferences(COMMONREF_NAME, Context.MODE_PRIVATE);
        sInst = new CommonPref(p);
        return sInst;
    }

}
