/*
 * Listens to the file download of one background track and turns the download callbacks into state
 * changes on that track and EventBus events. The warn, pending and paused callbacks only log. On
 * error, the track is put back to the not-downloaded state and a stop-play event is posted. While
 * running, progress posts a whole-number percentage. On completion, the track is marked ready to
 * play and given its file path and download time, then saved through BgMusicCore, and a completed
 * event is posted.
 */
package com.talrevo.mm.core.room

import android.util.Log

import com.talrevo.mm.core.room.bean.VoiceRoomBgMusicInfo
import com.talrevo.mm.core.room.bean.VoiceRoomBgMusicState
import com.talrevo.mm.core.room.event.MusicDownloadCompletedEvent
import com.talrevo.mm.core.room.event.MusicDownloadProgressEvent
import com.talrevo.mm.core.room.event.MusicStopPlayEvent
import com.liulishuo.filedownloader.BaseDownloadTask
import com.liulishuo.filedownloader.FileDownloadListener

import org.greenrobot.eventbus.EventBus

class BgMusicCoreStartDownloadMusicDownloadIdClosure internal constructor(musicInfo: VoiceRoomBgMusicInfo?, filePath: String?) : FileDownloadListener() {
    private val musicInfo = musicInfo
    private val filePath = filePath

    override fun warn(task: BaseDownloadTask?) {
        Log.i("BgMusicCore", "DownloadMusic warn")
    }

    override fun pending(task: BaseDownloadTask?, soFarBytes: Int, totalBytes: Int) {
        Log.i("BgMusicCore", "DownloadMusic pending")
    }

    override fun paused(task: BaseDownloadTask?, soFarBytes: Int, totalBytes: Int) {
        Log.i("BgMusicCore", "DownloadMusic paused")
    }

    override fun error(task: BaseDownloadTask?, e: Throwable?) {
        Log.i("BgMusicCore", "DownloadMusic error")
        // the track is offered for download again: its button redraws from the reset state
        musicInfo!!.musicState = VoiceRoomBgMusicState.STATE_NOT_DOWNLOAD
        EventBus.getDefault().post(MusicStopPlayEvent(musicInfo))
    }

    override fun progress(task: BaseDownloadTask?, soFarBytes: Int, totalBytes: Int) {
        Log.i("BgMusicCore", "DownloadMusic progress: soFarBytes=$soFarBytes, totalBytes=$totalBytes")
        // Events are skipped while the total size is not a positive number, so the percentage
        // never comes from dividing by zero. For example, 250 of 1000 bytes gives 25.0 and is
        // posted as 25.
        if (totalBytes > 0) {
            EventBus.getDefault().post(MusicDownloadProgressEvent(musicInfo!!.musicId, (soFarBytes.toFloat() / totalBytes * 100).toInt()))
        }
    }

    override fun completed(task: BaseDownloadTask?) {
        Log.i("BgMusicCore", "DownloadMusic completed")
        musicInfo!!.musicState = VoiceRoomBgMusicState.STATE_DOWNLOADED_READY_TO_PLAY
        // The target path given at construction is stored on the track only after the file has
        // finished downloading.
        musicInfo.musicFilePath = filePath
        musicInfo.musicDownloadTime = System.currentTimeMillis()
        BgMusicCore.saveMusic(musicInfo)
        EventBus.getDefault().post(MusicDownloadCompletedEvent(musicInfo.musicId))
    }
}
