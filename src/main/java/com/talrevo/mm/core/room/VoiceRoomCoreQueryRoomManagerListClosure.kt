/*
 * Refreshes the shared VoiceRoomCore.roomManagerList from the data.roleList array and then posts
 * it in a VoiceRoomManagerListUpdateEvent, so listeners receive the list on every success or
 * failure path.
 */
package com.talrevo.mm.core.room

import com.alibaba.fastjson.JSONObject
import com.talrevo.mm.core.event.VoiceRoomManagerListUpdateEvent
import com.talrevo.mm.core.room.bean.VoiceRoomManagerInfo
import com.talrevo.mm.remote.RestRequestCallback
import com.orhanobut.logger.Logger
import java.io.IOException
import org.greenrobot.eventbus.EventBus

class VoiceRoomCoreQueryRoomManagerListClosure : RestRequestCallback {

    /**
     * A failed request posts the list unchanged.
     */
    override fun onFailure(e: IOException?) {
        Logger.e("queryRoomManagerList onFailure", e)
        EventBus.getDefault()
            .post(VoiceRoomManagerListUpdateEvent(VoiceRoomCore.roomManagerList))
    }

    override fun onSuccess(responseBody: JSONObject?) {
        Logger.json(responseBody?.toJSONString())
        if (responseBody != null && responseBody.getIntValue("code") == 200) {
            val jsonManagerList = responseBody.getJSONObject("data")?.getJSONArray("roleList")
            if (jsonManagerList != null) {
                val managerList = ArrayList<VoiceRoomManagerInfo>()
                for (idx in 0 until jsonManagerList.size) {
                    val managerInfo = jsonManagerList.getObject(idx, VoiceRoomManagerInfo::class.java)
                    managerList.add(managerInfo)
                }
                // Clearing and refilling keeps the same list object that earlier event receivers
                // hold; a missing roleList or a non-200 code leaves its contents as they were.
                VoiceRoomCore.roomManagerList.clear()
                VoiceRoomCore.roomManagerList.addAll(managerList)
            }
        }

        EventBus.getDefault().post(VoiceRoomManagerListUpdateEvent(VoiceRoomCore.roomManagerList))
    }

}
