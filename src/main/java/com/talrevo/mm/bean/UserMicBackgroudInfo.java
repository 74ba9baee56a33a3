/*
 * Same thirteen public fields as UserMedalInfo, kept by @Keep, but with no toString override, so
 * it prints as Object's default class name and hash.
 */
package com.talrevo.mm.bean;

import android.support.annotation.Keep;

@Keep
public class UserMicBackgroudInfo {
    public long createdTime;
    public long endTime;
    public int groupid;
    public String img;
    public String info;
    public int leftDays;
    public String link;
    public String name;
    public int pid;
    public long startTime;
    public int type;
    public long uid;
    public boolean useStatus;
}
