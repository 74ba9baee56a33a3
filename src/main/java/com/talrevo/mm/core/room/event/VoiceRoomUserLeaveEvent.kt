/*
 * Holds a single user uid, with the same shape as the kick-off event, so data class equality
 * compares only that Long.
 */
package com.talrevo.mm.core.room.event

data class VoiceRoomUserLeaveEvent(
    var userUid: Long
)
