/*
 * Reads data.count from the online user query and posts it as a VoiceRoomOnlineCountEvent;
 * failures are only logged.
 */
package com.talrevo.mm.core.room

import android.util.Log
import com.alibaba.fastjson.JSONObject
import com.talrevo.mm.core.room.event.VoiceRoomOnlineCountEvent
import com.talrevo.mm.remote.RestRequestCallback
import org.greenrobot.eventbus.EventBus
import java.io.IOException

class VoiceRoomCoreQueryRoomOnlineUserNumClosure : RestRequestCallback {

    override fun onFailure(e: IOException?) {
        Log.e("VoiceRoomCore", "queryRoomOnlineUserNum error.", e)
    }

    override fun onSuccess(responseBody: JSONObject?) {
        val dataNodeJson = responseBody?.getJSONObject("data")
        val count = dataNodeJson?.getIntValue("count")
        // count is null only when the body or the data node is null. fastjson's getIntValue yields
        // 0 for a missing count, and that 0 is still posted.
        if (count != null) {
            EventBus.getDefault().post(VoiceRoomOnlineCountEvent(count))
        }
    }
}
