package com.talrevo.mm.core.room.event

import com.talrevo.mm.core.room.bean.VoiceRoomMicDecDetailInfo

/**
 * describe：麦位装饰列表更新通知
 */
data class VoiceRoomMicDecorationListEvent(var micDecorationList: List<VoiceRoomMicDecDetailInfo>)
