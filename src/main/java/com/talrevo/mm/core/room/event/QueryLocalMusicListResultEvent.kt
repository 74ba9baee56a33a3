/*
 * Event carrying the local music list result, which is null by default.
 */
package com.talrevo.mm.core.room.event

import com.talrevo.mm.core.room.bean.VoiceRoomBgMusicInfo

data class QueryLocalMusicListResultEvent(var musicList: List<VoiceRoomBgMusicInfo>? = null)
