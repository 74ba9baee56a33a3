package com.talrevo.mm.core.room.event

/**
 * 语音房离开的事件
 *
 */
class VoiceRoomLeaveEvent
