/*
 * Carries one gift event: sender and receiver names, ids and avatar URLs, gift name and icon, num
 * and hit counts, a showTime value and a banner background URL. It has two transports that must
 * agree field by field. encode and the byte-array constructor handle UTF-8 JSON, and writeToParcel
 * and the Parcel constructor handle Android Parcels in a fixed order. Instances come from obtain,
 * from received bytes or from a Parcel, or from the public no-argument constructor followed by
 * setters. The inherited UserInfo travels under "user" in JSON and as the last parcel entry.
 */
package com.talrevo.mm.message;

import android.os.Parcel;
import android.os.Parcelable;

import io.rong.common.ParcelUtils;
import io.rong.common.RLog;
import io.rong.imlib.MessageTag;
import io.rong.imlib.model.MessageContent;
import io.rong.imlib.model.UserInfo;

import java.nio.charset.StandardCharsets;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Uses its own tag string, separate from RoomGiftMessage's, so the two types are told apart on the
 * wire; the flags mark it as persisted and counted.
 */
@MessageTag(value = "VA:CurrentRoomGift", flag = MessageTag.ISCOUNTED | MessageTag.ISPERSISTED)
public class RoomGiftStreamLightMessage extends MessageContent {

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
    /**
     * Stored and transported as a long; nothing here reads it or sets its unit.
     */
    private long showTime;
    private String bannerBgResUrl;


    /**
     * Builds a fully populated message in one call, storing each argument as given with no null
     * checks; user info must be set separately if needed.
     */
    public static RoomGiftStreamLightMessage obtain(String nickFrom,
                                                    String nickTo,
                                                    int num,
                                                    String gift,
                                                    String icon,
                                                    int hit,
                                                    long fromUid,
                                                    long toUid,
                                                    String fromUserAvatar,
                                                    String toUserAvatar,
                                                    long showTime,
                                                    String bannerBgResUrl) {
        RoomGiftStreamLightMessage entity = new RoomGiftStreamLightMessage();
        entity.setNickFrom(nickFrom);
        entity.setNickTo(nickTo);
        entity.setNum(num);
        entity.setGift(gift);
        entity.setIcon(icon);
        entity.setHit(hit);
        entity.setFromUid(fromUid);
        entity.setToUid(toUid);
        entity.setFromUserAvatar(fromUserAvatar);
        entity.setToUserAvatar(toUserAvatar);
        entity.setShowTime(showTime);
        entity.setBannerBgResUrl(bannerBgResUrl);
        return entity;
    }

    /**
     * Gives an empty instance whose fields start null or zero until setters fill them.
     */
    public RoomGiftStreamLightMessage() {
    }

    /**
     * Rebuilds a message from received JSON bytes, applying each key only when present. Absent
     * keys keep their defaults, and optInt and optLong give 0 for non-numeric values.
     */
    public RoomGiftStreamLightMessage(byte[] data) {
        String jsonStr = new String(data, StandardCharsets.UTF_8);

        try {
            JSONObject jsonObject = new JSONObject(jsonStr);

            if (jsonObject.has("nickFrom")) {
                setNickFrom(jsonObject.optString("nickFrom"));
            }
            if (jsonObject.has("nickTo")) {
                setNickTo(jsonObject.optString("nickTo"));
            }
            if (jsonObject.has("num")) {
                setNum(jsonObject.optInt("num"));
            }
            if (jsonObject.has("gift")) {
                setGift(jsonObject.optString("gift"));
            }
            if (jsonObject.has("icon")) {
                setIcon(jsonObject.optString("icon"));
            }
            if (jsonObject.has("hit")) {
                setHit(jsonObject.optInt("hit"));
            }
            if (jsonObject.has("user")) {
                // getJSONObject throws when "user" is not an object. The catch then ends parsing,
                // so fromUid, toUid, both avatars, showTime and bannerBgResUrl stay unset.
                setUserInfo(this.parseJsonToUserInfo(jsonObject.getJSONObject("user")));
            }
            if (jsonObject.has("fromUid")) {
                setFromUid(jsonObject.optLong("fromUid"));
            }
            if (jsonObject.has("toUid")) {
                setToUid(jsonObject.optLong("toUid"));
            }
            if (jsonObject.has("fromUserAvatar")) {
                setFromUserAvatar(jsonObject.optString("fromUserAvatar"));
            }
            if (jsonObject.has("toUserAvatar")) {
                setToUserAvatar(jsonObject.optString("toUserAvatar"));
            }
            if (jsonObject.has("showTime")) {
                setShowTime(jsonObject.optLong("showTime"));
            }
            if (jsonObject.has("bannerBgResUrl")) {
                setBannerBgResUrl(jsonObject.optString("bannerBgResUrl"));
            }
        } catch (JSONException e) {
            // Malformed input is logged and swallowed, so the caller gets a partly or wholly
            // default message instead of an exception.
            RLog.e("InformationNotificationMessage", "JSONException " + e.getMessage());
        }

    }

    @Override
    public byte[] encode() {
        JSONObject jsonObject = new JSONObject();

        try {
            jsonObject.put("nickFrom", getNickFrom());
            jsonObject.put("nickTo", getNickTo());
            jsonObject.put("num", getNum());
            jsonObject.put("gift", getGift());
            jsonObject.put("icon", getIcon());
            jsonObject.put("hit", getHit());
            jsonObject.put("fromUid", getFromUid());
            jsonObject.put("toUid", getToUid());
            jsonObject.put("fromUserAvatar", getFromUserAvatar());
            jsonObject.put("toUserAvatar", getToUserAvatar());
            jsonObject.put("showTime", getShowTime());
            jsonObject.put("bannerBgResUrl", getBannerBgResUrl());
            // The user object is added only when the base class can build one.
            if (getJSONUserInfo() != null) {
                jsonObject.putOpt("user", getJSONUserInfo());
            }

        } catch (JSONException e) {
            RLog.e("RoomAllChannelGiftMessage", "JSONException " + e.getMessage());
        }

        // These UTF-8 bytes are what the byte-array constructor parses back.
        return jsonObject.toString().getBytes(StandardCharsets.UTF_8);
    }

    /**
     * Reads values in exactly the order writeToParcel wrote them: four strings, num, hit, the two
     * ids, the two avatars, showTime, the banner URL and finally UserInfo. The order differs from
     * RoomGiftMessage's, so the two parcels cannot be read as each other.
     */
    public RoomGiftStreamLightMessage(Parcel in) {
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

    /**
     * Lets Android recreate messages by passing the Parcel to the Parcel constructor; newArray
     * only allocates empty slots.
     */
    public static final Parcelable.Creator<RoomGiftStreamLightMessage> CREATOR = new Parcelable.Creator<RoomGiftStreamLightMessage>() {
        @Override
        public RoomGiftStreamLightMessage createFromParcel(Parcel source) {
            return new RoomGiftStreamLightMessage(source);
        }

        @Override
        public RoomGiftStreamLightMessage[] newArray(int size) {
            return new RoomGiftStreamLightMessage[size];
        }
    };

    @Override
    public int describeContents() {
        // No file descriptors are written, so no special content flags are reported.
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        ParcelUtils.writeToParcel(dest, getNickFrom());
        ParcelUtils.writeToParcel(dest, getNickTo());
        ParcelUtils.writeToParcel(dest, getGift());
        ParcelUtils.writeToParcel(dest, getIcon());
        ParcelUtils.writeToParcel(dest, getNum());
        ParcelUtils.writeToParcel(dest, getHit());
        ParcelUtils.writeToParcel(dest, getFromUid());
        ParcelUtils.writeToParcel(dest, getToUid());
        ParcelUtils.writeToParcel(dest, getFromUserAvatar());
        ParcelUtils.writeToParcel(dest, getToUserAvatar());
        ParcelUtils.writeToParcel(dest, getShowTime());
        ParcelUtils.writeToParcel(dest, getBannerBgResUrl());
        // Written last to match the final UserInfo read in the Parcel constructor.
        ParcelUtils.writeToParcel(dest, getUserInfo());

    }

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

    /**
     * Returned as stored; nothing in this class converts it.
     */
    public long getShowTime() {
        return showTime;
    }

    public void setShowTime(long showTime) {
        this.showTime = showTime;
    }

    /**
     * Carried through JSON and the Parcel unchanged.
     */
    public String getBannerBgResUrl() {
        return bannerBgResUrl;
    }

    public void setBannerBgResUrl(String bannerBgResUrl) {
        this.bannerBgResUrl = bannerBgResUrl;
    }

    @Override
    public String toString() {
        // Leaves out the inherited user info; encode does not use this text, so it serves only as
        // readable output.
        return "RoomGiftStreamLightMessage{" +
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
}
