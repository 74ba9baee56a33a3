/*
 * Event carrying the new voice room chat lock state as one flag.
 */
package com.talrevo.mm.core.room.event

data class VoiceRoomChatLockStateChangeEvent(
    var lock: Boolean
)
