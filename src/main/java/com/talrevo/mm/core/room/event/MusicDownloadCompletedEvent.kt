/*
 * Event carrying the id of a music whose download has completed.
 */
package com.talrevo.mm.core.room.event

data class MusicDownloadCompletedEvent(var musicId: Long)
