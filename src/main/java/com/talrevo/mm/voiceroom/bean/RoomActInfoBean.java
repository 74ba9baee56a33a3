package com.talrevo.mm.voiceroom.bean;

import android.support.annotation.Keep;

/**
 * 活动消息entity
 */

@Keep
public class RoomActInfoBean {
    public int id;


    public String name; // 活动名称
    public String img;//图片地址
    public String link; //点击跳转地址


    public long createTime; //创建时间
    public int adType; // 活动类型
    public int groupId; //直播间ID 群组id


    public String info;
}
