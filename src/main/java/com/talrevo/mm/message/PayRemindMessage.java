/*
 * Carries a payment reminder for one order as a custom IM message: an order id, a cost, and
 * optional avatar, text and title, plus any user info held by the base class. The static factory
 * builds an outgoing instance. encode turns it into UTF-8 JSON, and the byte-array constructor
 * rebuilds it from received JSON. writeToParcel and the Parcel constructor, reached through
 * CREATOR, copy the same values through an Android Parcel and must keep one shared field order.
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
 * Registers this class under the given type name as a stored, counted message, so payloads
 * carrying that name are decoded by this class on both ends.
 */
@MessageTag(value = "VA:PayRemind", flag = MessageTag.ISCOUNTED | MessageTag.ISPERSISTED)
public class PayRemindMessage extends MessageContent {
    private long orderId;
    private double cost;
    private String avatar;
    private String msg;
    private String title;


    @Override
    public byte[] encode() {
        // Empty or null avatar, msg and title are left out of the JSON, so the decoder leaves
        // those fields null, while orderId and cost are put without any check.
        JSONObject jsonObj = new JSONObject();
        try {
            jsonObj.put("orderId", getOrderId());
            // JSONObject.put throws for a NaN or infinite double; the catch below then only logs,
            // and the returned bytes contain just the orderId key.
            jsonObj.put("cost", getCost());
            if (!TextUtils.isEmpty(getAvatar())) {
                jsonObj.putOpt("avatar", getAvatar());
            }
            if (!TextUtils.isEmpty(getMsg())) {
                jsonObj.putOpt("msg", getMsg());
            }
            if (!TextUtils.isEmpty(getTitle())) {
                jsonObj.putOpt("title", getTitle());
            }
            if (getJSONUserInfo() != null) {
                jsonObj.putOpt("user", getJSONUserInfo());
            }

        } catch (JSONException e) {
            RLog.e("VAPayRemindMessage", "JSONException " + e.getMessage());
        }
        return jsonObj.toString().getBytes(StandardCharsets.UTF_8);
    }


    /**
     * Protected so outside code creates instances through obtain or the two decoding constructors.
     */
    protected PayRemindMessage() {
    }

    public static PayRemindMessage obtain(long orderId, double cost, String avatar, String msg,
            String title) {
        PayRemindMessage vaActorInfoMessage = new PayRemindMessage();
        vaActorInfoMessage.setOrderId(orderId);
        vaActorInfoMessage.setCost(cost);
        vaActorInfoMessage.setAvatar(avatar);
        vaActorInfoMessage.setMsg(msg);
        vaActorInfoMessage.setTitle(title);

        return vaActorInfoMessage;
    }

    /**
     * Only keys present in the JSON are applied, so absent ones keep 0 or null. Malformed bytes
     * are logged and give an instance with every field at its default. A "user" value that is not
     * a JSON object throws only after the earlier fields were already set.
     */
    public PayRemindMessage(byte[] data) {
        String jsonStr = new String(data, StandardCharsets.UTF_8);
        try {
            JSONObject jsonObj = new JSONObject(jsonStr);
            if (jsonObj.has("orderId")) {
                setOrderId(jsonObj.optLong("orderId"));
            }
            if (jsonObj.has("cost")) {
                setCost(jsonObj.optDouble("cost"));
            }
            if (jsonObj.has("avatar")) {
                setAvatar(jsonObj.optString("avatar"));
            }
            if (jsonObj.has("msg")) {
                setMsg(jsonObj.optString("msg"));
            }
            if (jsonObj.has("title")) {
                setTitle(jsonObj.optString("title"));
            }
            if (jsonObj.has("user")) {
                setUserInfo(parseJsonToUserInfo(jsonObj.getJSONObject("user")));
            }
        } catch (JSONException e) {
            RLog.e("InformationNotificationMessage", "JSONException " + e.getMessage());
        }
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        // This is the wire order: the Parcel constructor reads orderId, cost, avatar, msg, title,
        // then user info, so any change has to be made on both sides together.
        ParcelUtils.writeToParcel(dest, getOrderId());
        ParcelUtils.writeToParcel(dest, getCost());
        ParcelUtils.writeToParcel(dest, getAvatar());
        ParcelUtils.writeToParcel(dest, getMsg());
        ParcelUtils.writeToParcel(dest, getTitle());

        ParcelUtils.writeToParcel(dest, getUserInfo());
    }

    public PayRemindMessage(Parcel in) {
        setOrderId(ParcelUtils.readLongFromParcel(in));
        setCost(ParcelUtils.readDoubleFromParcel(in));
        setAvatar(ParcelUtils.readFromParcel(in));
        setMsg(ParcelUtils.readFromParcel(in));
        setTitle(ParcelUtils.readFromParcel(in));

        setUserInfo(ParcelUtils.readFromParcel(in, UserInfo.class));
    }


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

    public String getTitle() {
        return title;
    }

    public void setTitle(String title) {
        this.title = title;
    }

    @Override
    public int describeContents() {
        return 0;
    }

    /**
     * Parcelable entry point that rebuilds each instance through the Parcel constructor.
     */
    public static final Creator<PayRemindMessage> CREATOR = new Creator<PayRemindMessage>() {
        @Override
        public PayRemindMessage createFromParcel(Parcel source) {
            return new PayRemindMessage(source);
        }

        @Override
        public PayRemindMessage[] newArray(int size) {
            return new PayRemindMessage[size];
        }
    };
}
