/*
 * Carries one user uid as a mutable Long, and two instances are equal when their uids match.
 */
package com.talrevo.mm.core.room.event

data class VoiceRoomUserKickOffEvent(
    var userUid: Long
)
