/*
 * Null-tolerant checks: null counts as empty and as size 0, so callers need no separate null test.
 * For a CharSequence, size and length return the same value.
 */
package com.talrevo.mm.util;

import java.util.Collection;

/**
 * Null-safe emptiness and size checks for strings, collections and arrays.
 */
public class FP {

    public static boolean empty(CharSequence s) {
        return s == null || s.length() == 0;
    }

    public static boolean empty(Collection<?> c) {
        return c == null || c.isEmpty();
    }

    public static boolean empty(Object[] array) {
        return array == null || array.length == 0;
    }

    public static int size(Collection<?> c) {
        return c == null ? 0 : c.size();
    }

    public static int size(CharSequence s) {
        return s == null ? 0 : s.length();
    }

    public static int length(CharSequence s) {
        return s == null ? 0 : s.length();
    }
}
