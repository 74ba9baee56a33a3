/*
 * Event carrying the currently playing music, which may be null.
 */
package com.talrevo.mm.core.room.event

import com.talrevo.mm.core.room.bean.VoiceRoomBgMusicInfo

class CurrentPlayingMusicChangeEvent(var currentPlayingMusic: VoiceRoomBgMusicInfo?)
