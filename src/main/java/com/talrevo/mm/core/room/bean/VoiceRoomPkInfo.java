/*
 * Plain record of a PK challenge in a room. Two groups, A and B, each have a score and a user
 * list, and the record also holds a type, timing in seconds and a start timestamp. toString prints
 * every field except startTime.
 */
package com.talrevo.mm.core.room.bean;

import android.support.annotation.Keep;

import com.talrevo.mm.bean.User;

import java.util.List;

/**
 * 语音房间PK挑战信息.
 */
@Keep
public class VoiceRoomPkInfo {
    public long id;
    public long roomId;
    public long roomNum;
    public int type;
    public int groupAScore;
    public int groupBScore;
    public List<User> groupAUsers;
    public List<User> groupBUsers;
    public int seconds;
    public int leftSeconds;
    /**
     * pk开始时间戳
     */
    public long startTime;

    @Override
    public String toString() {
        return "VoiceRoomPkInfo{" + "id=" + id + ", roomId=" + roomId + ", roomNum=" + roomNum + ", type=" + type + ", groupAScore=" + groupAScore + ", groupBScore=" + groupBScore + ", groupAUsers=" + groupAUsers + ", groupBUsers=" + groupBUsers + ", seconds=" + seconds + ", leftSeconds=" + leftSeconds + '}';
    }
}
