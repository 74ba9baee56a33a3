/*
 * Carries a profile card (nick, price, logo, intro and a numeric uid) and converts it to and from
 * UTF-8 JSON and an Android Parcel. encode omits empty text fields but always writes uid. The
 * byte[] constructor sets only the fields whose keys are present, so an empty string comes back as
 * null after a byte round trip. The Parcel path writes and reads all six values, user info
 * included, in one fixed order. obtain and the public five-argument constructor fill the same five
 * fields, and neither sets user info.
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

@MessageTag(value = "VA:VactorCard", flag = 3)
public class VactorCardMessage extends MessageContent {
    private String nick;
    /**
     * price is kept as text, not a number, and passes unchanged through both the JSON and the
     * Parcel form.
     */
    private String price;
    private String logo;
    private String intro;
    private long uid;

    public static final Creator<VactorCardMessage> CREATOR = new Creator<VactorCardMessage>() {
        @Override
        public VactorCardMessage createFromParcel(Parcel source) {
            return new VactorCardMessage(source);
        }

        @Override
        public VactorCardMessage[] newArray(int size) {
            return new VactorCardMessage[size];
        }
    };

    public @Override
    byte[] encode() {
        JSONObject JSONObject = new JSONObject();

        try {
            // For example, a nick of "" and a null price both omit their keys. The JSON then holds
            // uid plus whichever other fields are set.
            if (!TextUtils.isEmpty(this.getNick())) {
                JSONObject.put("nick", this.getNick());
            }
            if (!TextUtils.isEmpty(this.getPrice())) {
                JSONObject.put("price", this.getPrice());
            }
            if (!TextUtils.isEmpty(this.getLogo())) {
                JSONObject.put("logo", this.getLogo());
            }
            if (!TextUtils.isEmpty(this.getIntro())) {
                JSONObject.put("intro", this.getIntro());
            }
            // uid has no emptiness check, so a uid of 0 is still sent as "uid":0.
            JSONObject.put("uid", this.getUid());

            if (this.getJSONUserInfo() != null) {
                JSONObject.putOpt("user", this.getJSONUserInfo());
            }
        } catch (JSONException e) {
            RLog.e("VAInformationNotificationMessage", "JSONException " + e.getMessage());
        }

        return JSONObject.toString().getBytes(StandardCharsets.UTF_8);
    }

    protected VactorCardMessage() {
    }

    public static VactorCardMessage obtain(String nick, String price, String logo, String intro, long uid) {
        VactorCardMessage notification = new VactorCardMessage();

        notification.setNick(nick);
        notification.setPrice(price);
        notification.setLogo(logo);
        notification.setIntro(intro);
        notification.setUid(uid);
        return notification;
    }

    /**
     * Missing keys leave the strings null and uid 0. Malformed JSON is logged, and the object
     * keeps those defaults instead of throwing.
     */
    public VactorCardMessage(byte[] data) {
        String jsonStr = new String(data, StandardCharsets.UTF_8);
        try {
            JSONObject jsonObject = new JSONObject(jsonStr);

            if (jsonObject.has("nick")) {
                this.setNick(jsonObject.optString("nick"));
            }
            if (jsonObject.has("price")) {
                this.setPrice(jsonObject.optString("price"));
            }
            if (jsonObject.has("logo")) {
                this.setLogo(jsonObject.optString("logo"));
            }
            if (jsonObject.has("intro")) {
                this.setIntro(jsonObject.optString("intro"));
            }
            if (jsonObject.has("uid")) {
                this.setUid(jsonObject.optLong("uid"));
            }
            // getJSONObject throws if "user" is not an object, which jumps to the catch and leaves
            // user info unset. Fields set earlier in this block keep their values.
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
        // The write order must match the Parcel constructor: nick, price, logo, intro, uid, user
        // info.
        ParcelUtils.writeToParcel(dest, this.getNick());
        ParcelUtils.writeToParcel(dest, this.getPrice());
        ParcelUtils.writeToParcel(dest, this.getLogo());
        ParcelUtils.writeToParcel(dest, this.getIntro());
        ParcelUtils.writeToParcel(dest, this.getUid());
        ParcelUtils.writeToParcel(dest, this.getUserInfo());
    }

    public VactorCardMessage(Parcel source) {
        this.setNick(ParcelUtils.readFromParcel(source));
        this.setPrice(ParcelUtils.readFromParcel(source));
        this.setLogo(ParcelUtils.readFromParcel(source));
        this.setIntro(ParcelUtils.readFromParcel(source));
        this.setUid(ParcelUtils.readLongFromParcel(source));
        this.setUserInfo(ParcelUtils.readFromParcel(source, UserInfo.class));
    }

    /**
     * Equivalent to obtain with the same arguments, but usable where a public constructor is
     * needed.
     */
    public VactorCardMessage(String nick, String price, String logo, String intro, long uid) {

        this.setNick(nick);
        this.setPrice(price);
        this.setLogo(logo);
        this.setIntro(intro);
        this.setUid(uid);


    }

    //setter and getter
    public String getNick() {
        return nick;
    }

    public void setNick(String nick) {
        this.nick = nick;
    }

    public String getPrice() {
        return price;
    }

    public void setPrice(String price) {
        this.price = price;
    }

    public String getLogo() {
        return logo;
    }

    public void setLogo(String logo) {
        this.logo = logo;
    }

    public String getIntro() {
        return intro;
    }

    public void setIntro(String intro) {
        this.intro = intro;
    }

    public long getUid() {
        return uid;
    }

    public void setUid(long uid) {
        this.uid = uid;
    }
}
