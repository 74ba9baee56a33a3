/*
 * Holds one room's list data as plain fields with getters and setters. Nothing here checks or
 * derives a value, so each field holds exactly what was last set. Until then, numbers are 0,
 * references are null and locked is false.
 */
package com.talrevo.mm.bean.room;

import com.talrevo.mm.bean.User;

/**
 * A voice room in lists: owner, lock state, isLive 1 = open now, count = people online.
 */
public class RoomBean extends AbsBean {
    private long roomId;
    private String title;
    private String cover;
    /**
     * The owner object and owUid are set separately, and no code here keeps them in step.
     */
    private User owner;
    private long owUid;
    private boolean locked;
    /**
     * This is an int rather than a boolean, so callers compare it with 1.
     */
    private int isLive;
    private int count;

    public long getRoomId() {
        return roomId;
    }

    public void setRoomId(long roomId) {
        this.roomId = roomId;
    }

    public String getTitle() {
        return title;
    }

    public void setTitle(String title) {
        this.title = title;
    }

    public String getCover() {
        return cover;
    }

    public void setCover(String cover) {
        this.cover = cover;
    }

    public User getOwner() {
        return owner;
    }

    public void setOwner(User owner) {
        this.owner = owner;
    }

    public long getOwUid() {
        return owUid;
    }

    public void setOwUid(long owUid) {
        this.owUid = owUid;
    }

    public boolean isLocked() {
        return locked;
    }

    public void setLocked(boolean locked) {
        this.locked = locked;
    }

    public int getIsLive() {
        return isLive;
    }

    public void setIsLive(int isLive) {
        this.isLive = isLive;
    }

    public int getCount() {
        return count;
    }

    public void setCount(int count) {
        this.count = count;
    }

}
