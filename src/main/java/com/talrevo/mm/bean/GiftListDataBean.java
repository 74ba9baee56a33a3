/*
 * Wraps a list of VoiceRoomGiftRecordInfo entries.
 */
package com.talrevo.mm.bean;

import com.talrevo.mm.bean.room.AbsBean;
import com.talrevo.mm.core.room.bean.VoiceRoomGiftRecordInfo;

import java.util.ArrayList;
import java.util.List;

public class GiftListDataBean extends AbsBean {
    /**
     * Starts as an empty ArrayList, so getGiftList returns a non-null list until setGiftList(null)
     * is called; the setter keeps the caller's list itself, not a copy.
     */
    private List<VoiceRoomGiftRecordInfo> giftList = new ArrayList<>();

    public List<VoiceRoomGiftRecordInfo> getGiftList() {
        return this.giftList;
    }

    public void setGiftList(List<VoiceRoomGiftRecordInfo> giftList) {
        this.giftList = giftList;
    }
}
