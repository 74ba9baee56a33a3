/*
 * Carries seven level fields (top and sub level, name, a percentage, min and max bounds, and an
 * icon) and converts them to and from UTF-8 JSON and an Android Parcel. Unlike the other payload
 * types here, it has no user info and no text rewriting. encode writes every field, and the byte[]
 * constructor reads back whichever keys are present. The Parcel path writes and reads the seven
 * fields in one fixed order, which both sides must keep. Instances come from the public no-arg
 * constructor and are filled through the setters.
 */
package com.talrevo.mm.message;

import android.os.Parcel;

import io.rong.common.ParcelUtils;
import io.rong.common.RLog;
import io.rong.imlib.MessageTag;
import io.rong.imlib.model.MessageContent;

import java.nio.charset.StandardCharsets;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 用戶等級升級
 */
@MessageTag(value = "VA:userLevelUpgrade")
public class UserLevelEnumDtoMessage extends MessageContent {

    public UserLevelEnumDtoMessage() {

    }

    /**
     * Missing keys leave the ints and longs at 0 and the strings null. optInt coerces where it can
     * and falls back to 0 otherwise. For example, {"topLevel":"3"} yields 3, while
     * {"topLevel":"x"} yields 0.
     */
    public UserLevelEnumDtoMessage(byte[] data) {//解析
        String jsonStr = new String(data, StandardCharsets.UTF_8);
        try {
            // Only this constructor call can throw. The opt methods return fallbacks instead of
            // throwing, so on malformed JSON every field keeps its default.
            JSONObject jsonObject = new JSONObject(jsonStr);
            if (jsonObject.has("topLevel")) {
                this.setTopLevel(jsonObject.optInt("topLevel"));
            }
            if (jsonObject.has("subLevel")) {
                this.setSubLevel(jsonObject.optInt("subLevel"));
            }
            if (jsonObject.has("name")) {
                this.setName(jsonObject.optString("name"));
            }
            if (jsonObject.has("beyondPercent")) {
                this.setBeyondPercent(jsonObject.optInt("beyondPercent"));
            }
            if (jsonObject.has("min")) {
                this.setMin(jsonObject.optLong("min"));
            }
            if (jsonObject.has("max")) {
                this.setMax(jsonObject.optLong("max"));
            }
            if (jsonObject.has("icon")) {
                this.setIcon(jsonObject.optString("icon"));
            }
        } catch (JSONException e) {
            RLog.e("InformationNotificationMessage", "JSONException " + e.getMessage());
        }
    }


    /**
     * 大等级
     */
    private int topLevel;

    /**
     * 小等级
     */
    private int subLevel;

    /**
     * 等级名字
     */
    private String name;

    /**
     * 战胜用户百分比
     */
    private int beyondPercent;

    /**
     * 最小值
     */
    private long min;

    /**
     * 最大值
     */
    private long max;

    /**
     * 等级icon 图片
     */
    private String icon;


    /**
     * Reads in the order writeToParcel writes: topLevel, subLevel, name, beyondPercent, min, max,
     * icon. Reordering either side alone shifts every later field.
     */
    public UserLevelEnumDtoMessage(Parcel source) {
        this.setTopLevel(ParcelUtils.readIntFromParcel(source));
        this.setSubLevel(ParcelUtils.readIntFromParcel(source));
        this.setName(ParcelUtils.readFromParcel(source));
        this.setBeyondPercent(ParcelUtils.readIntFromParcel(source));
        this.setMin(ParcelUtils.readLongFromParcel(source));
        this.setMax(ParcelUtils.readLongFromParcel(source));
        this.setIcon(ParcelUtils.readFromParcel(source));
    }

    public @Override
    byte[] encode() {
        JSONObject jsonObject = new JSONObject();
        try {
            // encode puts all seven keys on every call, with 0 for unset numbers. A decoder
            // therefore sees "topLevel":0 rather than a missing key.
            jsonObject.put("topLevel", this.getTopLevel());
            jsonObject.put("subLevel", this.getSubLevel());
            // Android's JSONObject.put removes the key for a null value, so a null name or icon is
            // omitted and decodes back as null.
            jsonObject.put("name", this.getName());
            jsonObject.put("beyondPercent", this.getBeyondPercent());
            jsonObject.put("min", this.getMin());
            jsonObject.put("max", this.getMax());
            jsonObject.put("icon", this.getIcon());
        } catch (JSONException e) {
            RLog.e("UserLevelEnumDtoMessage", "JSONException " + e.getMessage());
        }
        return jsonObject.toString().getBytes(StandardCharsets.UTF_8);
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        ParcelUtils.writeToParcel(dest, this.getTopLevel());
        ParcelUtils.writeToParcel(dest, this.getSubLevel());
        ParcelUtils.writeToParcel(dest, this.getName());
        ParcelUtils.writeToParcel(dest, this.getBeyondPercent());
        ParcelUtils.writeToParcel(dest, this.getMin());
        ParcelUtils.writeToParcel(dest, this.getMax());
        ParcelUtils.writeToParcel(dest, this.getIcon());
    }


    public int getTopLevel() {
        return topLevel;
    }

    public void setTopLevel(int topLevel) {
        this.topLevel = topLevel;
    }

    public int getSubLevel() {
        return subLevel;
    }

    public void setSubLevel(int subLevel) {
        this.subLevel = subLevel;
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public int getBeyondPercent() {
        return beyondPercent;
    }

    public void setBeyondPercent(int beyondPercent) {
        this.beyondPercent = beyondPercent;
    }

    public long getMin() {
        return min;
    }

    public void setMin(long min) {
        this.min = min;
    }

    public long getMax() {
        return max;
    }

    public void setMax(long max) {
        this.max = max;
    }

    public String getIcon() {
        return icon;
    }

    public void setIcon(String icon) {
        this.icon = icon;
    }

    @Override
    public int describeContents() {
        return 0;
    }

    /**
     * Lets Android rebuild instances from a Parcel through the Parcel constructor.
     */
    public static final Creator<UserLevelEnumDtoMessage> CREATOR = new Creator<UserLevelEnumDtoMessage>() {
        @Override
        public UserLevelEnumDtoMessage createFromParcel(Parcel source) {
            return new UserLevelEnumDtoMessage(source);
        }

        @Override
        public UserLevelEnumDtoMessage[] newArray(int size) {
            return new UserLevelEnumDtoMessage[size];
        }
    };
}
