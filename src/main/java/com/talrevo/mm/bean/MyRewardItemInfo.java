/*
 * Public-field record of one reward item: ids, name, type, link and image, start, end and creation
 * times as longs, leftDays and a useStatus flag.
 */
package com.talrevo.mm.bean;

public class MyRewardItemInfo {
    public long createdTime;
    public long endTime;
    public int groupId;
    public String img;
    public int leftDays;
    public String link;
    public String name;
    public int pid;
    public long startTime;
    public int type;
    public boolean useStatus;

    /**
     * useStatus is the only field left out.
     */
    public String toString() {
        return "MyRewardItemInfo{pid=" + this.pid + ", groupId=" + this.groupId + ", name='" + this.name + '\'' + ", type=" + this.type + ", leftDays=" + this.leftDays + ", link='" + this.link + '\'' + ", img='" + this.img + '\'' + ", startTime=" + this.startTime + ", endTime=" + this.endTime + ", createdTime=" + this.createdTime + '}';
    }
}
