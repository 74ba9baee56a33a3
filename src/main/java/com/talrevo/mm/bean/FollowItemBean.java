/*
 * Carries one row of a follow or friend list: the user's id, nick, avatar and intro, plus the
 * voice room the user is in.
 */
package com.talrevo.mm.bean;

import java.io.Serializable;

/**
 * A user in a follow / friend list; roomId > 0 when the user is in a voice room.
 */
public class FollowItemBean implements Serializable {
    private long uid;
    private String nick;
    private String avatar;
    private String intro;
    /**
     * This stays 0 unless it is set, which reads as not in a room. Note that User keeps its roomId
     * as a String instead of a long.
     */
    private long roomId;

    public long getUid() {
        return uid;
    }

    public void setUid(long uid) {
        this.uid = uid;
    }

    public String getNick() {
        return nick;
    }

    public void setNick(String nick) {
        this.nick = nick;
    }

    public String getAvatar() {
        return avatar;
    }

    public void setAvatar(String avatar) {
        this.avatar = avatar;
    }

    public String getIntro() {
        return intro;
    }

    public void setIntro(String intro) {
        this.intro = intro;
    }

    public long getRoomId() {
        return roomId;
    }

    public void setRoomId(long roomId) {
        this.roomId = roomId;
    }

}
