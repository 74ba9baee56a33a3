package com.talrevo.mm.core.room.event

import com.talrevo.mm.voiceroom.bean.ChannelMessage

/**
 * 接收到语音房频道消息后的event
 *
 */
data class ReceiveVoiceRoomChannelMsgEvent(
    var message: ChannelMessage
)
