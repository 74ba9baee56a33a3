/*
 * Handles the room info reply: on success it stores the chat lock time and the parsed room on the
 * outer VoiceRoomCore instance, starts a countdown for the lock, and posts a
 * QueryRoomInfoResultEvent with code 200 and the room. Every failure, whether a network error, a
 * null body or a non-200 or empty result, posts code 500 with no room.
 */
package com.talrevo.mm.core.room

import android.util.Log
import com.alibaba.fastjson.JSONObject
import com.talrevo.mm.core.room.bean.VoiceRoomInfo
import com.talrevo.mm.event.Event
import com.talrevo.mm.remote.BasicHttpResponseUtils
import com.talrevo.mm.remote.RestRequestCallback
import com.talrevo.mm.widgt.CountDownTimer
import com.orhanobut.logger.Logger
import java.io.IOException
import org.greenrobot.eventbus.EventBus

class VoiceRoomCoreQueryRoomInfoAsyncClosure(private val outer: VoiceRoomCore) : RestRequestCallback {

    override fun onFailure(e: IOException?) {
        Log.e("VoiceRoomCore", "getRoomInfo error.", e)
        EventBus.getDefault().post(Event.QueryRoomInfoResultEvent(500, "服务器错误", null))
    }

    override fun onSuccess(responseBody: JSONObject?) {
        Logger.json(responseBody?.toJSONString())
        if (responseBody != null) {
            val result = BasicHttpResponseUtils.parseHttpResponse(responseBody)
            if (result.code == 200 && result.data != null) {
                outer.chatLockTimeInSeconds = result.data!!.getIntValue("chatLockTimeInSeconds")

                // A positive lock time replaces any running timer so only one countdown changes
                // chatLockTimeInSeconds; e.g. 30 seconds gives a 30000 ms timer ticking every 1000
                // ms, each tick lowering the value and finish forcing it to 0.
                if (outer.chatLockTimeInSeconds > 0) {
                    VoiceRoomCore.chatLockTimeCountDownTimer?.cancel()
                    VoiceRoomCore.chatLockTimeCountDownTimer =
                        object : CountDownTimer(
                            1000L * outer.chatLockTimeInSeconds,
                            1000L
                        ) {
                            override fun onTick(tick: Long) {
                                --outer.chatLockTimeInSeconds
                            }

                            override fun onFinish() {
                                outer.chatLockTimeInSeconds = 0
                            }
                        }
                    VoiceRoomCore.chatLockTimeCountDownTimer?.start()
                }

                // The room is cached before the event goes out, so listeners reading cacheRoomInfo
                // see the new value.
                val room = result.data!!.getObject("room", VoiceRoomInfo::class.java)
                outer.cacheRoomInfo = room
                EventBus.getDefault().post(Event.QueryRoomInfoResultEvent(200, "", room))
            } else {
                EventBus.getDefault().post(Event.QueryRoomInfoResultEvent(500, "服务器错误", null))
            }
        } else {
            EventBus.getDefault().post(Event.QueryRoomInfoResultEvent(500, "服务器错误", null))
        }
    }
}
