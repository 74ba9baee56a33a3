/*
 * Callback for joining the chat room: success is only logged, while an error is logged with its
 * code and passed to VoiceRoomCore.retryJoinChatRoom.
 */
package com.talrevo.mm.core.room

import com.orhanobut.logger.Logger
import io.rong.imlib.RongIMClient

@Suppress("DuplicatedCode")
class VoiceRoomCoreJoinRoomClosure : RongIMClient.OperationCallback() {

    override fun onSuccess() {
        // 加入聊天室成功
        Logger.i("joinChatRoomSuccess")
    }

    override fun onError(errorCode: RongIMClient.ErrorCode?) {
        // 加入融云聊天室失败
        Logger.e("joinChatRoomError: code=${errorCode?.value}, message=${errorCode?.message}")
        VoiceRoomCore.retryJoinChatRoom()
    }
}
