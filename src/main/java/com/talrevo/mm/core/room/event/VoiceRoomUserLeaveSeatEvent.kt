/*
 * Pairs a seat index with a uid; both are mutable and both take part in equals and copy.
 */
package com.talrevo.mm.core.room.event

data class VoiceRoomUserLeaveSeatEvent (
    var index: Int,
    var uid: Long
)
