/*
 * Event carrying the uid that an apply action came from.
 */
package com.talrevo.mm.core.room.event

data class ApplayEvent (
    val fromUid: Long,
)
