/*
 * Carries a friend request between two users as a chat message type: a record id, the requesting
 * and requested user ids, an int result, a text remark and a creation time. encode() and the
 * byte[] constructor form one pair that maps these fields to and from a UTF-8 JSON object.
 * writeToParcel and the Parcel constructor form a second pair that writes and reads the fields
 * positionally. In each pair, the keys or the field order must match exactly. The Date is carried
 * as epoch milliseconds in JSON.
 */
package com.talrevo.mm.message;

import android.os.Parcel;

import io.rong.common.ParcelUtils;
import io.rong.common.RLog;
import io.rong.imlib.MessageTag;
import io.rong.imlib.model.MessageContent;

import java.nio.charset.StandardCharsets;
import java.util.Date;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 申请好友消息
 *
 */
@MessageTag(value = "VA:ApplayCmd")
public class ApplayFriendMessage extends MessageContent {
    private long id; //记录主键
    private long fromUid; //请求方
    private long toUid; //被请求方
    private int result; //结果
    private String remark; //留言
    private Date createTime; //发起请求时间

    public ApplayFriendMessage() {
    }

    /**
     * Decodes the JSON made by encode(). Each field is set only when its key is present, so an
     * absent key leaves a long or int at 0 and the remark and time at null. A parse failure is
     * logged and leaves the object with whatever fields were already set.
     */
    public ApplayFriendMessage(byte[] data) {
        String jsonStr = new String(data, StandardCharsets.UTF_8);

        try {
            JSONObject jsonObj = new JSONObject(jsonStr);

            if (jsonObj.has("id")) {
                setId(jsonObj.optLong("id"));
            }
            if (jsonObj.has("fromUid")) {
                setFromUid(jsonObj.optLong("fromUid"));
            }
            if (jsonObj.has("toUid")) {
                setToUid(jsonObj.optLong("toUid"));
            }
            if (jsonObj.has("result")) {
                setResult(jsonObj.optInt("result"));
            }
            if (jsonObj.has("remark")) {
                setRemark(jsonObj.optString("remark"));
            }
            // The time is stored as a millisecond count. For example, 1000 becomes a Date one
            // second after the epoch. A non-numeric value reads as 0 through optLong, which gives
            // the epoch itself.
            if (jsonObj.has("createTime")) {
                setCreateTime(new Date(jsonObj.optLong("createTime")));
            }
        } catch (JSONException e) {
            RLog.e("InformationNotificationMessage", "JSONException " + e.getMessage());
        }
    }

    /**
     * Reads id, fromUid, toUid, result, remark and createTime, in exactly the order writeToParcel
     * writes them. Any reordering on one side only shifts every following value.
     */
    public ApplayFriendMessage(Parcel in) {

        setId(ParcelUtils.readLongFromParcel(in));
        setFromUid(ParcelUtils.readLongFromParcel(in));
        setToUid(ParcelUtils.readLongFromParcel(in));
        setResult(ParcelUtils.readIntFromParcel(in));
        setRemark(ParcelUtils.readFromParcel(in));
        setCreateTime(ParcelUtils.readDateFromParcel(in));
    }

    @Override
    public byte[] encode() {
        JSONObject jsonObj = new JSONObject();
        try {
            jsonObj.put("id", getId());
            jsonObj.put("fromUid", getFromUid());
            jsonObj.put("toUid", getToUid());
            jsonObj.put("result", getResult());
            // In Android's JSONObject, putting a null value removes the key. A null remark
            // therefore leaves no "remark" entry, and decoding keeps the remark null.
            jsonObj.put("remark", getRemark());
            // The time is omitted when unset, so a decoded copy keeps createTime null instead of
            // getting a zero-millisecond Date.
            if (getCreateTime() != null) {
                jsonObj.put("createTime", getCreateTime().getTime());
            }
        } catch (JSONException e) {
            RLog.e("RoomGiftMessage", "JSONException " + e.getMessage());
        }

        return jsonObj.toString().getBytes(StandardCharsets.UTF_8);
    }


    public static final Creator<ApplayFriendMessage> CREATOR = new Creator<ApplayFriendMessage>() {

        @Override
        public ApplayFriendMessage createFromParcel(Parcel source) {
            return new ApplayFriendMessage(source);
        }

        @Override
        public ApplayFriendMessage[] newArray(int size) {
            return new ApplayFriendMessage[size];
        }
    };

    @Override
    public int describeContents() {
        return 0;
    }

    /**
     * The order here defines the Parcel layout that the Parcel constructor reads back.
     */
    @Override
    public void writeToParcel(Parcel dest, int flags) {
        ParcelUtils.writeToParcel(dest, getId());
        ParcelUtils.writeToParcel(dest, getFromUid());
        ParcelUtils.writeToParcel(dest, getToUid());
        ParcelUtils.writeToParcel(dest, getResult());
        ParcelUtils.writeToParcel(dest, getRemark());
        ParcelUtils.writeToParcel(dest, getCreateTime());
    }


    public long getId() {
        return id;
    }

    public void setId(long id) {
        this.id = id;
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

    public int getResult() {
        return result;
    }

    public void setResult(int result) {
        this.result = result;
    }

    public String getRemark() {
        return remark;
    }

    public void setRemark(String remark) {
        this.remark = remark;
    }

    public Date getCreateTime() {
        return createTime;
    }

    public void setCreateTime(Date createTime) {
        this.createTime = createTime;
    }
}
