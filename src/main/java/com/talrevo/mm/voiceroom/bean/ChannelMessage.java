/*
 * Chat-room message record shared by the chat list and its view holders; the type field decides
 * which holder renders a row. Identity is uid, roomId and text: equals and hashCode both use these
 * three, so equal messages always hash alike. Ordering is by timeStamp alone. update copies
 * content from another message but keeps this object's timeStamp and roomId.
 */
package com.talrevo.mm.voiceroom.bean;

import android.support.annotation.NonNull;

import java.util.Map;
import java.util.Objects;

import org.jetbrains.annotations.NotNull;

/**
 * 频道内消息entity
 */


public class ChannelMessage implements Comparable {
    public static final int LOW_PRIORITY = 1;
    public static final int COMMON_PRIORITY = 2;
    public static final int HIGHT_PRIORITY = 3;
    //房间用户进出房间消息
    public static final int TYPE_INOUT_CHANNEL = 99;
    //房间消息
    public static final int TYPE_NORMAL_NOTICE = 102;// 系统消息
    public static final int TYPE_NORMAL_TEXT = 1;// 文本消息
    public static final int TYPE_GIFT_TEXT = 2; //礼物消息

    public String nickname; //用户名
    public String text;
    public String mSendGiftUserName; // 赠送礼物人名字
    public int mGiftAmount; // 赠送礼物栏目数量
    public String giftName; // 礼物名
    public long uid;
    public long timeStamp;
    /**
     * Messages start at the highest of the three priorities (3) unless a caller lowers it.
     */
    public int priority = HIGHT_PRIORITY;
    public String avatarUrl;
    /**
     * Zero matches none of the TYPE constants, so SimpleChatAdapter renders such a message with
     * its normal chat holder.
     */
    public int type = 0;
    public Map<String, String> extra;

    @NonNull
    public String roomId;

    public ChannelMessage() {
    }

    /**
     * roomId stays null here and priority keeps its default, so callers must set roomId before
     * equals or hashCode runs.
     */
    public ChannelMessage(long uid, String nickname, String text, String avatarUrl, int type, long timeStamp) {
        this.nickname = nickname;
        this.text = text;
        this.uid = uid;
        this.avatarUrl = avatarUrl;
        this.type = type;
        this.timeStamp = timeStamp;
    }

    /**
     * Copies every content field but not timeStamp or roomId, so the message keeps its place in
     * time ordering and its room; extra is shared by reference, not copied.
     */
    public void update(ChannelMessage messageSrc) {
        this.nickname = messageSrc.nickname;
        this.text = messageSrc.text;
        this.uid = messageSrc.uid;
        this.avatarUrl = messageSrc.avatarUrl;
        this.type = messageSrc.type;
        this.extra = messageSrc.extra;
        this.mSendGiftUserName = messageSrc.mSendGiftUserName;
        this.mGiftAmount = messageSrc.mGiftAmount;
        this.giftName = messageSrc.giftName;
        this.priority = messageSrc.priority;
    }

    @Override
    public boolean equals(Object o) {
        if (this == o) return true;
        if (o == null || getClass() != o.getClass()) return false;

        ChannelMessage message = (ChannelMessage) o;

        if (uid != message.uid) return false;
        if (!roomId.equals(message.roomId)) return false;
        return Objects.equals(text, message.text);

    }

    /**
     * Long.valueOf needs roomId to be a decimal number string; a null or non-numeric roomId throws
     * before a hash is produced.
     */
    @Override
    public int hashCode() {
        int result = text != null ? text.hashCode() : 0;
        result = 31 * result + (int) uid;
        // roomId holds a numeric id
        long roomIdValue = Long.valueOf(roomId);
        // Folds the 64-bit room id into 32 bits the same way Long.hashCode does, XOR-ing the high
        // half onto the low half.
        result = 31 * result + (int) (roomIdValue ^ (roomIdValue >>> 32));
        return result;
    }

    /**
     * Objects that are not ChannelMessage compare as equal (0) instead of throwing.
     */
    @Override
    public int compareTo(@NotNull Object o) {
        int result = 0;
        if (o instanceof ChannelMessage) {

            long offset = timeStamp - ((ChannelMessage) o).timeStamp;
            // signum turns the long difference into -1, 0 or 1 without an int cast, e.g.
            // timestamps 1000 and 400 give offset 600 and result 1.
            result = Long.signum(offset);
        }
        return result;
    }

    @Override
    public String toString() {
        return "ChannelMessage{" +
                "nickname='" + nickname + '\'' +
                ", text='" + text + '\'' +
                ", mSendGiftUserName='" + mSendGiftUserName + '\'' +
                ", mGiftAmount=" + mGiftAmount +
                ", name='" + giftName + '\'' +
                ", uid=" + uid +
                ", timeStamp=" + timeStamp +
                ", priority=" + priority +
                ", avatarUrl='" + avatarUrl + '\'' +
                ", type=" + type +
                ", extra='" + extra + '\'' +
                '}';
    }
}
