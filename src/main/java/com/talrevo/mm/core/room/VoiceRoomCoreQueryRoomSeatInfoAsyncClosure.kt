/*
 * Handles the room seat info query by posting a QueryRoomSeatInfoResultEvent. Success gives code
 * 200 with a VoiceRoomSeatInfo. A network failure, a null body, or a parsed response that is not
 * 200 or has no data gives code 500 with a fixed message and null. On success the owner, the seat
 * rights map and the guest list are parsed through VoiceRoomCore, and the result is cached before
 * it is posted.
 */
package com.talrevo.mm.core.room

import com.alibaba.fastjson.JSONObject
import com.talrevo.mm.event.Event
import com.talrevo.mm.core.room.bean.VoiceRoomSeatInfo
import com.talrevo.mm.remote.BasicHttpResponseUtils
import com.talrevo.mm.remote.RestRequestCallback
import com.orhanobut.logger.Logger
import org.greenrobot.eventbus.EventBus
import java.io.IOException

class VoiceRoomCoreQueryRoomSeatInfoAsyncClosure : RestRequestCallback {

    override fun onFailure(e: IOException?) {
        Logger.e("queryRoomSeatInfo error.", e)
        EventBus.getDefault().post(
            Event.QueryRoomSeatInfoResultEvent(500, "服务器错误", null)
        )
    }

    override fun onSuccess(responseBody: JSONObject?) {
        if (responseBody == null) {
            EventBus.getDefault().post(Event.QueryRoomSeatInfoResultEvent(500, "服务器错误", null))
            return
        }

        Logger.json(responseBody.toJSONString())
        val response = BasicHttpResponseUtils.parseHttpResponse(responseBody)
        if (response.code == 200 && response.data != null) {
            val infoNode = response.data!!.getJSONObject("info")
            // 麦位主信息
            val voiceRoomUserInfo = VoiceRoomCore.parseUserInfo(infoNode.getJSONObject("seat_ow"))
            // 麦位权限
            val seatRightMap = VoiceRoomCore.parseSeatRightMap(response.data!!.getJSONObject("seatRightsMap"))
            // 麦位占坑用户
            val guestList = VoiceRoomCore.parseGuestList(infoNode.getJSONArray("seat_guest"), seatRightMap)

            // The rights map is parsed before the guest list because the guest list parse takes
            // it. Null guests are filtered out, and a null guest list stays null.
            val roomSeatInfo = VoiceRoomSeatInfo(voiceRoomUserInfo, guestList?.filterNotNull()?.toMutableList(), seatRightMap)
            // The cache is set before posting, so subscribers that read
            // VoiceRoomCore.cacheRoomSeatInfo see the new value.
            VoiceRoomCore.cacheRoomSeatInfo = roomSeatInfo
            EventBus.getDefault().post(Event.QueryRoomSeatInfoResultEvent(200, "", roomSeatInfo))
        } else {
            EventBus.getDefault().post(Event.QueryRoomSeatInfoResultEvent(500, "服务器错误", null))
        }
    }
}
