// Small stand-in for RongCloud IM (not the library), written from the project's calls.
package io.rong.push.notification;

import android.net.Uri;
import android.os.Parcel;
import android.os.Parcelable;

import io.rong.push.RongPushClient;

/** A pushed notification: which conversation, who sent it, and the text to show. */
public class PushNotificationMessage implements Parcelable {
    /**
     * This stub carries only these five fields; the SDK's PushNotificationMessage also has others,
     * such as the target id and push id, which a receiver built on this stub cannot read.
     */
    private final RongPushClient.ConversationType conversationType;
    private final String senderId;
    private final String senderName;
    private final Uri senderPortrait;
    private final String pushContent;

    public PushNotificationMessage(RongPushClient.ConversationType conversationType, String senderId,
                                   String senderName, Uri senderPortrait, String pushContent) {
        this.conversationType = conversationType;
        this.senderId = senderId;
        this.senderName = senderName;
        this.senderPortrait = senderPortrait;
        this.pushContent = pushContent;
    }

    protected PushNotificationMessage(Parcel in) {
        String type = in.readString();
        conversationType = type == null ? null : RongPushClient.ConversationType.valueOf(type);
        senderId = in.readString();
        senderName = in.readString();
        String portrait = in.readString();
        senderPortrait = portrait == null ? null : Uri.parse(portrait);
        pushContent = in.readString();
    }

    public RongPushClient.ConversationType getConversationType() {
        return conversationType;
    }

    public String getSenderId() {
        return senderId;
    }

    public String getSenderName() {
        return senderName;
    }

    public Uri getSenderPortrait() {
        return senderPortrait;
    }

    public String getPushContent() {
        return pushContent;
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(conversationType == null ? null : conversationType.name());
        dest.writeString(senderId);
        dest.writeString(senderName);
        dest.writeString(senderPortrait == null ? null : senderPortrait.toString());
        dest.writeString(pushContent);
    }

    public static final Creator<PushNotificationMessage> CREATOR = new Creator<PushNotificationMessage>() {
        @Override
        public PushNotificationMessage createFromParcel(Parcel source) {
            return new PushNotificationMessage(source);
        }

        @Override
        public PushNotificationMessage[] newArray(int size) {
            return new PushNotificationMessage[size];
        }
    };

    @Override
    public String toString() {
        return "PushNotificationMessage{conversationType=" + conversationType + ", senderId=" + senderId
                + ", senderName=" + senderName + ", senderPortrait=" + senderPortrait
                + ", pushContent=" + pushContent + "}";
    }
}
