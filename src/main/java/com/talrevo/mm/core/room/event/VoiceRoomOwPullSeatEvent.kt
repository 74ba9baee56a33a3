package com.talrevo.mm.core.room.event

/**
 * describe：房主下麦位通知
 */
data class VoiceRoomOwPullSeatEvent(var uid: Long, var index: Int)
