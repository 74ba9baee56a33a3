/*
 * Wraps a SharedPreferences object that the caller supplies, so the caller chooses the file; each
 * read passes the key and default straight through.
 */
package com.talrevo.mm.util;

import android.content.SharedPreferences;

/**
 * Thin typed access to one SharedPreferences file; writes are applied asynchronously.
 */
public class YSharedPref {

    protected final SharedPreferences mPref;

    public YSharedPref(SharedPreferences pref) {
        this.mPref = pref;
    }

    public boolean getBoolean(String key, boolean defValue) {
        return mPref.getBoolean(key, defValue);
    }

    public void putBoolean(String key, boolean value) {
        // Each put opens its own editor and applies it at once, so several puts are several
        // separate writes.
        mPref.edit().putBoolean(key, value).apply();
    }

    public String getString(String key, String defValue) {
        return mPref.getString(key, defValue);
    }

    public void putString(String key, String value) {
        mPref.edit().putString(key, value).apply();
    }

    public long getLong(String key, long defValue) {
        return mPref.getLong(key, defValue);
    }

    public void putLong(String key, long value) {
        mPref.edit().putLong(key, value).apply();
    }

    /**
     * Same as putLong under a shorter name.
     */
    public void put(String key, long value) {
        putLong(key, value);
    }
}
