/*
 * Reports the result of a seat mic mute or unmute request as a toast, with the wording chosen by
 * the mute flag.
 */
package com.talrevo.mm.core.room

import com.alibaba.fastjson.JSONObject
import com.talrevo.mm.remote.RestRequestCallback
import com.talrevo.mm.util.CommonToast
import com.orhanobut.logger.Logger
import java.io.IOException

class VoiceRoomCoreMuteSeatMicClosure(private val mute: Boolean) : RestRequestCallback {

    override fun onFailure(e: IOException?) {
        Logger.e(e, "muteSeatMic onFailure")
        CommonToast.show(if (mute) "静麦失败" else "开麦失败")
    }

    override fun onSuccess(responseBody: JSONObject?) {
        Logger.json(responseBody?.toJSONString())
        // A null body or any code other than 200 shows the server's desc text.
        if (responseBody != null && responseBody.getIntValue("code") == 200) {
            CommonToast.show(if (mute) "静麦成功" else "开麦成功")
        } else {
            CommonToast.show(responseBody?.getString("desc"))
        }
    }

}
