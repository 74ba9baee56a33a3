/*
 * Shows a toast for the result of setting the room theme, picking the message by outcome and by
 * whether themeId is zero.
 */
package com.talrevo.mm.core.room

import android.util.Log
import com.alibaba.fastjson.JSONObject
import com.talrevo.mm.remote.RestRequestCallback
import com.talrevo.mm.util.CommonToast
import java.io.IOException

/**
 * themeId 0 selects the close theme messages, and any other value selects the set theme ones.
 */
class VoiceRoomCoreSetRoomThemeIdClosure(private val themeId: Int) : RestRequestCallback {

    override fun onFailure(e: IOException?) {
        Log.e("VoiceRoomCore", "setRoomThemeId error", e)
        if (themeId != 0) {
            CommonToast.show("服务器异常，设置主题失败")
        } else {
            CommonToast.show("服务器异常，关闭主题失败")
        }
    }

    override fun onSuccess(responseBody: JSONObject?) {
        Log.d("VoiceRoomCore", "setRoomThemeId result = ${responseBody?.toJSONString()}")
        // A null body or a code other than 200 counts as failure and gets the same message as a
        // network error.
        if (responseBody?.getIntValue("code") != 200) {
            if (themeId != 0) {
                CommonToast.show("服务器异常，设置主题失败")
            } else {
                CommonToast.show("服务器异常，关闭主题失败")
            }
        } else {
            if (themeId != 0) {
                CommonToast.show("设置主题成功")
            } else {
                CommonToast.show("关闭主题成功")
            }
        }
    }
}
