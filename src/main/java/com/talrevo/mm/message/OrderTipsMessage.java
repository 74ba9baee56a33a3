/*
 * Carries a single line of text, plus optional user info, as a Rong IM message content tagged
 * VA:OrderTips and flagged to be persisted. The text travels as UTF-8 JSON through encode and the
 * byte-array constructor. Within the process it travels through writeToParcel, the Parcel
 * constructor and CREATOR.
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

/**
 * 订单提示消息（会话中居中显示的一行提示文字）
 */
@MessageTag(value = "VA:OrderTips", flag = MessageTag.ISPERSISTED)
public class OrderTipsMessage extends MessageContent {
    private String message;//提示文字

    @Override
    public byte[] encode() {
        JSONObject jsonObj = new JSONObject();
        try {
            // An empty or null text leaves the key out; for example, the text "Paid" with no user
            // info encodes to {"message":"Paid"}.
            if (!TextUtils.isEmpty(getMessage())) {
                jsonObj.put("message", getMessage());
            }
            if (getJSONUserInfo() != null)
                jsonObj.putOpt("user", this.getJSONUserInfo());
        } catch (JSONException e) {
            // Whatever the object holds so far is still encoded after an exception.
            RLog.e("OrderTipsMessage", "JSONException " + e.getMessage());
        }

        return jsonObj.toString().getBytes(StandardCharsets.UTF_8);
    }

    /**
     * Used by obtain, which sets the text after construction.
     */
    protected OrderTipsMessage() {
    }

    public static OrderTipsMessage obtain(String message) {
        OrderTipsMessage msg = new OrderTipsMessage();
        msg.setMessage(message);
        return msg;
    }

    public OrderTipsMessage(byte[] data) {

        // A null array throws NullPointerException here, before the try.
        String jsonStr = new String(data, StandardCharsets.UTF_8);

        try {
            JSONObject jsonObj = new JSONObject(jsonStr);

            // A missing key leaves its field null; invalid JSON is logged and leaves both fields
            // unset.
            if (jsonObj.has("message"))
                setMessage(jsonObj.optString("message"));
            if (jsonObj.has("user")) {
                setUserInfo(this.parseJsonToUserInfo(jsonObj.getJSONObject("user")));
            }
        } catch (JSONException e) {
            RLog.e("OrderTipsMessage", "JSONException " + e.getMessage());
        }
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        // The write order, text then user info, must match the reads in the Parcel constructor.
        ParcelUtils.writeToParcel(dest, getMessage());
        ParcelUtils.writeToParcel(dest, getUserInfo());
    }

    public OrderTipsMessage(Parcel in) {
        setMessage(ParcelUtils.readFromParcel(in));
        setUserInfo(ParcelUtils.readFromParcel(in, UserInfo.class));
    }

    /**
     * Android rebuilds parcelled messages through this creator.
     */
    public static final Creator<OrderTipsMessage> CREATOR = new Creator<OrderTipsMessage>() {

        @Override
        public OrderTipsMessage createFromParcel(Parcel source) {
            return new OrderTipsMessage(source);
        }

        @Override
        public OrderTipsMessage[] newArray(int size) {
            return new OrderTipsMessage[size];
        }
    };

    public String getMessage() {
        return message;
    }

    public void setMessage(String message) {
        this.message = message;
    }
}
