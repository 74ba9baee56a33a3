/*
 * Detail of a single mic decoration. @Keep stops code shrinking from removing or renaming the
 * class or its members.
 */
package com.talrevo.mm.core.room.bean;

import android.support.annotation.Keep;

@Keep
public class VoiceRoomMicDecDetailInfo {
    /**
     * 装饰id
     */
    public int id;
    /**
     * 装饰名
     */
    public String name;
    /**
     * 图标
     */
    public String img;
    /**
     * 动画下载链接
     */
    public String link;
    /**
     * 装饰分组id
     */
    public int groupId;
}
