package com.talrevo.mm.core.room.event

/**
 * describe：房主离开房间通知
 */
class VoiceRoomOwLeaveEvent
