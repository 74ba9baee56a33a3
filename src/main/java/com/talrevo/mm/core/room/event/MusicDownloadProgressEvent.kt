/*
 * Event carrying a music id together with its download progress value.
 */
package com.talrevo.mm.core.room.event

data class MusicDownloadProgressEvent(var musicId: Long, var progress: Int)
