/*
 * Handles the room theme list response. On a 200 code each data.ads entry becomes a
 * VoiceRoomThemeInfo, then each theme's info JSON string supplies its micDecorationGroupId. The
 * list is cached in VoiceRoomCore.cacheRoomThemeList before it is posted on EventBus. Failures are
 * only logged.
 */
package com.talrevo.mm.core.room

import android.util.Log
import com.alibaba.fastjson.JSON
import com.alibaba.fastjson.JSONObject
import com.talrevo.mm.core.room.bean.VoiceRoomThemeInfo
import com.talrevo.mm.core.room.event.VoiceRoomThemeListEvent
import com.talrevo.mm.remote.RestRequestCallback
import com.talrevo.mm.util.FP
import com.orhanobut.logger.Logger
import org.greenrobot.eventbus.EventBus
import java.io.IOException

class VoiceRoomCoreQueryRoomThemeListClosure : RestRequestCallback {

    override fun onFailure(e: IOException?) {
        Log.e("VoiceRoomCore", "queryRoomThemeList error", e)
    }

    override fun onSuccess(responseBody: JSONObject?) {
        Log.d("VoiceRoomCore", "queryRoomThemeList result = ${responseBody?.toJSONString()}")
        if (responseBody?.getIntValue("code") == 200) {
            val dataNodeJson = responseBody.getJSONObject("data")!!
            val adsNodeJson = dataNodeJson.getJSONArray("ads")!!

            val list: ArrayList<VoiceRoomThemeInfo> = ArrayList<VoiceRoomThemeInfo>()
            val num: Int = adsNodeJson.size
            for (i in 0 until num) {
                // Entries that fail to convert are logged and dropped, so the list can be shorter
                // than ads.
                try {
                    val themeInfo = adsNodeJson.getObject(i, VoiceRoomThemeInfo::class.java)
                    list.add(themeInfo)
                } catch (e: Exception) {
                    Log.e("VoiceRoomCore", "parseTheme error", e)
                }
            }
            // In this second pass, info such as {"groupId":7} sets micDecorationGroupId to 7, and
            // a missing groupId gives 0 through getIntValue. Themes where FP.empty(info) is true
            // are left unchanged, and info that cannot be parsed is logged and skipped.
            list.forEach { themeInfo ->
                if (!FP.empty(themeInfo.info)) {
                    try {
                        val groupId = JSON.parseObject(themeInfo.info).getIntValue("groupId")
                        themeInfo.micDecorationGroupId = groupId
                    } catch (e: Exception) {
                        Logger.e(e, "parse themeInfo error")
                    }
                }
            }
            VoiceRoomCore.cacheRoomThemeList = list
            EventBus.getDefault().post(VoiceRoomThemeListEvent(list))
        }
    }
}
