/*
 * Carries an invitation to rate an order as a chat message type: the order id, a price, a cover
 * image URL, a text and, optionally, the sender's user info kept by the MessageContent base. JSON
 * encoding includes the string fields and the user info only when they are present, and the byte[]
 * constructor restores only the keys it finds. The Parcel form writes all five values
 * unconditionally, in the order that the Parcel constructor reads them back through CREATOR. New
 * instances come from obtain(), which leaves the user info unset.
 */
package com.talrevo.mm.message;

import android.os.Parcel;
import android.text.TextUtils;

import io.rong.common.ParcelUtils;
import io.rong.common.RLog;
import io.rong.imlib.MessageTag;
import io.rong.imlib.model.MessageContent;
import io.rong.imlib.model.UserInfo;

import java.nio.charset.StandardCharsets;

import org.json.JSONException;
import org.json.JSONObject;

@MessageTag(value = "VA:EvaluateRemind", flag = 3)
public class EvaluateRemindMessage extends MessageContent {
    private long orderId;//订单Id
    private double cost;//价格
    private String avatar;//封面
    private String msg;//描述

    /**
     * orderId and cost are always written. An empty or null avatar or msg is left out entirely, so
     * a decoded copy has null there instead of an empty string.
     */
    @Override
    public byte[] encode() {
        JSONObject jsonObj = new JSONObject();
        try {
            jsonObj.put("orderId", getOrderId());
            jsonObj.put("cost", getCost());
            if (!TextUtils.isEmpty(getAvatar())) {
                jsonObj.putOpt("avatar", getAvatar());
            }
            if (!TextUtils.isEmpty(getMsg())) {
                jsonObj.putOpt("msg", getMsg());
            }
            if (getJSONUserInfo() != null) {
                jsonObj.putOpt("user", getJSONUserInfo());
            }
        } catch (JSONException e) {
            RLog.e("VAEvaluateRemindMessage", "JSONException " + e.getMessage());
        }

        return jsonObj.toString().getBytes(StandardCharsets.UTF_8);
    }

    /**
     * Protected, so outside code builds instances through obtain() or one of the decoding
     * constructors.
     */
    protected EvaluateRemindMessage() {
    }

    /**
     * Sets only the four own fields. Attaching user info is left to the base class setter.
     */
    public static EvaluateRemindMessage obtain(long orderId, double cost, String avatar, String msg) {
        EvaluateRemindMessage model = new EvaluateRemindMessage();
        model.setOrderId(orderId);
        model.setCost(cost);
        model.setAvatar(avatar);
        model.setMsg(msg);
        return model;
    }

    /**
     * Restores only the keys that are present. If "user" exists but is not a JSON object,
     * getJSONObject throws. That failure is logged, and the fields set before it stay in place.
     */
    public EvaluateRemindMessage(byte[] data) {
        String jsonStr = new String(data, StandardCharsets.UTF_8);

        try {
            JSONObject jsonObj = new JSONObject(jsonStr);
            if (jsonObj.has("orderId"))
                setOrderId(jsonObj.optLong("orderId"));
            if (jsonObj.has("cost"))
                setCost(jsonObj.optDouble("cost"));
            if (jsonObj.has("avatar"))
                setAvatar(jsonObj.optString("avatar"));
            if (jsonObj.has("msg"))
                setMsg(jsonObj.optString("msg"));

            if (jsonObj.has("user")) {
                setUserInfo(this.parseJsonToUserInfo(jsonObj.getJSONObject("user")));
            }
        } catch (JSONException e) {
            RLog.e("InformationNotificationMessage", "JSONException " + e.getMessage());
        }

    }

    @Override
    public int describeContents() {
        return 0;
    }

    /**
     * User info is written last, after the two strings. The Parcel constructor below relies on
     * this exact sequence.
     */
    @Override
    public void writeToParcel(Parcel dest, int flags) {
        ParcelUtils.writeToParcel(dest, getOrderId());
        ParcelUtils.writeToParcel(dest, getCost());
        ParcelUtils.writeToParcel(dest, getAvatar());
        ParcelUtils.writeToParcel(dest, getMsg());
        ParcelUtils.writeToParcel(dest, getUserInfo());
    }

    /**
     * Reads orderId, cost, avatar, msg and then the UserInfo, mirroring writeToParcel.
     */
    public EvaluateRemindMessage(Parcel in) {
        setOrderId(ParcelUtils.readLongFromParcel(in));
        setCost(ParcelUtils.readDoubleFromParcel(in));
        setAvatar(ParcelUtils.readFromParcel(in));
        setMsg(ParcelUtils.readFromParcel(in));
        setUserInfo(ParcelUtils.readFromParcel(in, UserInfo.class));
    }


    public static final Creator<EvaluateRemindMessage> CREATOR = new Creator<EvaluateRemindMessage>() {

        @Override
        public EvaluateRemindMessage createFromParcel(Parcel source) {
            return new EvaluateRemindMessage(source);
        }

        @Override
        public EvaluateRemindMessage[] newArray(int size) {
            return new EvaluateRemindMessage[size];
        }
    };

    public long getOrderId() {
        return orderId;
    }

    public void setOrderId(long orderId) {
        this.orderId = orderId;
    }

    public double getCost() {
        return cost;
    }

    public void setCost(double cost) {
        this.cost = cost;
    }

    public String getAvatar() {
        return avatar;
    }

    public void setAvatar(String avatar) {
        this.avatar = avatar;
    }

    public String getMsg() {
        return msg;
    }

    public void setMsg(String msg) {
        this.msg = msg;
    }
}
