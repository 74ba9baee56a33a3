package com.talrevo.mm.core.room.event

import com.talrevo.mm.core.room.bean.VoiceRoomMicExpressionInfo

/**
 * describe：麦位表情广播通知
 */
data class VoiceRoomMicExpressionBroEvent(
    var micExpressionInfo: VoiceRoomMicExpressionInfo,
    var index: Int
)
