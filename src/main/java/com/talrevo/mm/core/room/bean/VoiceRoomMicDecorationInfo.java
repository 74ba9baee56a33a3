/*
 * Links a position index to the decoration detail held in ad.
 */
package com.talrevo.mm.core.room.bean;

import android.support.annotation.Keep;

@Keep
public class VoiceRoomMicDecorationInfo {
    /**
     * 序号
     */
    public int index;
    public VoiceRoomMicDecDetailInfo ad;
    public int id;
}
