/*
 * Holds the sender, receiver, gift, count, hit value, show time and banner URL of one gift display
 * as public fields.
 */
package com.talrevo.mm.core.room.event;

/**
 * 显示流光的礼物展示
 */
public class VoiceRoomGiftStreamLightEvent {

    public String nickFrom;
    public String nickTo;
    public int num;
    public String gift;
    public String icon;
    public int hit;
    public long fromUid;
    public long toUid;
    public String fromUserAvatar;
    public String toUserAvatar;
    public long showTime;
    public String bannerBgResUrl;

    /**
     * The twelve fields and the constructor match VoiceRoomAllChannelGiftBroEvent exactly; as a
     * separate class, code that checks an object's class can tell the two apart. Arguments are
     * stored unchecked, nulls included.
     */
    public VoiceRoomGiftStreamLightEvent(String nickFrom, String nickTo, int num,
                                         String gift, String icon, int hit,
                                         long fromUid, long toUid,
                                         String fromUserAvatar, String toUserAvatar,
                                         long showTime, String bannerBgResUrl) {
        this.nickFrom = nickFrom;
        this.nickTo = nickTo;
        this.num = num;
        this.gift = gift;
        this.icon = icon;
        this.hit = hit;
        this.fromUid = fromUid;
        this.toUid = toUid;
        this.fromUserAvatar = fromUserAvatar;
        this.toUserAvatar = toUserAvatar;
        this.showTime = showTime;
        this.bannerBgResUrl = bannerBgResUrl;
    }
}
