/*
 * Public-field record kept through code shrinking by @Keep, sharing its thirteen fields with
 * UserAdmissionNameplateInfo: uid, pid and groupid ids, name, type, link, img and info strings,
 * useStatus, leftDays, and start, end and creation times as longs; toString prints every field
 * under its own class label.
 */
package com.talrevo.mm.bean;

import android.support.annotation.Keep;

@Keep
public class UserChatGoldNameInfo {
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

    public String toString() {
        return "UserChatGoldNameInfo{uid=" + this.uid + ", pid=" + this.pid + ", groupid=" + this.groupid + ", name='" + this.name + '\'' + ", type=" + this.type + ", useStatus=" + this.useStatus + ", link='" + this.link + '\'' + ", img='" + this.img + '\'' + ", info='" + this.info + '\'' + ", startTime=" + this.startTime + ", endTime=" + this.endTime + ", createdTime=" + this.createdTime + ", leftDays=" + this.leftDays + '}';
    }
}
