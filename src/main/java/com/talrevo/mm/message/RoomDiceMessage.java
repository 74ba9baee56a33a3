/*
 * Carries a dice roll as a custom IM message. It holds a nickname, a dice string that the item
 * provider turns into an image, and a display template whose "$A" marker the provider replaces
 * with the nickname. obtain builds outgoing instances. encode and the byte-array constructor
 * convert to and from UTF-8 JSON with an optional "user" object. writeToParcel and the Parcel
 * constructor copy the same four values in one fixed order.
 */
package com.talrevo.mm.message;

import android.os.Parcel;

import io.rong.common.ParcelUtils;
import io.rong.common.RLog;
import io.rong.imlib.MessageTag;
import io.rong.imlib.model.MessageContent;
import io.rong.imlib.model.UserInfo;

import java.nio.charset.StandardCharsets;

import org.json.JSONException;
import org.json.JSONObject;

@MessageTag(value = "VA:RoomDice", flag = MessageTag.ISCOUNTED | MessageTag.ISPERSISTED)
public class RoomDiceMessage extends MessageContent {
    private String nick;
    private String dice;
    private String template;


    @Override
    public byte[] encode() {
        JSONObject jsonObj = new JSONObject();
        try {
            // A null string makes put drop its key, so the decoder then leaves that field null.
            jsonObj.put("nick", getNick());
            jsonObj.put("dice", getDice());
            jsonObj.put("template", getTemplate());
            if (getJSONUserInfo() != null) {
                jsonObj.putOpt("user", getJSONUserInfo());
            }

        } catch (JSONException e) {
            RLog.e("RoomDiceMessage", "JSONException " + e.getMessage());
        }
        return jsonObj.toString().getBytes(StandardCharsets.UTF_8);
    }


    /**
     * Protected so that instances come from obtain or from the decoding constructors.
     */
    protected RoomDiceMessage() {
    }

    public static RoomDiceMessage obtain(String nick, String dice, String template) {
        RoomDiceMessage message = new RoomDiceMessage();
        message.setNick(nick);
        message.setDice(dice);
        message.setTemplate(template);
        return message;
    }

    /**
     * Absent keys stay null. Malformed JSON is logged and leaves every field null, and a "user"
     * value that is not an object throws after nick, dice and template were already set.
     */
    public RoomDiceMessage(byte[] data) {
        String jsonStr = new String(data, StandardCharsets.UTF_8);
        try {
            JSONObject jsonObj = new JSONObject(jsonStr);
            if (jsonObj.has("nick")) {
                setNick(jsonObj.optString("nick"));
            }
            if (jsonObj.has("dice")) {
                setDice(jsonObj.optString("dice"));
            }

            if (jsonObj.has("template")) {
                setTemplate(jsonObj.optString("template"));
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
        // Written in the same order the Parcel constructor reads: nick, dice, template, then user
        // info.
        ParcelUtils.writeToParcel(dest, getNick());
        ParcelUtils.writeToParcel(dest, getDice());
        ParcelUtils.writeToParcel(dest, getTemplate());
        ParcelUtils.writeToParcel(dest, getUserInfo());
    }

    public RoomDiceMessage(Parcel in) {
        setNick(ParcelUtils.readFromParcel(in));
        setDice(ParcelUtils.readFromParcel(in));
        setTemplate(ParcelUtils.readFromParcel(in));
        setUserInfo(ParcelUtils.readFromParcel(in, UserInfo.class));
    }

    public String getNick() {
        return nick;
    }

    public void setNick(String nick) {
        this.nick = nick;
    }

    public String getDice() {
        return dice;
    }

    public void setDice(String dice) {
        this.dice = dice;
    }

    public String getTemplate() {
        return template;
    }

    public void setTemplate(String template) {
        this.template = template;
    }

    @Override
    public int describeContents() {
        return 0;
    }


    /**
     * Parcelable hook that recreates instances with the Parcel constructor.
     */
    public static final Creator<RoomDiceMessage> CREATOR = new Creator<RoomDiceMessage>() {

        @Override
        public RoomDiceMessage createFromParcel(Parcel source) {
            return new RoomDiceMessage(source);
        }

        @Override
        public RoomDiceMessage[] newArray(int size) {
            return new RoomDiceMessage[size];
        }
    };
}
