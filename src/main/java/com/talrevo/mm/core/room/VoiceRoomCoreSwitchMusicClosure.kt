/*
 * Shows a toast for the result of switching room music on or off; isOpen, the requested state,
 * picks between the open and close messages.
 */
package com.talrevo.mm.core.room

import com.alibaba.fastjson.JSONObject
import com.talrevo.mm.remote.RestRequestCallback
import com.talrevo.mm.util.CommonToast
import com.orhanobut.logger.Logger
import java.io.IOException

class VoiceRoomCoreSwitchMusicClosure(private val isOpen: Boolean) : RestRequestCallback {

    override fun onFailure(e: IOException?) {
        Logger.e(e, "switchMusic onFailure")
        CommonToast.show(if (isOpen) "开启音乐失败" else "关闭音乐失败")
    }

    override fun onSuccess(responseBody: JSONObject?) {
        Logger.json(responseBody?.toJSONString())
        if (responseBody?.getIntValue("code") == 200) {
            CommonToast.show(if (isOpen) "已打开，小伙伴能播放音乐啦" else "已关闭，小伙伴无法播放音乐啦，再次点击可打开")
        } else {
            // On a code other than 200 the server's desc is shown, and a null body passes null to
            // the toast.
            CommonToast.show(responseBody?.getString("desc"))
        }
    }
}
