/*
 * Handles the mic expression list response. On a 200 code each data.ads entry becomes a
 * VoiceRoomMicExpressionInfo, and the list replaces VoiceRoomCore.cacheMicExpressionList before it
 * is posted on EventBus. Network failures are only logged.
 */
package com.talrevo.mm.core.room

import android.util.Log
import com.alibaba.fastjson.JSONObject
import com.talrevo.mm.core.room.bean.VoiceRoomMicExpressionInfo
import com.talrevo.mm.core.room.event.VoiceRoomMicExpressionListEvent
import com.talrevo.mm.remote.RestRequestCallback
import org.greenrobot.eventbus.EventBus
import java.io.IOException

class VoiceRoomCoreQueryRoomMicExpressionListClosure : RestRequestCallback {

    override fun onFailure(e: IOException?) {
        Log.e("VoiceRoomCore", "queryRoomMicExpressionList error", e)
    }

    override fun onSuccess(responseBody: JSONObject?) {
        Log.d("VoiceRoomCore", "queryRoomMicExpressionList result = ${responseBody?.toJSONString()}")
        // A null body makes the left side null, so it never equals 200, and then nothing is cached
        // or posted.
        if (responseBody?.getIntValue("code") == 200) {
            val dataNodeJson = responseBody.getJSONObject("data")!!
            val adsNodeJson = dataNodeJson.getJSONArray("ads")!!

            val list: ArrayList<VoiceRoomMicExpressionInfo> = ArrayList<VoiceRoomMicExpressionInfo>()
            val num: Int = adsNodeJson.size
            for (i in 0 until num) {
                // Each entry is converted in its own try block, so a bad entry is logged and
                // dropped; with five ads of which one is bad, four are cached.
                try {
                    val micExpressionInfo = adsNodeJson.getObject(i, VoiceRoomMicExpressionInfo::class.java)
                    list.add(micExpressionInfo)
                } catch (e: Exception) {
                    Log.e("VoiceRoomCore", "paresMicExpression error", e)
                }
            }
            VoiceRoomCore.cacheMicExpressionList = list
            EventBus.getDefault().post(VoiceRoomMicExpressionListEvent(list))
        }
    }
}
