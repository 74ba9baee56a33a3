/*
 * Carries an order status update as a chat message type, made of an order id string, an optional
 * Integer status and optional user info from the MessageContent base. encode() writes each of
 * these to UTF-8 JSON only when it is set, and the byte[] constructor restores only the keys
 * present. writeToParcel and the Parcel constructor write and read the same three values
 * positionally. Instances come from obtain() or the public String constructor, and both set only
 * the order id.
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
 * 订单状态消息
 *
 */
@MessageTag(value = "VA:OrderStatus", flag = 16)
public class OrderStatusTipsMessage extends MessageContent {
    private String orderId;//订单Id
    /**
     * An Integer and not an int, so "no status" (null) is kept apart from status 0 and is left out
     * of the JSON.
     */
    private Integer status; //订单状态

    /**
     * An empty or null orderId, a null status and missing user info are each omitted. For example,
     * obtain("A1") encodes to {"orderId":"A1"}.
     */
    @Override
    public byte[] encode() {
        JSONObject jsonObj = new JSONObject();
        try {
            if (!TextUtils.isEmpty(getOrderId())) {
                jsonObj.put("orderId",getOrderId());
            }
            if (getStatus() != null) {
                jsonObj.put("status",getStatus());
            }

            if (getJSONUserInfo() != null)
                jsonObj.putOpt("user", this.getJSONUserInfo());
        } catch (JSONException e) {
            RLog.e("VAInformationNotificationMessage", "JSONException " + e.getMessage());
        }

        return jsonObj.toString().getBytes(StandardCharsets.UTF_8);
    }

    protected OrderStatusTipsMessage() {
    }

    /**
     * The status stays null until setStatus is called, so encode() sends no status key for such a
     * message.
     */
    public static OrderStatusTipsMessage obtain(String orderId) {
        OrderStatusTipsMessage msg = new OrderStatusTipsMessage();
        msg.setOrderId(orderId);
        return msg;
    }

    /**
     * The keys are independent, so a payload with only "status" leaves orderId null. If "user" is
     * present but not a JSON object, getJSONObject throws, and the exception is logged after the
     * earlier fields are already set.
     */
    public OrderStatusTipsMessage(byte[] data) {

        String jsonStr = new String(data, StandardCharsets.UTF_8);

        try {
            JSONObject jsonObj = new JSONObject(jsonStr);

            if (jsonObj.has("orderId"))
                setOrderId(jsonObj.optString("orderId"));
            if (jsonObj.has("status"))
                setStatus(jsonObj.optInt("status"));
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
     * Writes orderId, status and user info in this order, which the Parcel constructor reads back
     * one to one.
     */
    @Override
    public void writeToParcel(Parcel dest, int flags) {
        ParcelUtils.writeToParcel(dest, getOrderId());
        ParcelUtils.writeToParcel(dest, getStatus());
        ParcelUtils.writeToParcel(dest, getUserInfo());
    }

    public OrderStatusTipsMessage(Parcel in) {
        setOrderId(ParcelUtils.readFromParcel(in));
        // The status is read back as an int and boxed, so it comes out as an Integer after a
        // Parcel round trip.
        setStatus(ParcelUtils.readIntFromParcel(in));
        setUserInfo(ParcelUtils.readFromParcel(in, UserInfo.class));
    }


    public static final Creator<OrderStatusTipsMessage> CREATOR = new Creator<OrderStatusTipsMessage>() {

        @Override
        public OrderStatusTipsMessage createFromParcel(Parcel source) {
            return new OrderStatusTipsMessage(source);
        }

        @Override
        public OrderStatusTipsMessage[] newArray(int size) {
            return new OrderStatusTipsMessage[size];
        }
    };

    /**
     * Has the same effect as obtain(orderId), but is public.
     */
    public OrderStatusTipsMessage(String orderId) {
        this.orderId = orderId;
    }

    public String getOrderId() {
        return orderId;
    }

    public void setOrderId(String orderId) {
        this.orderId = orderId;
    }

    public Integer getStatus() {
        return status;
    }

    public void setStatus(Integer status) {
        this.status = status;
    }
}
