/*
 * Carries a gift sent from one user to another as a custom IM message. It holds the sender's and
 * receiver's nicknames, ids and avatars, the gift name and icon, two counts, a display time and a
 * banner background URL, plus any user info held by the base class. obtain fills all twelve fields
 * at once. encode and the byte-array constructor map each field to a JSON key spelled like it,
 * with an optional "user" object. writeToParcel and the Parcel constructor copy the same values
 * through a Parcel in a fixed order that differs from the JSON order.
 */
package com.talrevo.mm.message;

import android.os.Parcel;

import io.rong.common.ParcelUtils;
import io.rong.common.RLog;
import io.rong.imlib.MessageTag;
import io.rong.imlib.model.MessageContent;
import io.rong.imlib.model.UserInfo;

import java.nio.charset.StandardCharsets;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Registered under this type name as a stored, counted message, so the sending and receiving sides
 * must use the identical name.
 */
@MessageTag(value = "VA:AllRoomGift", flag = MessageTag.ISCOUNTED | MessageTag.ISPERSISTED)
public class RoomAllChannelGiftMessage extends MessageContent {
    /**
     * Each field is set only through obtain, the setters or the decoding constructors, and travels
     * under a JSON key that has the same name as the field.
     */
    private String nickFrom;
    private String nickTo;
    private int num;
    private String gift;
    private String icon;
    private int hit;
    private long fromUid;
    private long toUid;
    private String fromUserAvatar;
    private String toUserAvatar;
    private long showTime;
    private String bannerBgResUrl;

    /**
     * Copies every argument into its field without any checks; null strings are accepted and are
     * later dropped from the encoded JSON.
     */
    public static RoomAllChannelGiftMessage obtain(String nickFrom, String nickTo, int num, String gift, String icon,
                                                   int hit, long fromUid, long toUid, String fromUserAvatar, String toUserAvatar, long showTime, String bannerBgResUrl) {
        RoomAllChannelGiftMessage message = new RoomAllChannelGiftMessage();
        message.setNickFrom(nickFrom);
        message.setNickTo(nickTo);
        message.setNum(num);
        message.setGift(gift);
        message.setIcon(icon);
        message.setHit(hit);
        message.setFromUid(fromUid);
        message.setToUid(toUid);
        message.setFromUserAvatar(fromUserAvatar);
        message.setToUserAvatar(toUserAvatar);
        message.setShowTime(showTime);
        message.setBannerBgResUrl(bannerBgResUrl);
        return message;
    }


    /**
     * Public, unlike the no-argument constructors of the other message classes here, so callers
     * may also create an empty instance and fill it through the setters.
     */
    public RoomAllChannelGiftMessage() {
    }

    /**
     * Keys missing from the JSON leave their fields at 0 or null. All parsing sits in one try
     * block, so malformed bytes leave every field at its default. Because "user" is read before
     * the id, avatar, time and banner keys, a "user" value that is not a JSON object throws and
     * leaves those later fields unset.
     */
    public RoomAllChannelGiftMessage(byte[] data) {
        String jsonStr = new String(data, StandardCharsets.UTF_8);
        try {
            JSONObject jsonObj = new JSONObject(jsonStr);
            if (jsonObj.has("nickFrom")) {
                setNickFrom(jsonObj.optString("nickFrom"));
            }
            if (jsonObj.has("nickTo")) {
                setNickTo(jsonObj.optString("nickTo"));
            }
            if (jsonObj.has("num")) {
                // optInt also converts a numeric string, so a payload holding "num":"3" still sets
                // num to 3.
                setNum(jsonObj.optInt("num"));
            }
            if (jsonObj.has("gift")) {
                setGift(jsonObj.optString("gift"));
            }
            if (jsonObj.has("icon")) {
                setIcon(jsonObj.optString("icon"));
            }
            if (jsonObj.has("hit")) {
                setHit(jsonObj.optInt("hit"));
            }
            if (jsonObj.has("user")) {
                setUserInfo(parseJsonToUserInfo(jsonObj.getJSONObject("user")));
            }

            if (jsonObj.has("fromUid")) {
                setFromUid(jsonObj.optLong("fromUid"));
            }
            if (jsonObj.has("toUid")) {
                setToUid(jsonObj.optLong("toUid"));
            }
            if (jsonObj.has("fromUserAvatar")) {
                setFromUserAvatar(jsonObj.optString("fromUserAvatar"));
            }
            if (jsonObj.has("toUserAvatar")) {
                setToUserAvatar(jsonObj.optString("toUserAvatar"));
            }

            if (jsonObj.has("showTime")) {
                setShowTime(jsonObj.optLong("showTime"));
            }
            if (jsonObj.has("bannerBgResUrl")) {
                setBannerBgResUrl(jsonObj.optString("bannerBgResUrl"));
            }
        } catch (JSONException e) {
            RLog.e("InformationNotificationMessage", "JSONException " + e.getMessage());
        }
    }

    @Override
    public byte[] encode() {
        // String fields are put unconditionally, but JSONObject.put with a null value removes the
        // key instead of storing it, so null strings do not appear in the output. The int and long
        // fields always appear, as 0 when unset.
        JSONObject jsonObj = new JSONObject();
        try {
            jsonObj.put("nickFrom", getNickFrom());
            jsonObj.put("nickTo", getNickTo());
            jsonObj.put("num", getNum());
            jsonObj.put("gift", getGift());
            jsonObj.put("icon", getIcon());
            jsonObj.put("hit", getHit());
            // User info is added only when the base class supplies it. Its position among the keys
            // does not matter to the decoder, which looks every key up by name.
            if (getJSONUserInfo() != null) {
                jsonObj.putOpt("user", getJSONUserInfo());
            }

            jsonObj.put("fromUid", getFromUid());
            jsonObj.put("toUid", getToUid());
            jsonObj.put("fromUserAvatar", getFromUserAvatar());
            jsonObj.put("toUserAvatar", getToUserAvatar());
            jsonObj.put("showTime", getShowTime());
            jsonObj.put("bannerBgResUrl", getBannerBgResUrl());

        } catch (JSONException e) {
            RLog.e("RoomAllChannelGiftMessage", "JSONException " + e.getMessage());
        }
        return jsonObj.toString().getBytes(StandardCharsets.UTF_8);
    }


    /**
     * Reads in exactly the order writeToParcel writes: nickFrom, nickTo, gift, icon, num, hit,
     * fromUid, toUid, the two avatars, showTime, bannerBgResUrl, then user info. Reordering only
     * one side would shift every later value into the wrong field.
     */
    public RoomAllChannelGiftMessage(Parcel in) {
        setNickFrom(ParcelUtils.readFromParcel(in));
        setNickTo(ParcelUtils.readFromParcel(in));

        setGift(ParcelUtils.readFromParcel(in));
        setIcon(ParcelUtils.readFromParcel(in));
        setNum(ParcelUtils.readIntFromParcel(in));
        setHit(ParcelUtils.readIntFromParcel(in));

        setFromUid(ParcelUtils.readLongFromParcel(in));
        setToUid(ParcelUtils.readLongFromParcel(in));
        setFromUserAvatar(ParcelUtils.readFromParcel(in));
        setToUserAvatar(ParcelUtils.readFromParcel(in));

        setShowTime(ParcelUtils.readLongFromParcel(in));
        setBannerBgResUrl(ParcelUtils.readFromParcel(in));
        setUserInfo(ParcelUtils.readFromParcel(in, UserInfo.class));
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        ParcelUtils.writeToParcel(dest, getNickFrom());
        ParcelUtils.writeToParcel(dest, getNickTo());
        ParcelUtils.writeToParcel(dest, getGift());
        ParcelUtils.writeToParcel(dest, getIcon());

        // num and hit are written after the four strings here, rather than in the JSON or obtain
        // order, because the Parcel constructor reads them at this position.
        ParcelUtils.writeToParcel(dest, getNum());
        ParcelUtils.writeToParcel(dest, getHit());
        ParcelUtils.writeToParcel(dest, getFromUid());
        ParcelUtils.writeToParcel(dest, getToUid());
        ParcelUtils.writeToParcel(dest, getFromUserAvatar());
        ParcelUtils.writeToParcel(dest, getToUserAvatar());

        ParcelUtils.writeToParcel(dest, getShowTime());
        ParcelUtils.writeToParcel(dest, getBannerBgResUrl());
        ParcelUtils.writeToParcel(dest, getUserInfo());
    }

    /**
     * Parcelable hook; each instance is recreated by the Parcel constructor.
     */
    public static final Creator<RoomAllChannelGiftMessage> CREATOR = new Creator<RoomAllChannelGiftMessage>() {
        @Override
        public RoomAllChannelGiftMessage createFromParcel(Parcel source) {
            return new RoomAllChannelGiftMessage(source);
        }

        @Override
        public RoomAllChannelGiftMessage[] newArray(int size) {
            return new RoomAllChannelGiftMessage[size];
        }
    };

    public String getNickFrom() {
        return nickFrom;
    }

    public void setNickFrom(String nickFrom) {
        this.nickFrom = nickFrom;
    }

    public String getNickTo() {
        return nickTo;
    }

    public void setNickTo(String nickTo) {
        this.nickTo = nickTo;
    }

    public int getNum() {
        return num;
    }

    public void setNum(int num) {
        this.num = num;
    }

    public String getGift() {
        return gift;
    }

    public void setGift(String gift) {
        this.gift = gift;
    }

    public String getIcon() {
        return icon;
    }

    public void setIcon(String icon) {
        this.icon = icon;
    }

    public int getHit() {
        return hit;
    }

    public void setHit(int hit) {
        this.hit = hit;
    }

    public long getFromUid() {
        return fromUid;
    }

    public void setFromUid(long fromUid) {
        this.fromUid = fromUid;
    }

    public long getToUid() {
        return toUid;
    }

    public void setToUid(long toUid) {
        this.toUid = toUid;
    }

    public String getFromUserAvatar() {
        return fromUserAvatar;
    }

    public void setFromUserAvatar(String fromUserAvatar) {
        this.fromUserAvatar = fromUserAvatar;
    }

    public String getToUserAvatar() {
        return toUserAvatar;
    }

    public void setToUserAvatar(String toUserAvatar) {
        this.toUserAvatar = toUserAvatar;
    }

    public long getShowTime() {
        return showTime;
    }

    public void setShowTime(long showTime) {
        this.showTime = showTime;
    }

    public String getBannerBgResUrl() {
        return bannerBgResUrl;
    }

    public void setBannerBgResUrl(String bannerBgResUrl) {
        this.bannerBgResUrl = bannerBgResUrl;
    }

    @Override
    public String toString() {
        // Lists all twelve fields but not the user info kept by the base class.
        return "RoomAllChannelGiftMessage{" +
                "nickFrom='" + nickFrom + '\'' +
                ", nickTo='" + nickTo + '\'' +
                ", num=" + num +
                ", gift='" + gift + '\'' +
                ", icon='" + icon + '\'' +
                ", hit=" + hit +
                ", fromUid=" + fromUid +
                ", toUid=" + toUid +
                ", fromUserAvatar='" + fromUserAvatar + '\'' +
                ", toUserAvatar='" + toUserAvatar + '\'' +
                ", showTime=" + showTime +
                ", bannerBgResUrl='" + bannerBgResUrl + '\'' +
                '}';
    }

    @Override
    public int describeContents() {
        return 0;
    }
}
