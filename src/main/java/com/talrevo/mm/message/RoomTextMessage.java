/*
 * Carries one chat-room text line with the sender's nick and numeric uid, and converts it to and
 * from two forms: UTF-8 JSON bytes through encode and the byte[] constructor, and an Android
 * Parcel through writeToParcel and the Parcel constructor. Before encoding, getEmotion turns
 * "[/uHEX]" markers in msg into real characters. The JSON therefore carries those characters while
 * the msg field on this object keeps its markers. Callers build instances through obtain, because
 * the no-arg constructor is protected.
 */
package com.talrevo.mm.message;

import android.os.Parcel;

import io.rong.common.ParcelUtils;
import io.rong.common.RLog;
import io.rong.imlib.MessageTag;
import io.rong.imlib.model.MessageContent;
import io.rong.imlib.model.UserInfo;

import java.nio.charset.StandardCharsets;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.json.JSONException;
import org.json.JSONObject;

@MessageTag(value = "VA:RoomText", flag = 3)
public class RoomTextMessage extends MessageContent {
    private String nick;
    private String msg;
    private long uid;

    public static final Creator<RoomTextMessage> CREATOR = new Creator<RoomTextMessage>() {
        @Override
        public RoomTextMessage createFromParcel(Parcel source) {
            return new RoomTextMessage(source);
        }

        @Override
        public RoomTextMessage[] newArray(int size) {
            return new RoomTextMessage[size];
        }
    };

    public @Override
    byte[] encode() {
        JSONObject JSONObject = new JSONObject();

        try {
            // Android's JSONObject.put removes the key when the value is null, so a null nick is
            // left out of the JSON rather than written as null.
            JSONObject.put("nick", this.getNick());
            // msg must be non-null here, because getEmotion runs a regex matcher over it directly.
            JSONObject.put("msg", this.getEmotion(this.getMsg()));
            JSONObject.put("uid", this.getUid());
            if (this.getJSONUserInfo() != null) {
                JSONObject.putOpt("user", this.getJSONUserInfo());
            }

        } catch (JSONException e) {
            RLog.e("RoomTextMessage", "JSONException " + e.getMessage());
        }

        return JSONObject.toString().getBytes(StandardCharsets.UTF_8);
    }

    protected RoomTextMessage() {
    }

    public static RoomTextMessage obtain(long uid, String nick, String msg) {
        RoomTextMessage message = new RoomTextMessage();

        message.setNick(nick);
        message.setUid(uid);
        message.setMsg(msg);
        return message;
    }

    /**
     * Each field is set only when its key is present, so a missing key leaves nick and msg null
     * and uid 0. Malformed JSON is logged, and the object keeps those defaults instead of
     * throwing.
     */
    public RoomTextMessage(byte[] data) {
        String jsonStr = new String(data, StandardCharsets.UTF_8);
        try {
            JSONObject jsonObject = new JSONObject(jsonStr);
            if (jsonObject.has("uid")) {
                this.setUid(jsonObject.optLong("uid"));
            }
            if (jsonObject.has("msg")) {
                this.setMsg(jsonObject.optString("msg"));
            }
            if (jsonObject.has("nick")) {
                this.setNick(jsonObject.optString("nick"));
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
        // The write order here must match the Parcel constructor exactly: uid, nick, msg, user
        // info. A mismatch would put one value into another field.
        ParcelUtils.writeToParcel(dest, this.getUid());
        ParcelUtils.writeToParcel(dest, this.getNick());
        ParcelUtils.writeToParcel(dest, this.getMsg());
        ParcelUtils.writeToParcel(dest, this.getUserInfo());
    }

    public RoomTextMessage(Parcel source) {
        this.setUid(ParcelUtils.readLongFromParcel(source));
        this.setNick(ParcelUtils.readFromParcel(source));
        this.setMsg(ParcelUtils.readFromParcel(source));
        this.setUserInfo(ParcelUtils.readFromParcel(source, UserInfo.class));
    }

    // Replaces "[/uXXXX]" markers with the character of that hex code point
    private String getEmotion(String content) {
        // Example: in "hi[/u1F600]" the hex 1F600 parses to 128512, and Character.toChars returns
        // its two-char surrogate pair. A value above 0x10FFFF, or hex too long for an int, is
        // caught and leaves the marker text unchanged. The second case throws
        // NumberFormatException, which is an IllegalArgumentException.
        Pattern p = Pattern.compile("\\[/u([0-9A-Fa-f]+)\\]");
        Matcher m = p.matcher(content);
        StringBuffer sb = new StringBuffer();
        while (m.find()) {
            String rep;
            try {
                rep = String.valueOf(Character.toChars(Integer.parseInt(m.group(1), 16)));
            } catch (IllegalArgumentException e) {
                rep = m.group();
            }
            // quoteReplacement is needed because a decoded character can be '$' or a backslash, as
            // with "[/u24]". appendReplacement would otherwise read that character as a group
            // reference or an escape.
            m.appendReplacement(sb, Matcher.quoteReplacement(rep));
        }
        m.appendTail(sb);
        return sb.toString();
    }

    //setter and getter
    public String getNick() {
        return nick;
    }

    public void setNick(String nick) {
        this.nick = nick;
    }

    public String getMsg() {
        return msg;
    }

    public void setMsg(String msg) {
        this.msg = msg;
    }

    public long getUid() {
        return uid;
    }

    public void setUid(long uid) {
        this.uid = uid;
    }
}
