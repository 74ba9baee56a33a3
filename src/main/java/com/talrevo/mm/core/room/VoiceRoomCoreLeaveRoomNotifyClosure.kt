/*
 * Once the leave notification request finishes, whether it succeeded or failed, rejoins the room
 * through VoiceRoomCore.joinRoom with the roomId and uid given at construction. The join is
 * skipped when FP.empty(roomId) is true, and the response itself is only logged.
 */
package com.talrevo.mm.core.room

import android.util.Log
import com.alibaba.fastjson.JSONObject
import com.talrevo.mm.remote.RestRequestCallback
import com.talrevo.mm.util.FP
import java.io.IOException

class VoiceRoomCoreLeaveRoomNotifyClosure(private val roomId: String?, private val uid: Long?)
    : RestRequestCallback {
    override fun onFailure(e: IOException?) {
        Log.e("VoiceRoomCore", "sendLeaveVoiceRoomNotify onFailure", e)
        if (!FP.empty(roomId)) {
            VoiceRoomCore.joinRoom(roomId!!, uid)
        }
    }

    override fun onSuccess(responseBody: JSONObject?) {
        // The join runs before the code check, so a non-200 reply still joins the room.
        if (!FP.empty(roomId)) {
            VoiceRoomCore.joinRoom(roomId!!, uid)
        }
        val code = responseBody?.getIntValue("code")
        if (code != null && code == 200) {
            Log.i("VoiceRoomCore", "sendLeaveVoiceRoomNotify success")
        } else {
            Log.e("VoiceRoomCore", "sendLeaveVoiceRoomNotify onFailure, msg=${responseBody?.getString("desc")}")
        }
    }
}
