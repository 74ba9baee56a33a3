/*
 * Handles the reply to removing someone from the room: a failed request shows a fixed toast, a
 * code of 200 shows nothing, and any other reply shows the server's desc.
 */
package com.talrevo.mm.core.room

import com.alibaba.fastjson.JSONObject
import com.talrevo.mm.remote.RestRequestCallback
import com.talrevo.mm.util.CommonToast
import com.orhanobut.logger.Logger
import java.io.IOException

class VoiceRoomCoreOwTakeOffRoomClosure : RestRequestCallback {

    override fun onFailure(e: IOException?) {
        Logger.e("owTakeOffRoom onFailure", e)
        CommonToast.show("踢出房间失败")
    }

    override fun onSuccess(responseBody: JSONObject?) {
        Logger.json(responseBody?.toJSONString())
        if (responseBody != null && responseBody.getIntValue("code") == 200) {
        } else {
            CommonToast.show(responseBody?.getString("desc"))
        }
    }

}
