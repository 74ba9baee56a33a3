/*
 * Only logs the seat heartbeat result: the response body as a JSON string through Logger, or the
 * IOException as an error.
 */
package com.talrevo.mm.core.room

import com.alibaba.fastjson.JSONObject
import com.talrevo.mm.remote.RestRequestCallback
import com.orhanobut.logger.Logger
import java.io.IOException

class VoiceRoomCoreSeatHeartbeatClosure : RestRequestCallback {

    override fun onSuccess(responseBody: JSONObject?) {
        Logger.json(responseBody?.toJSONString())
    }

    override fun onFailure(e: IOException?) {
        Logger.e(e, "seatHeartbeat on failure")
    }

}
