/*
 * Stores downloaded background music for each logged-in user and converts between database rows
 * and the in-room music model. Reads go through getAllLocalMusic, which turns each stored row into
 * a ready-to-play music info. Writes go through saveMusic and deleteMusic, which stamp the current
 * login uid onto the row. If the DAO call does not throw, they then post an EventBus notification.
 * Every database error is logged and swallowed rather than rethrown.
 */
package com.talrevo.mm.core.room.db.manager

import android.util.Log

import com.talrevo.mm.app.UserInfoManager
import com.talrevo.mm.core.room.bean.VoiceRoomBgMusicInfo
import com.talrevo.mm.core.room.bean.VoiceRoomBgMusicState
import com.talrevo.mm.core.room.db.LocalMusicDataBase
import com.talrevo.mm.core.room.db.entity.LocalMusicDbInfo
import com.talrevo.mm.core.room.event.LocalMusicDeleteSuccessEvent
import com.talrevo.mm.core.room.event.MusicAddToLocalSuccessEvent
import com.talrevo.mm.util.FP

import org.greenrobot.eventbus.EventBus

/**
 * Holds the database the caller passes in; every method reaches the DAO through it.
 */
class LocalMusicDbManager(private var db: LocalMusicDataBase) {

    companion object {
        const val TAG = "LocalMusicDbManager"
    }

    /**
     * Returns the rows owned by loginUserId in DAO order; a DAO exception and an empty result both
     * give an empty list.
     */
    fun getAllLocalMusic(loginUserId: Long): List<VoiceRoomBgMusicInfo> {
        try {
            val dbList = db.localMusicDao.getAllLocalMusic(loginUserId)
            if (!FP.empty(dbList)) {
                return convertDbList(dbList)
            }
        } catch (e: Exception) {
            Log.e(TAG, "getAllLocalMusic error", e)
        }
        return emptyList()
    }

    private fun convertDbList(dbList: List<LocalMusicDbInfo>): List<VoiceRoomBgMusicInfo> {
        val list = ArrayList<VoiceRoomBgMusicInfo>()

        for (dbInfo: LocalMusicDbInfo in dbList) {
            list.add(convertDbInfo(dbInfo))
        }

        return list
    }

    private fun convertDbInfo(dbInfo: LocalMusicDbInfo): VoiceRoomBgMusicInfo {
        // Every row read back is marked downloaded and ready to play, and the argument after the
        // file path is always an empty string.
        return VoiceRoomBgMusicInfo(
            dbInfo.musicId,
            dbInfo.musicName,
            dbInfo.musicSize,
            dbInfo.musicAuthorName,
            dbInfo.musicUploaderName,
            dbInfo.musicCreateTime,
            dbInfo.musicDownloadTime,
            dbInfo.musicFilePath,
            "",
            VoiceRoomBgMusicState.STATE_DOWNLOADED_READY_TO_PLAY
        )
    }

    /**
     * A null argument is ignored, and the success event is posted only if the insert returns
     * without throwing.
     */
    fun saveMusic(musicInfo: VoiceRoomBgMusicInfo?) {
        if (musicInfo != null) {
            try {
                db.localMusicDao.addLocalMusic(convertMusicInfo(musicInfo))
                EventBus.getDefault().post(MusicAddToLocalSuccessEvent())
            } catch (e: Exception) {
                Log.e(TAG, "saveMusic error", e)
            }
        }
    }

    fun deleteMusic(musicInfo: VoiceRoomBgMusicInfo?) {
        if (musicInfo != null) {
            try {
                db.localMusicDao.deleteMusic(convertMusicInfo(musicInfo))
                EventBus.getDefault().post(LocalMusicDeleteSuccessEvent())
            } catch (e: Exception) {
                Log.e(TAG, "deleteMusic error", e)
            }
        }
    }

    private fun convertMusicInfo(musicInfo: VoiceRoomBgMusicInfo): LocalMusicDbInfo {
        val dbInfo = LocalMusicDbInfo()
        // The owner comes from the current login, not from musicInfo.
        dbInfo.ownerUid = UserInfoManager.getInstance().loginUserId
        dbInfo.musicId = musicInfo.musicId
        dbInfo.musicName = musicInfo.musicName
        dbInfo.musicSize = musicInfo.musicSize
        dbInfo.musicAuthorName = musicInfo.musicAuthorName
        dbInfo.musicUploaderName = musicInfo.musicUploaderName
        dbInfo.musicCreateTime = musicInfo.musicCreateTime
        dbInfo.musicDownloadTime = musicInfo.musicDownloadTime
        dbInfo.musicFilePath = musicInfo.musicFilePath
        return dbInfo
    }
}
