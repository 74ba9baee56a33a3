package com.talrevo.mm.core.room.event

import com.talrevo.mm.core.room.bean.VoiceRoomMicExpressionInfo

/**
 * describe：麦位表情列表更新通知
 */
data class VoiceRoomMicExpressionListEvent(var micExpressionList: List<VoiceRoomMicExpressionInfo>)
