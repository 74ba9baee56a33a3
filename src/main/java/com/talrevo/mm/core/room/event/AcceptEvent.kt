/*
 * Event carrying the uid that an accept action came from.
 */
package com.talrevo.mm.core.room.event

data class AcceptEvent(
    val fromUid: Long,
)
