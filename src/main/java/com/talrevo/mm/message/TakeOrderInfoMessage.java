/*
 * Holds a text content plus an optional extra string and converts them to and from JSON bytes
 * (encode and the byte[] constructor) and a Parcel (writeToParcel and the Parcel constructor).
 * Empty strings are left out of the JSON. After a round trip through bytes, an empty content or
 * extra therefore comes back as null rather than "". Instances are built with obtain or the public
 * String constructor, and extra is set only through setExtra.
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

@MessageTag(value = "VA:TakeOrderInfo", flag = 16)
public class TakeOrderInfoMessage extends MessageContent {
    protected String extra;
    private String content;

    public static final Creator<TakeOrderInfoMessage> CREATOR = new Creator<TakeOrderInfoMessage>() {
        @Override
        public TakeOrderInfoMessage createFromParcel(Parcel source) {
            return new TakeOrderInfoMessage(source);
        }

        @Override
        public TakeOrderInfoMessage[] newArray(int size) {
            return new TakeOrderInfoMessage[size];
        }
    };

    public @Override
    byte[] encode() {
        JSONObject JSONObject = new JSONObject();

        try {
            // TextUtils.isEmpty is true for both null and "", so either value omits the key. For
            // example, content "" with no extra and no user info encodes as {}.
            if (!TextUtils.isEmpty(this.getContent())) {
                JSONObject.put("content", this.getContent());
            }
            if (!TextUtils.isEmpty(this.getExtra())) {
                JSONObject.put("extra", this.getExtra());
            }
            if (this.getJSONUserInfo() != null) {
                JSONObject.putOpt("user", this.getJSONUserInfo());
            }
        } catch (JSONException e) {
            RLog.e("VAInformationNotificationMessage", "JSONException " + e.getMessage());
        }

        return JSONObject.toString().getBytes(StandardCharsets.UTF_8);
    }

    protected TakeOrderInfoMessage() {
    }

    public static TakeOrderInfoMessage obtain(String content) {
        TakeOrderInfoMessage notification = new TakeOrderInfoMessage();

        notification.setContent(content);
        return notification;
    }

    /**
     * Keys missing from the JSON leave their fields null. A parse failure, or a "user" value that
     * is not an object, is logged, and any fields set before that point keep their values.
     */
    public TakeOrderInfoMessage(byte[] data) {
        String jsonStr = new String(data, StandardCharsets.UTF_8);
        try {
            JSONObject jsonObject = new JSONObject(jsonStr);

            if (jsonObject.has("content")) {
                this.setContent(jsonObject.optString("content"));
            }
            if (jsonObject.has("extra")) {
                this.setExtra(jsonObject.optString("extra"));
            }
            if (jsonObject.has("user")) {
                this.setUserInfo(this.parseJsonToUserInfo(jsonObject.getJSONObject("user")));
            }
        } catch (JSONException e) {
            RLog.e("InformationNotificationMessage", "JSONException " + e.getMessage());
        }
    }

    @Override
    public int describeContents() {
        return 0;
    }


    @Override
    public void writeToParcel(Parcel dest, int flags) {
        // The write order must match the Parcel constructor: content, extra, user info. Changing
        // one side alone would hand one field's string to another.
        ParcelUtils.writeToParcel(dest, this.getContent());
        ParcelUtils.writeToParcel(dest, this.getExtra());
        ParcelUtils.writeToParcel(dest, this.getUserInfo());
    }

    public TakeOrderInfoMessage(Parcel source) {
        this.setContent(ParcelUtils.readFromParcel(source));
        this.setExtra(ParcelUtils.readFromParcel(source));
        this.setUserInfo(ParcelUtils.readFromParcel(source, UserInfo.class));
    }

    /**
     * Gives the same result as obtain(content): extra and user info stay null.
     */
    public TakeOrderInfoMessage(String content) {

        this.setContent(content);


    }

    //setter and getter

    public String getContent() {
        return content;
    }

    public void setContent(String content) {
        this.content = content;
    }

    public String getExtra() {
        return extra;
    }

    public void setExtra(String extra) {
        this.extra = extra;
    }


}
