/*
 * Handles the reply to a current PK info request: on success it stores the parsed roomPk object in
 * the shared VoiceRoomCore.currentPkInfo and announces it on the EventBus.
 */
package com.talrevo.mm.core.room

import com.alibaba.fastjson.JSONObject
import com.talrevo.mm.core.room.bean.VoiceRoomPkInfo
import com.talrevo.mm.core.room.event.VoiceRoomPkInfoUpdateEvent
import com.talrevo.mm.remote.RestRequestCallback
import com.orhanobut.logger.Logger
import java.io.IOException
import org.greenrobot.eventbus.EventBus

class VoiceRoomCoreGetCurrentPkInfoClosure : RestRequestCallback {

    /**
     * Failure only logs, so currentPkInfo keeps its previous value and no update event is posted.
     */
    override fun onFailure(e: IOException?) {
        Logger.e("getCurrentPkInfo onFailure", e)
    }

    override fun onSuccess(responseBody: JSONObject?) {
        Logger.json(responseBody?.toJSONString())
        if (responseBody != null && responseBody.getIntValue("code") == 200) {
            VoiceRoomCore.currentPkInfo =
                responseBody.getJSONObject("data")
                    .getObject("roomPk", VoiceRoomPkInfo::class.java)
            EventBus.getDefault().post(VoiceRoomPkInfoUpdateEvent(VoiceRoomCore.currentPkInfo))
        }
    }

}
