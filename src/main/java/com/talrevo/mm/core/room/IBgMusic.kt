/*
 * Declares the background music contract for a voice room. It covers the play mode and the track
 * now playing, and a locally stored track list with lookup by id, save, download and delete. It
 * also has a remote hot-list query that reports through a ResultCallback, a search, and playback
 * control that can advance to a following track.
 */
package com.talrevo.mm.core.room

import com.talrevo.mm.core.room.bean.MusicPlayMode
import com.talrevo.mm.core.room.bean.VoiceRoomBgMusicInfo
import com.talrevo.mm.remote.ResultCallback

interface IBgMusic {

    fun getMusicPlayMode(): MusicPlayMode

    fun setMusicPlayMode(mode: MusicPlayMode)

    fun getCurrentPlayingMusicInfo(): VoiceRoomBgMusicInfo?

    fun getLocalMusicList(forceUpdate: Boolean): List<VoiceRoomBgMusicInfo>

    fun isInLocalMusicList(musicInfo: VoiceRoomBgMusicInfo): Boolean

    fun getLocalMusicInfo(musicId: Long): VoiceRoomBgMusicInfo?

    fun saveMusic(musicInfo: VoiceRoomBgMusicInfo)

    fun startDownloadMusic(musicInfo: VoiceRoomBgMusicInfo)

    fun deleteMusic(musicInfo: VoiceRoomBgMusicInfo)

    fun queryHotMusicList(keyWord: String, pageNum: Int, callback: ResultCallback<List<VoiceRoomBgMusicInfo>>)

    fun searchBgMusic(content: String)

    fun isMusicPlaying(musicInfo: VoiceRoomBgMusicInfo): Boolean

    fun playMusic(musicInfo: VoiceRoomBgMusicInfo)

    fun playNextMusic(): VoiceRoomBgMusicInfo?

    fun stopPlayMusic()
}
