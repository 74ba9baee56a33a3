/*
 * Holds one album picture record: its id, owning uid, URL, creation time and two int status
 * values, each exposed through a plain getter and setter with no checks or conversion.
 */
package com.talrevo.mm.bean;

import com.talrevo.mm.bean.room.AbsBean;

public class AlbumItem extends AbsBean {
    private long createTime;
    /**
     * hasDel and verifyStatus are plain ints, not booleans or enums, and their setters accept any
     * value, so callers decide what each number means.
     */
    private int hasDel;
    private int picId;
    private long uid;
    private String url;
    private int verifyStatus;

    public void setCreateTime(long createTime) {
        this.createTime = createTime;
    }

    public long getCreateTime() {
        return this.createTime;
    }

    public void setHasDel(int hasDel) {
        this.hasDel = hasDel;
    }

    public int getHasDel() {
        return this.hasDel;
    }

    public void setPicId(int picId) {
        this.picId = picId;
    }

    public int getPicId() {
        return this.picId;
    }

    public void setUid(long uid) {
        this.uid = uid;
    }

    public long getUid() {
        return this.uid;
    }

    public void setUrl(String url) {
        this.url = url;
    }

    public String getUrl() {
        return this.url;
    }

    public void setVerifyStatus(int verifyStatus) {
        this.verifyStatus = verifyStatus;
    }

    public int getVerifyStatus() {
        return this.verifyStatus;
    }
}
