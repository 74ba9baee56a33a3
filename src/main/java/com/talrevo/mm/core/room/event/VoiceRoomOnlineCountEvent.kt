package com.talrevo.mm.core.room.event

/**
 * describe：房间在线人数更新通知
 */
data class VoiceRoomOnlineCountEvent(var onlineCount: Int)
