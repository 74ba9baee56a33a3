/*
 * Receives the result of a REST request. onSuccess reads the integer code field of a non-null body
 * and branches only on 200, which runs an empty block; onFailure takes no action.
 */
package com.talrevo.mm.voiceroom.seatcomponent

import com.alibaba.fastjson.JSONObject
import com.talrevo.mm.remote.RestRequestCallback
import java.io.IOException

class VoiceRoomSeatFragmentUserTakeSeatClosure : RestRequestCallback {

    override fun onSuccess(responseBody: JSONObject?) {
        if (null != responseBody) {
            when (responseBody.getIntValue("code")) {
                200 -> {
                }
            }
        }
    }

    override fun onFailure(e: IOException?) {
    }
}
