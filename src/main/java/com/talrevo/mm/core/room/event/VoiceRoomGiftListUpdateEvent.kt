package com.talrevo.mm.core.room.event

import com.talrevo.mm.core.room.bean.VoiceRoomGiftInfo

/**
 * 房间礼物列表更新回调
 *
 */
data class VoiceRoomGiftListUpdateEvent(
    var code: Int,
    var giftList: List<VoiceRoomGiftInfo>?,
    var freeGiftList: List<VoiceRoomGiftInfo>?
)
