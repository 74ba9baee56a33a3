/*
 * Public-field level record, kept by @Keep: topLevel and subLevel numbers, a name and an icon
 * string, min and max ints, and beyondPercent; toString prints all seven.
 */
package com.talrevo.mm.bean;

import android.support.annotation.Keep;

@Keep
public class UserLevelInfo {
    public int beyondPercent;
    public String icon;
    public int max;
    public int min;
    public String name;
    public int subLevel;
    public int topLevel;

    public String toString() {
        return "UserLevelInfo{topLevel=" + this.topLevel + ", subLevel=" + this.subLevel + ", name='" + this.name + '\'' + ", beyondPercent=" + this.beyondPercent + ", min=" + this.min + ", max=" + this.max + ", icon='" + this.icon + '\'' + '}';
    }
}
