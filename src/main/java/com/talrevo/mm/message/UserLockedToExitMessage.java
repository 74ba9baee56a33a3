/*
 * Signals an event that carries no data. encode produces an empty payload, the byte[] and Parcel
 * constructors ignore their input, and writeToParcel writes nothing. Since nothing is written, the
 * Parcel constructor reading nothing keeps the Parcel stream aligned. New instances come from
 * obtain, while the other two constructors serve decoding.
 */
package com.talrevo.mm.message;

import android.os.Parcel;

import io.rong.imlib.MessageTag;
import io.rong.imlib.model.MessageContent;

import java.nio.charset.StandardCharsets;

@MessageTag(value = "VA:userLockedToExit")
public class UserLockedToExitMessage extends MessageContent {

    protected UserLockedToExitMessage() {

    }

    public UserLockedToExitMessage(byte[] data) { }


    public UserLockedToExitMessage(Parcel source) { }

    public @Override
    byte[] encode() {
        return "".getBytes(StandardCharsets.UTF_8);
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) { }

    public static final Creator<UserLockedToExitMessage> CREATOR = new Creator<UserLockedToExitMessage>() {
        @Override
        public UserLockedToExitMessage createFromParcel(Parcel source) {
            return new UserLockedToExitMessage(source);
        }

        @Override
        public UserLockedToExitMessage[] newArray(int size) {
            return new UserLockedToExitMessage[size];
        }
    };

    public static UserLockedToExitMessage obtain() {
        return new UserLockedToExitMessage();
    }
}
