// Small stand-in for RongCloud IM (not the library), written from the project's calls.
package io.rong.imlib.model;

import android.net.Uri;
import android.os.Parcelable;
import android.text.TextUtils;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Base of every message body. A subclass carries a {@link io.rong.imlib.MessageTag}, turns itself into
 * bytes with {@link #encode()} and is rebuilt from those bytes by its public (byte[]) constructor; it is
 * also Parcelable (the inherited {@code Creator} is Parcelable.Creator).
 * The sender's user info travels inside the body as the JSON object "user" {id, name, portrait}.
 */
public abstract class MessageContent implements Parcelable {
    private UserInfo userInfo;

    protected MessageContent() {
    }

    public abstract byte[] encode();

    public UserInfo getUserInfo() {
        return userInfo;
    }

    public void setUserInfo(UserInfo userInfo) {
        this.userInfo = userInfo;
    }

    /** The attached user info as JSON, or null when there is none. */
    public JSONObject getJSONUserInfo() {
        if (userInfo == null || userInfo.getUserId() == null) {
            return null;
        }
        JSONObject json = new JSONObject();
        try {
            json.put("id", userInfo.getUserId());
            if (!TextUtils.isEmpty(userInfo.getName())) {
                json.put("name", userInfo.getName());
            }
            if (userInfo.getPortraitUri() != null) {
                json.put("portrait", userInfo.getPortraitUri().toString());
            }
        } catch (JSONException e) {
            return null;
        }
        return json;
    }

    /**
     * Reads the JSON written by {@link #getJSONUserInfo()}; null when it names no user. As with the
     * SDK, a user's portrait is never null: without one it is the empty Uri.
     */
    public UserInfo parseJsonToUserInfo(JSONObject json) {
        if (json == null) {
            return null;
        }
        String id = json.optString("id", null);
        if (TextUtils.isEmpty(id)) {
            return null;
        }
        return new UserInfo(id, json.optString("name", null), Uri.parse(json.optString("portrait")));
    }
}
