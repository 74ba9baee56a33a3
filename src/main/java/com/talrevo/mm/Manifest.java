/*
 * Holds this package's custom permission names as string constants, grouped in a nested permission
 * class.
 */
package com.talrevo.mm;

public final class Manifest {

    public static final class permission {
        public static final String C2D_MESSAGE = "com.talrevo.mm.permission.C2D_MESSAGE";
        public static final String MESSAGE = "com.talrevo.mm.push.permission.MESSAGE";
        public static final String MIPUSH_RECEIVE = "com.talrevo.mm.permission.MIPUSH_RECEIVE";
    }
}
