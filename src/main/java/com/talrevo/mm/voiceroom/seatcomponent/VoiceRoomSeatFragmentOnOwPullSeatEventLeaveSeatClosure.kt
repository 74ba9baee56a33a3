/*
 * Request callback that only logs: a failure goes to Logger.e with an empty message, a successful
 * reply goes to Logger.json as JSON text, and nothing else reacts.
 */
package com.talrevo.mm.voiceroom.seatcomponent

import com.alibaba.fastjson.JSONObject
import com.talrevo.mm.remote.RestRequestCallback
import com.orhanobut.logger.Logger

import java.io.IOException

class VoiceRoomSeatFragmentOnOwPullSeatEventLeaveSeatClosure internal constructor() : RestRequestCallback {
    override fun onFailure(ex: IOException?) {
        Logger.e("", ex)
    }

    override fun onSuccess(responseBody: JSONObject?) {
        Logger.json(responseBody?.toJSONString())
    }
}
