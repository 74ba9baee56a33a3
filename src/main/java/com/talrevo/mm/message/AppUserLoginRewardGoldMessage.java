/*
 * Carries a login reward notice holding two ints, the number of consecutive login days and the
 * number of reward coins, as a chat message type. It has two wire forms that must stay in step.
 * encode() writes a UTF-8 JSON object with the keys dayCount and freeCoin, and the byte[]
 * constructor reads that object back. writeToParcel writes the two ints in a fixed order, and the
 * Parcel constructor, reached through CREATOR, reads them in that same order.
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
 * 用户登录奖励通知
 */
@MessageTag(value = "VA:userLoginRewardGold")
public class AppUserLoginRewardGoldMessage extends MessageContent {
    private int dayCount;//已连续登录天数
    private int freeCoin;//奖励金币数


    public AppUserLoginRewardGoldMessage() {

    }

    /**
     * Decodes the UTF-8 JSON made by encode(). A missing key leaves its field at 0, and a
     * non-numeric value also becomes 0 through optInt. Malformed JSON is only logged, so the
     * message is still built with both fields at 0 instead of failing.
     */
    public AppUserLoginRewardGoldMessage(byte[] data) {

        String jsonStr = new String(data, StandardCharsets.UTF_8);
        try {
            JSONObject jsonObj = new JSONObject(jsonStr);
            if (jsonObj.has("dayCount"))
                setDayCount(jsonObj.optInt("dayCount"));
            if (jsonObj.has("freeCoin"))
                setFreeCoin(jsonObj.optInt("freeCoin"));
        } catch (JSONException e) {
            RLog.e("InformationNotificationMessage", "JSONException " + e.getMessage());
        }
    }


    /**
     * Reads dayCount and then freeCoin, the order writeToParcel uses. Swapping either side would
     * silently swap the two values.
     */
    public AppUserLoginRewardGoldMessage(Parcel in) {
        setDayCount(ParcelUtils.readIntFromParcel(in));
        setFreeCoin(ParcelUtils.readIntFromParcel(in));


    }

    @Override
    public byte[] encode() {

        JSONObject jsonObj = new JSONObject();

        try {

            jsonObj.put("dayCount", getDayCount());
            jsonObj.put("freeCoin", getFreeCoin());

        } catch (JSONException e) {
            RLog.e("UserLevelEnumDtoMessage", "JSONException " + e.getMessage());
        }


        // With 3 days and 50 coins the payload is {"dayCount":3,"freeCoin":50}.
        return jsonObj.toString().getBytes(StandardCharsets.UTF_8);
    }

    public static final Creator<AppUserLoginRewardGoldMessage> CREATOR = new Creator<AppUserLoginRewardGoldMessage>() {
        @Override
        public AppUserLoginRewardGoldMessage createFromParcel(Parcel source) {
            return new AppUserLoginRewardGoldMessage(source);
        }

        @Override
        public AppUserLoginRewardGoldMessage[] newArray(int size) {
            return new AppUserLoginRewardGoldMessage[size];
        }
    };

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        ParcelUtils.writeToParcel(dest, getDayCount());
        ParcelUtils.writeToParcel(dest, getFreeCoin());
    }

    public int getDayCount() {
        return dayCount;
    }

    public void setDayCount(int dayCount) {
        this.dayCount = dayCount;
    }

    public int getFreeCoin() {
        return freeCoin;
    }

    public void setFreeCoin(int freeCoin) {
        this.freeCoin = freeCoin;
    }
}
