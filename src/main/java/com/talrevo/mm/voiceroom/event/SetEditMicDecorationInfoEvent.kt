package com.talrevo.mm.voiceroom.event

import com.talrevo.mm.core.room.bean.VoiceRoomMicDecDetailInfo

/**
 * 进入编辑模式，并且标记编辑了哪个麦位的框
 * @param seatIndex 被编辑麦位的skIndex
 * @param decorationInfo 麦位框详情
 */
data class SetEditMicDecorationInfoEvent(
    var seatIndex: Int,
    var decorationInfo: VoiceRoomMicDecDetailInfo?
)
