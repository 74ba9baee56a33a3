/*
 * Runnable that makes one more attempt to join the current chat room, counting attempts in
 * VoiceRoomCore.joinChatRoomRetryCount.
 */
package com.talrevo.mm.core.room

import com.orhanobut.logger.Logger
import io.rong.imkit.RongIM
import io.rong.imlib.RongIMClient

internal object VoiceRoomCoreJoinChatRoomRetryClosure : Runnable {
    override fun run() {
        // The counter rises before each attempt and is only reset to 0 on success; an error hands
        // control back to VoiceRoomCore.retryJoinChatRoom.
        ++VoiceRoomCore.joinChatRoomRetryCount
        RongIM.getInstance().joinChatRoom(
            VoiceRoomCore.currentRoomId,
            -1,
            object : RongIMClient.OperationCallback() {
                override fun onSuccess() {
                    // 加入聊天室成功
                    Logger.i("joinChatRoomSuccess")
                    VoiceRoomCore.joinChatRoomRetryCount = 0
                }

                override fun onError(errorCode: RongIMClient.ErrorCode?) {
                    // 加入融云聊天室失败
                    Logger.e("joinChatRoomError: code=${errorCode?.value}, message=${errorCode?.message}")
                    VoiceRoomCore.retryJoinChatRoom()
                }
            }
        )
    }

}
