/*
 * Plain public-field record of one voice room: title, cover, owner, open and live flags, counts,
 * theme, per-mic decorations, room number and chat setting. Only hasPassword and toString carry
 * any logic.
 */
package com.talrevo.mm.core.room.bean;

import java.util.List;

/**
 * 语音房间信息.
 */
public class VoiceRoomInfo {
    public String title;
    public String cover;
    /**
     * 房主id
     */
    public long owUid;
    /**
     * 房间状态,为1时开启,0时不开启,通过status 判断房间是否已经销毁
     */
    public int status;
    public long updateTime;
    public long createTime;
    /**
     * 房间用户量
     */
    public int count;
    /**
     * 靓房值
     */
    public int nice;
    /**
     * 房间介绍
     */
    public String intro;
    /**
     * 房间id
     */
    public int roomId;
    /**
     * 判断房间是否开播
     */
    public int isLive;
    public int catgory;
    public int themeId;
    public VoiceRoomThemeInfo theme;
    /**
     * Each entry pairs a mic index with its decoration detail. The field is null until assigned.
     */
    public List<VoiceRoomMicDecorationInfo> microDecorates;
    /**
     * 房间号
     */
    public long roomNum;
    /**
     * 聊天状态,
     * <p>
     * -1 无
     * </p>
     * 1 打开发送消息
     * </p>
     * 2 关闭发送消息
     */
    public int chatStatus;
    /**
     * 房间密码
     */
    @Deprecated
    public String password;
    public boolean locked;

    /**
     * Answers from locked alone and never reads the deprecated password field. A room whose locked
     * is true counts as protected even if password is null.
     */
    public boolean hasPassword() {
        return locked;
    }

    @Override
    public String toString() {
        return "VoiceRoomInfo{" + "title='" + title + '\'' + ", cover='" + cover + '\'' + ", owUid=" + owUid + ", status=" + status + ", updateTime=" + updateTime + ", createTime=" + createTime + ", count=" + count + ", nice=" + nice + ", intro='" + intro + '\'' + ", roomId=" + roomId + ", isLive=" + isLive + ", catgory=" + catgory + ", themeId=" + themeId + ", theme=" + theme + ", microDecorates=" + microDecorates + ", roomNum=" + roomNum + ", password=" + password + ", chatStatus=" + chatStatus + '}';
    }
}
