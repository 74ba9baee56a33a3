package com.talrevo.mm.core.room.event

/**
 * describe：房主进房间通知
 */
data class VoiceRoomOwEntryEvent(
    var nick: String,
    var avatar: String,
    var uid: Long,
    var aperture: Int,
    var decoration: String
)
