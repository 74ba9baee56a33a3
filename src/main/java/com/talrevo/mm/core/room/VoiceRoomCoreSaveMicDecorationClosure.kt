/*
 * Reports the result of saving a mic decoration as a toast: a fixed success message on code 200,
 * and otherwise the server's desc field. A network failure shows a fixed error toast.
 */
package com.talrevo.mm.core.room

import com.alibaba.fastjson.JSONObject
import com.talrevo.mm.remote.RestRequestCallback
import com.talrevo.mm.util.CommonToast
import com.orhanobut.logger.Logger
import java.io.IOException

class VoiceRoomCoreSaveMicDecorationClosure : RestRequestCallback {

    override fun onFailure(e: IOException?) {
        Logger.e(e, "setRoomMicDecoration onFailure")
        CommonToast.show("服务器异常，设置麦位装饰失败")
    }

    override fun onSuccess(responseBody: JSONObject?) {
        Logger.json(responseBody?.toJSONString())
        if (responseBody?.getIntValue("code") == 200) {
            CommonToast.show("设置麦位装饰成功")
        } else {
            CommonToast.show(responseBody?.getString("desc"))
        }
    }
}
