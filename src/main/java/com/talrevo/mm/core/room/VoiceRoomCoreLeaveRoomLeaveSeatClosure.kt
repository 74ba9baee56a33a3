/*
 * Handles the leave-seat request by logging only. A body with code 200 logs success; any other
 * code, or a null body, logs the desc field; a network failure logs the IOException.
 */
package com.talrevo.mm.core.room

import android.util.Log
import com.alibaba.fastjson.JSONObject
import com.talrevo.mm.remote.RestRequestCallback
import java.io.IOException

class VoiceRoomCoreLeaveRoomLeaveSeatClosure : RestRequestCallback {
    override fun onFailure(e: IOException?) {
        Log.e("VoiceRoomCore", "leaveSeat onFailure", e)
    }

    override fun onSuccess(responseBody: JSONObject?) {
        val code = responseBody?.getIntValue("code")
        if (code != null && code == 200) {
            Log.i("VoiceRoomCore", "leaveSeat success")
        } else {
            Log.e("VoiceRoomCore", "leaveSeat onFailure, msg=${responseBody?.getString("desc")}")
        }
    }
}
