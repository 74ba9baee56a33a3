package com.talrevo.mm.bean.room;

import com.talrevo.mm.core.room.bean.VoiceRoomGiftInfo;

/**
 * One gift on a user's gift wall (a catalogue gift, sent along in a Bundle): the gift and how many (count) of it, worth allamount in all, the user got.
 */
public class UserGiftInfoItem extends VoiceRoomGiftInfo {
    private int count;
    private long allamount;

    public int getCount() {
        return count;
    }

    public void setCount(int count) {
        this.count = count;
    }

    public long getAllamount() {
        return allamount;
    }

    public void setAllamount(long allamount) {
        this.allamount = allamount;
    }

}
