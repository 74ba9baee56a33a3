/*
 * Callback for sending a text message to the room channel. On success it rebuilds the sent text as
 * a ChannelMessage and posts ReceiveVoiceRoomChannelMsgEvent, so the sender's own message reaches
 * the channel message subscribers. Errors are only logged, and onAttached does nothing.
 */
package com.talrevo.mm.voiceroom.bottomcomponent

import android.util.Log
import com.talrevo.mm.core.room.event.ReceiveVoiceRoomChannelMsgEvent
import com.talrevo.mm.voiceroom.bean.ChannelMessage
import io.rong.imlib.IRongCallback
import io.rong.imlib.RongIMClient
import io.rong.imlib.model.Message
import io.rong.message.TextMessage
import org.greenrobot.eventbus.EventBus

class VoiceRoomBottomFragmentSendTextToGroupClosure(private val message: Message) : IRongCallback.ISendMessageCallback {
    override fun onSuccess(p0: Message?) {
        p0?.let {
            // Fields come from the message given to the constructor, and p0 only decides whether
            // anything is posted. The content must be a TextMessage whose userInfo has a numeric
            // userId, otherwise the cast or toLong throws.
            val textMessage = message.content as TextMessage
            EventBus.getDefault().post(ReceiveVoiceRoomChannelMsgEvent(ChannelMessage(
                    textMessage.userInfo.userId.toLong(),
                    textMessage.userInfo.name,
                    textMessage.content, textMessage.userInfo.portraitUri.toString(),
                    1, message.receivedTime
            )))
        }
    }

    override fun onError(p0: Message?, p1: RongIMClient.ErrorCode?) {
        // Only logs the failure, so no event is posted for it.
        Log.e("VoiceRoomBottomFragment", "sendMsgError: msg=${p0.toString()}, errorCode=${p1?.value}, errorMsg=${p1?.message}")
    }

    override fun onAttached(p0: Message?) {

    }
}
