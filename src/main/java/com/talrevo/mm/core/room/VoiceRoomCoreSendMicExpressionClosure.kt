/*
 * Callback for sending a mic expression that only logs the outcome; it posts no event and updates
 * no cache, so callers get no result.
 */
package com.talrevo.mm.core.room

import android.util.Log
import com.alibaba.fastjson.JSONObject
import com.talrevo.mm.remote.RestRequestCallback
import java.io.IOException

class VoiceRoomCoreSendMicExpressionClosure : RestRequestCallback {

    override fun onFailure(e: IOException?) {
        Log.e("VoiceRoomCore", "sendMicExpression error", e)
    }

    override fun onSuccess(responseBody: JSONObject?) {
        Log.d("VoiceRoomCore", "sendMicExpression result=${responseBody?.toJSONString()}")
    }
}
