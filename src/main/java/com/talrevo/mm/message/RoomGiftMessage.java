/*
 * Carries one gift event as an IM message body: sender and receiver names and ids, gift name and
 * icon, several counts and a display template. It has two transports that must stay in step field
 * by field. encode and the byte-array constructor turn it into UTF-8 JSON and back. writeToParcel
 * and the Parcel constructor move it between Android components in one fixed order. Instances come
 * from obtain, from received bytes or from a Parcel, and the protected no-argument constructor
 * keeps other callers on those paths. The sender's UserInfo, inherited from MessageContent,
 * travels under the "user" key and as the last parcel entry.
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
 * The tag string identifies this content type on the wire, and the two flags, combined with a
 * bitwise OR, mark messages of this type as persisted and counted.
 */
@MessageTag(value = "VA:RoomGift", flag = MessageTag.ISCOUNTED | MessageTag.ISPERSISTED)
public class RoomGiftMessage extends MessageContent {

    private String nickFrom;//来源
    private String nickTo;//目标
    private int num;//数量
    private String gift;//物品
    private String icon;
    /**
     * When above 1, the item provider renders this as an italic red "X n" suffix after the gift
     * icon.
     */
    private int hit;
    private long fromUid;
    private long toUid;
    private String animationResUrl;
    private int count;
    private String toUids;
    private String unit;
    /**
     * Display text whose $A, $B, $C, $D and $E markers the item provider replaces with nickFrom,
     * nickTo, num, unit and gift; a null or empty template renders nothing.
     */
    private String template;

    protected RoomGiftMessage() {

    }

    /**
     * Builds a fully populated message in one call, storing each argument as given with no null
     * checks; the inherited user info is left for the caller to set.
     */
    public static RoomGiftMessage obtain(String nickFrom,
                                         String nickTo,
                                         String unit,
                                         int num,
                                         String gift,
                                         String icon,
                                         String template,
                                         int hit,
                                         long fromUid,
                                         long toUid,
                                         String toUids,
                                         String animationResUrl,
                                         int count) {
        RoomGiftMessage entity = new RoomGiftMessage();
        entity.setNickFrom(nickFrom);
        entity.setNickTo(nickTo);
        entity.setUnit(unit);
        entity.setNum(num);
        entity.setGift(gift);
        entity.setIcon(icon);
        entity.setTemplate(template);
        entity.setHit(hit);
        entity.setFromUid(fromUid);
        entity.setToUid(toUid);
        entity.setToUids(toUids);
        entity.setAnimationResUrl(animationResUrl);
        entity.setCount(count);
        return entity;
    }


    /**
     * Rebuilds a message from received JSON bytes. Each key is applied only when present, so an
     * absent key keeps its null or zero default. optInt and optLong give 0 when a value is not
     * numeric.
     */
    public RoomGiftMessage(byte[] data) {
        String jsonStr = new String(data, StandardCharsets.UTF_8);

        try {
            JSONObject jsonObject = new JSONObject(jsonStr);

            if (jsonObject.has("nickFrom")) {
                setNickFrom(jsonObject.optString("nickFrom"));
            }
            if (jsonObject.has("nickTo")) {
                setNickTo(jsonObject.optString("nickTo"));
            }
            if (jsonObject.has("unit")) {
                setUnit(jsonObject.optString("unit"));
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
            if (jsonObject.has("template")) {
                setTemplate(jsonObject.optString("template"));
            }
            if (jsonObject.has("hit")) {
                setHit(jsonObject.optInt("hit"));
            }
            if (jsonObject.has("user")) {
                // getJSONObject throws when "user" is not an object, and the catch below then ends
                // parsing, so fromUid, toUid and every later key stay unset.
                setUserInfo(this.parseJsonToUserInfo(jsonObject.getJSONObject("user")));
            }
            if (jsonObject.has("fromUid")) {
                setFromUid(jsonObject.optLong("fromUid"));
            }
            if (jsonObject.has("toUid")) {
                setToUid(jsonObject.optLong("toUid"));
            }
            if (jsonObject.has("toUids")) {
                setToUids(jsonObject.optString("toUids"));
            }
            if (jsonObject.has("animationResUrl")) {
                setAnimationResUrl(jsonObject.optString("animationResUrl"));
            }
            if (jsonObject.has("count")) {
                setCount(jsonObject.optInt("count"));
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
            jsonObject.put("unit", getUnit());
            jsonObject.put("num", getNum());
            jsonObject.put("gift", getGift());
            jsonObject.put("icon", getIcon());
            jsonObject.put("template", getTemplate());
            jsonObject.put("hit", getHit());
            jsonObject.put("fromUid", getFromUid());
            jsonObject.put("toUid", getToUid());
            jsonObject.put("toUids", getToUids());
            jsonObject.put("animationResUrl", getAnimationResUrl());
            jsonObject.put("count", getCount());
            // The user object is added only when the base class can build one, so a message
            // without a sender profile has no "user" key.
            if (getJSONUserInfo() != null) {
                jsonObject.putOpt("user", getJSONUserInfo());
            }
        } catch (JSONException e) {
            RLog.e("RoomGiftMessage", "JSONException " + e.getMessage());
        }

        // These UTF-8 bytes are exactly what the byte-array constructor reads back.
        return jsonObject.toString().getBytes(StandardCharsets.UTF_8);
    }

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
        ParcelUtils.writeToParcel(dest, getUnit());
        ParcelUtils.writeToParcel(dest, getNum());
        ParcelUtils.writeToParcel(dest, getHit());
        ParcelUtils.writeToParcel(dest, getTemplate());
        ParcelUtils.writeToParcel(dest, getFromUid());
        ParcelUtils.writeToParcel(dest, getToUid());
        ParcelUtils.writeToParcel(dest, getToUids());
        ParcelUtils.writeToParcel(dest, getAnimationResUrl());
        ParcelUtils.writeToParcel(dest, getCount());
        // Written last to match the final UserInfo read in the Parcel constructor.
        ParcelUtils.writeToParcel(dest, getUserInfo());
    }

    /**
     * Lets Android recreate messages by passing the Parcel to the Parcel constructor; newArray
     * only allocates empty slots.
     */
    public static final Parcelable.Creator<RoomGiftMessage> CREATOR = new Parcelable.Creator<RoomGiftMessage>() {

        @Override
        public RoomGiftMessage createFromParcel(Parcel source) {
            return new RoomGiftMessage(source);
        }

        @Override
        public RoomGiftMessage[] newArray(int size) {
            return new RoomGiftMessage[size];
        }

    };

    /**
     * Reads values in exactly the order writeToParcel wrote them: five strings, num and hit,
     * template, the two ids, toUids, the animation URL, count and finally UserInfo.
     */
    public RoomGiftMessage(Parcel in) {
        setNickFrom(ParcelUtils.readFromParcel(in));
        setNickTo(ParcelUtils.readFromParcel(in));
        setGift(ParcelUtils.readFromParcel(in));
        setIcon(ParcelUtils.readFromParcel(in));
        setUnit(ParcelUtils.readFromParcel(in));
        setNum(ParcelUtils.readIntFromParcel(in));
        setHit(ParcelUtils.readIntFromParcel(in));
        setTemplate(ParcelUtils.readFromParcel(in));
        setFromUid(ParcelUtils.readLongFromParcel(in));
        setToUid(ParcelUtils.readLongFromParcel(in));
        setToUids(ParcelUtils.readFromParcel(in));
        setAnimationResUrl(ParcelUtils.readFromParcel(in));
        setCount(ParcelUtils.readIntFromParcel(in));
        setUserInfo(ParcelUtils.readFromParcel(in, UserInfo.class));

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

    /**
     * Replaces $D in the template when the item provider builds the chat line.
     */
    public String getUnit() {
        return unit;
    }

    public void setUnit(String unit) {
        this.unit = unit;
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

    /**
     * The item provider reads this first; it decides whether any text is shown.
     */
    public String getTemplate() {
        return template;
    }

    public void setTemplate(String template) {
        this.template = template;
    }

    /**
     * Values of 1 or less add no suffix in the chat line.
     */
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

    public String getToUids() {
        return toUids;
    }

    public void setToUids(String toUids) {
        this.toUids = toUids;
    }

    public String getAnimationResUrl() {
        return animationResUrl;
    }

    public void setAnimationResUrl(String animationResUrl) {
        this.animationResUrl = animationResUrl;
    }

    public int getCount() {
        return count;
    }

    public void setCount(int count) {
        this.count = count;
    }

    @Override
    public String toString() {
        // Leaves out the inherited user info; encode does not use this text, so it serves only as
        // readable output.
        return "RoomGiftMessage{" +
                "nickFrom='" + nickFrom + '\'' +
                ", nickTo='" + nickTo + '\'' +
                ", num=" + num +
                ", gift='" + gift + '\'' +
                ", icon='" + icon + '\'' +
                ", hit=" + hit +
                ", fromUid=" + fromUid +
                ", toUid=" + toUid +
                ", toUids='" + toUids + '\'' +
                ", animationResUrl='" + animationResUrl + '\'' +
                ", count=" + count +
                ", unit='" + unit + '\'' +
                ", template='" + template + '\'' +
                '}';
    }
}
