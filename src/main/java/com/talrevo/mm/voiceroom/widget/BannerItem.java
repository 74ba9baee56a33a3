package com.talrevo.mm.voiceroom.widget;

import com.talrevo.mm.core.room.event.UserEnterWithMountEvent;
import com.talrevo.mm.core.room.event.VoiceRoomAllChannelGiftBroEvent;
import com.talrevo.mm.core.room.event.VoiceRoomGiftStreamLightEvent;

public class BannerItem {

    public static final int BANNER_TYPE_ALL_CHANNEL_GIFT = 0;     //所有房间普通礼物
    public static final int BANNER_TYPE_CUR_CHANNEL_GIFT = 1;     //当前房间普通礼物
    public static final int BANNER_TYPE_USER_ENTER_MOUNT = 2;     //带坐驾进场

    public Object bannerExtra;

    public int showType;

    private BannerItem(int showType, Object bannerExtra) {
        this.showType = showType;
        this.bannerExtra = bannerExtra;
    }

    public static BannerItem createAllChannelGiftBanner(VoiceRoomAllChannelGiftBroEvent broEvent){
        return new BannerItem(BANNER_TYPE_ALL_CHANNEL_GIFT, broEvent);
    }


    public static BannerItem createCurChannelGiftBanner(VoiceRoomGiftStreamLightEvent event) {
        return new BannerItem(BANNER_TYPE_CUR_CHANNEL_GIFT, event);
    }


    public static BannerItem createUserEnterMountBanner(UserEnterWithMountEvent mountEvent) {
        return new BannerItem(BANNER_TYPE_USER_ENTER_MOUNT, mountEvent);
    }

}
