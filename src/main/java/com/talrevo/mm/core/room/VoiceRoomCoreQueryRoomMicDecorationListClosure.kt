/*
 * Handles the response to a mic decoration list query for one decoration group. On a 200 code it
 * converts each entry of data.ads into a VoiceRoomMicDecDetailInfo, stores the list in
 * VoiceRoomCore.micDecorationListCache under the group id given at construction, and then posts
 * the list on EventBus. Failures are only logged.
 */
package com.talrevo.mm.core.room

import com.alibaba.fastjson.JSONObject
import com.talrevo.mm.core.room.bean.VoiceRoomMicDecDetailInfo
import com.talrevo.mm.core.room.event.VoiceRoomMicDecorationListEvent
import com.talrevo.mm.remote.RestRequestCallback
import com.orhanobut.logger.Logger
import org.greenrobot.eventbus.EventBus
import java.io.IOException

/**
 * micDecGroupId is the cache key, so each instance serves the request for one group.
 */
class VoiceRoomCoreQueryRoomMicDecorationListClosure(private val micDecGroupId: Int) : RestRequestCallback {

    override fun onFailure(e: IOException?) {
        Logger.e(e, "queryRoomMicDecorationList error")
    }

    override fun onSuccess(responseBody: JSONObject?) {
        Logger.json(responseBody?.toJSONString())
        if (responseBody?.getIntValue("code") == 200) {
            val dataNodeJson = responseBody.getJSONObject("data")!!
            val adsNodeJson = dataNodeJson.getJSONArray("ads")!!

            val list: ArrayList<VoiceRoomMicDecDetailInfo> = ArrayList<VoiceRoomMicDecDetailInfo>()
            val num: Int = adsNodeJson.size
            for (i in 0 until num) {
                val decDetailInfo = adsNodeJson.getObject(i, VoiceRoomMicDecDetailInfo::class.java)
                list.add(decDetailInfo)
            }
            VoiceRoomCore.micDecorationListCache.append(micDecGroupId, list)
            EventBus.getDefault().post(VoiceRoomMicDecorationListEvent(list))
        }
    }
}
