package com.talrevo.mm.core.room.event

/**
 * describe：房间PK结束通知
 */
data class VoiceRoomPkStopEvent(var groupAScore: Int, var groupBScore: Int)
