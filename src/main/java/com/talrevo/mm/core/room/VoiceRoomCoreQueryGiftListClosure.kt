/*
 * Turns the gift list reply into two lists, regular gifts from data.gifts and a second list from
 * data.freeGifts, caches them in VoiceRoomCore while a room is joined, and ends each path by
 * posting a VoiceRoomGiftListUpdateEvent. Listeners tell success from failure by the event code:
 * 200 with both lists, or -500 with nulls.
 */
package com.talrevo.mm.core.room

import android.util.Log
import com.alibaba.fastjson.JSONArray
import com.alibaba.fastjson.JSONObject
import com.talrevo.mm.core.room.bean.VoiceRoomGiftInfo
import com.talrevo.mm.core.room.event.VoiceRoomGiftListUpdateEvent
import com.talrevo.mm.remote.RestRequestCallback
import java.io.IOException
import org.greenrobot.eventbus.EventBus

class VoiceRoomCoreQueryGiftListClosure : RestRequestCallback {
    override fun onFailure(e: IOException?) {
        Log.e("VoiceRoomCore", "queryGiftList onFailure", e)
        EventBus.getDefault().post(VoiceRoomGiftListUpdateEvent(-500, null, null))
    }

    override fun onSuccess(responseBody: JSONObject?) {
        if (responseBody != null && responseBody.getIntValue("code") == 200) {
            // A missing data object or array leaves the matching variable null, which yields an
            // empty list rather than an error.
            var giftInfos: JSONArray?
            var luckGiftInfos: JSONArray?
            responseBody.getJSONObject("data")?.getJSONArray("gifts").also { giftInfos = it }
            responseBody.getJSONObject("data")?.getJSONArray("freeGifts")
                .also { luckGiftInfos = it }
            val giftInfoList = ArrayList<VoiceRoomGiftInfo>()
            val luckGiftInfoList = ArrayList<VoiceRoomGiftInfo>()
            giftInfos?.let {
                for (i in 0 until it.size) {
                    // Each element is parsed on its own so one bad entry is logged and skipped;
                    // for example, three gifts where the second fails give a list of two.
                    try {
                        giftInfoList.add(
                            it.getObject(
                                i,
                                VoiceRoomGiftInfo::class.java
                            )
                        )
                    } catch (e: Exception) {
                        Log.e("VoiceRoomCore", "parse giftInfo error.", e)
                    }
                }
            }
            luckGiftInfos?.let {
                for (i in 0 until it.size) {
                    try {
                        luckGiftInfoList.add(
                            it.getObject(
                                i,
                                VoiceRoomGiftInfo::class.java
                            )
                        )
                    } catch (e: Exception) {
                        Log.e("VoiceRoomCore", "parse giftInfo error.", e)
                    }
                }
            }
            // The cache is only written while a room is joined; the event is posted either way.
            if (VoiceRoomCore.isJoinRoom()) {
                VoiceRoomCore.cacheGiftList = Pair(giftInfoList, luckGiftInfoList)
            }
            EventBus.getDefault()
                .post(VoiceRoomGiftListUpdateEvent(200, giftInfoList, luckGiftInfoList))
        } else {
            Log.e("VoiceRoomCore", "queryGiftList onFailure")
            EventBus.getDefault().post(VoiceRoomGiftListUpdateEvent(-500, null, null))
        }
    }

}
