/*
 * Callback for leaving the chat room that only logs the outcome, including the error code and
 * message; it triggers no retry and changes no state.
 */
package com.talrevo.mm.core.room

import com.orhanobut.logger.Logger
import io.rong.imlib.RongIMClient

class VoiceRoomCoreLeaveRoomClosure : RongIMClient.OperationCallback() {
    override fun onSuccess() {
        // 退出聊天室成功
        Logger.i("quitChatRoomSuccess")
    }

    override fun onError(errorCode: RongIMClient.ErrorCode?) {
        // 退出融云聊天室失败
        Logger.e("quitChatRoomError: code=${errorCode?.value}, message=${errorCode?.message}")
    }
}
