/*
 * Record of a room manager entry: user, role and timing values, plus nick and avatar. Equality and
 * hashing depend only on uid.
 */
package com.talrevo.mm.core.room.bean;

/**
 * 房间管理员信息,用以确认当前登录用户身份.
 */
public class VoiceRoomManagerInfo {
    public int id;
    public long roomId;
    public long uid;
    public int role;
    public int during;
    public String userNick;
    public String userAvatar;
    public long leftTime;

    public VoiceRoomManagerInfo() {
    }

    /**
     * Because equals reads only uid, an instance built from a uid alone equals any full record for
     * that user.
     */
    public VoiceRoomManagerInfo(long uid) {
        this.uid = uid;
    }

    @Override
    public String toString() {
        return "VoiceRoomManagerInfo{" + "id=" + id + ", roomId=" + roomId + ", uid=" + uid + ", role=" + role + ", during=" + during + ", userNick='" + userNick + '\'' + ", userAvatar='" + userAvatar + '\'' + ", leftTime=" + leftTime + '}';
    }

    @Override
    public boolean equals(Object obj) {
        if (obj instanceof VoiceRoomManagerInfo) {
            return ((VoiceRoomManagerInfo) obj).uid == uid;
        } else {
            return false;
        }
    }

    @Override
    public int hashCode() {
        // Same 64-to-32-bit fold as Long.hashCode, so equal uids always hash alike.
        return (int) (uid ^ (uid >>> 32));
    }
}
