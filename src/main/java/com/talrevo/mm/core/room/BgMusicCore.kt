/*
 * Manages background music for a voice room as one process-wide singleton. It loads the logged-in
 * user's saved tracks from a Room database on an IO thread and caches them. It fetches a remote
 * hot-music list and marks entries that are already saved or playing, downloads tracks to external
 * storage, and plays them through AgoraChannelCore audio mixing. The cache, the current track, its
 * index and the play mode are shared by all methods. The local list arrives asynchronously via
 * QueryLocalMusicListResultEvent, and each AudioMixingStopEvent advances playback according to the
 * play mode.
 */
package com.talrevo.mm.core.room

import android.annotation.SuppressLint
import android.arch.persistence.room.Room
import android.os.Environment
import android.util.Log
import com.alibaba.fastjson.JSONArray
import com.alibaba.fastjson.JSONObject
import com.talrevo.mm.app.UserInfoManager
import com.talrevo.mm.app.VactorApplication
import com.talrevo.mm.core.agora.channel.AgoraChannelCore
import com.talrevo.mm.core.agora.event.AudioMixingStopEvent
import com.talrevo.mm.core.room.bean.MusicPlayMode
import com.talrevo.mm.core.room.bean.VoiceRoomBgMusicInfo
import com.talrevo.mm.core.room.bean.VoiceRoomBgMusicState
import com.talrevo.mm.core.room.db.LocalMusicDataBase
import com.talrevo.mm.core.room.db.manager.LocalMusicDbManager
import com.talrevo.mm.core.room.event.CurrentPlayingMusicChangeEvent
import com.talrevo.mm.core.room.event.QueryLocalMusicListResultEvent
import com.talrevo.mm.remote.MusicService
import com.talrevo.mm.remote.RestRequestCallback
import com.talrevo.mm.remote.ResultCallback
import com.talrevo.mm.util.FP
import com.talrevo.mm.voiceroom.bgmusiccomponent.LocalMusicUtils
import com.liulishuo.filedownloader.FileDownloader
import io.reactivex.Observable
import io.reactivex.android.schedulers.AndroidSchedulers
import io.reactivex.schedulers.Schedulers
import java.io.IOException
import kotlin.random.Random
import org.greenrobot.eventbus.EventBus
import org.greenrobot.eventbus.Subscribe
import org.greenrobot.eventbus.ThreadMode

/**
 * The Disposables returned by the subscribe calls below are not kept, so the lint warning about
 * ignored results is suppressed for the whole object.
 */
@SuppressLint("CheckResult")
object BgMusicCore:IBgMusic {
    private const val TAG="BgMusicCore"
    /**
     * Runs once on the object's first access, so stop events posted before BgMusicCore is first
     * touched are not received.
     */
    init {
        //订阅混音结束的消息
        EventBus.getDefault().register(this)
    }
    /**
     * Decides how playNextMusic picks a track: CIRCLE repeats, RANDOM picks any cached track,
     * DEFAULT steps through the cache in order.
     */
    private var musicPlayMode:MusicPlayMode = MusicPlayMode.DEFAULT
    /**
     * Null when nothing is playing; playMusic and stopPlayMusic flip the state of the referenced
     * item between PLAYING and READY_TO_PLAY.
     */
    private var currentPlayingMusic:VoiceRoomBgMusicInfo? = null
    /**
     * Stays null until the first loadLocalMusicList succeeds, and is replaced wholesale on each
     * successful reload on the main thread.
     */
    internal var cacheLocalMusicList:List<VoiceRoomBgMusicInfo>? = null
    /**
     * Created lazily by initMusicDataBase the first time an IO task needs the database.
     */
    internal var localBgMusicDbManager:LocalMusicDbManager? = null
    /**
     * Cache position of the last played track; stopPlayMusic does not reset it, so DEFAULT mode
     * resumes after it.
     */
    private var currentPlayMusicIndex = 0

    /**
     * When FP.empty reports no cache, or forceUpdate is set, this starts an async reload and
     * returns an empty list at once. The real list must be taken from
     * QueryLocalMusicListResultEvent.
     */
    override fun getLocalMusicList(forceUpdate: Boolean): List<VoiceRoomBgMusicInfo> {
        val list: List<VoiceRoomBgMusicInfo>
        if (FP.empty(cacheLocalMusicList) || forceUpdate) {
            loadLocalMusicList()
            list = emptyList()
        } else {
            list = cacheLocalMusicList!!
        }
        return list
    }

    /**
     * The query is scoped to the current room id. Each returned entry is mapped to a
     * VoiceRoomBgMusicInfo, then enriched with local file and playback state before the list goes
     * to the callback.
     */
    override fun queryHotMusicList(keyWord: String, pageNum: Int, callback: ResultCallback<List<VoiceRoomBgMusicInfo>>) {
        MusicService.queryHotMusicList(keyWord, VoiceRoomCore.getCurrentRoomId(), pageNum, object : RestRequestCallback {
            override fun onFailure(e: IOException?) {
                callback.onFail(e)
            }

            override fun onSuccess(jsonObject: JSONObject?) {
                // getIntValue yields 0 for a missing code, and a null response yields null, so
                // both end in onFail.
                val integer = jsonObject?.getIntValue("code")
                if (integer == null || integer != 200) {
                    val unknownErrorDesc = jsonObject?.getString("desc")
                    callback.onFail(IllegalStateException(unknownErrorDesc))
                    return
                }
                //获取到数据，解析转出而改版
                var musicList = mutableListOf<VoiceRoomBgMusicInfo>()
                val songsObj = jsonObject?.getJSONObject("data")
                val musicListObj:JSONArray = songsObj?.getJSONArray("musicList")!!
                //解析数据
                for (i in 0 until musicListObj.size) {
                    val musicObj: JSONObject = musicListObj.getJSONObject(i)
                    //转出实体类
                    val musicId: Long = musicObj.getLong("id")
                    val musicName: String = musicObj.getString("title")
                    // The raw byte size is turned into a display string here; the entity keeps
                    // only that string.
                    val musicFileSize: String = LocalMusicUtils.formatSize(musicObj.getLongValue("size"))
                    val musicAuthor: String = musicObj.getString("author")
                    val musicPublishUserObj: JSONObject = musicObj.getJSONObject("user")
                    val musicPublishUserNickName: String = musicPublishUserObj.getString("nick")
                    val musicUploadTime: Long = musicObj.getLongValue("createTime")
                    val musicDownloadUrl = musicObj.getString("url")

                    // Remote entries start with no file path and the NOT_DOWNLOAD state until the
                    // checks below override them.
                    val musicInfo = VoiceRoomBgMusicInfo(musicId,
                            musicName,
                            musicFileSize,
                            musicAuthor,
                            musicPublishUserNickName,
                            musicUploadTime,
                            0L, null, musicDownloadUrl,
                            VoiceRoomBgMusicState.STATE_NOT_DOWNLOAD)
                    //歌曲的状态
                    //如果用户用户本地音乐列表中有此歌曲，音乐文件路径和歌曲状态需要更新下
                    if (BgMusicCore.isInLocalMusicList(musicInfo)) {
                        // isInLocalMusicList matches via contains (equality), but the lookup here
                        // is by musicId, so the path comes from the cached entry with the same id.
                        val localMusicInfo = getLocalMusicInfo(musicInfo.musicId)
                        musicInfo.musicFilePath = localMusicInfo?.musicFilePath
                        musicInfo.musicState = VoiceRoomBgMusicState.STATE_DOWNLOADED_READY_TO_PLAY
                    }
                    //如果当前用用户正在播放此歌曲，音乐状态需要更新下
                    if (isMusicPlaying(musicInfo)) {
                        // Checked after the saved-track check, so a playing track ends as PLAYING
                        // rather than READY_TO_PLAY.
                        musicInfo.musicState = VoiceRoomBgMusicState.STATE_PLAYING
                    }
                    musicList.add(musicInfo)
                }
                callback.onSuccess(musicList)
            }
        })
    }

    override fun saveMusic(musicInfo: VoiceRoomBgMusicInfo) {
        // The work runs on the IO scheduler, and any error is routed to the separate error
        // closure.
        Observable.just(musicInfo).observeOn(Schedulers.io())
                .subscribeOn(Schedulers.io())
                .subscribe(BgMusicCoreSaveMusicClosure, BgMusicCoreSaveMusicErrorClosure)
    }

    override fun searchBgMusic(content: String) {
    }

    /**
     * Runs on IO and creates the database manager first if needed. The cached list is not touched,
     * so a forced reload is needed to drop the track from it.
     */
    override fun deleteMusic(musicInfo: VoiceRoomBgMusicInfo) {
        Observable.just(musicInfo).observeOn(Schedulers.io())
                .subscribeOn(Schedulers.io())
                .subscribe({ bgMusicInfo ->
                    if (localBgMusicDbManager == null) {
                        initMusicDataBase()
                    }
                    localBgMusicDbManager?.deleteMusic(bgMusicInfo)
                }, { e ->
                    Log.e(TAG, "deleteMusic error", e)
                })
    }

    override fun startDownloadMusic(musicInfo: VoiceRoomBgMusicInfo) {
        val application = VactorApplication.getInstance()
        val app = application.applicationContext
        val fileDir = app.getExternalFilesDir(Environment.DIRECTORY_MUSIC)?.absolutePath
        // The external music directory can be unavailable, in which case no download starts.
        if (FP.empty(fileDir)) {
            Log.e(TAG, "startDownloadMusic get fileStorePath error")
            return
        }
        val fileUrl = musicInfo.musicDownloadUrl
        // For a URL ending in /a/song.mp3, fileName is "/song.mp3" with its slash, giving
        // "<dir>/vactor/bgmusic/song.mp3".
        val fileName = fileUrl.substring(fileUrl.lastIndexOf("/"))
        val fileSaveFullPath = "$fileDir/vactor/bgmusic$fileName"
        // The downloader is set up before every download, and progress callbacks are throttled to
        // at least 200 ms apart.
        FileDownloader.setup(app)
        FileDownloader.getImpl().create(fileUrl)
                .setPath(fileSaveFullPath)
                .setCallbackProgressMinInterval(200)
                .setListener(BgMusicCoreStartDownloadMusicDownloadIdClosure(musicInfo, fileSaveFullPath))
                .start()
    }

    /**
     * Returns false while no cache is loaded.
     */
    override fun isInLocalMusicList(musicInfo: VoiceRoomBgMusicInfo): Boolean = cacheLocalMusicList?.contains(musicInfo)?:false

    /**
     * Demotes the previous track to READY_TO_PLAY, marks the new one PLAYING and announces it
     * before mixing starts from its file path. It then records the cache index of the last entry
     * with the same id.
     */
    override fun playMusic(musicInfo: VoiceRoomBgMusicInfo) {
        currentPlayingMusic?.musicState = VoiceRoomBgMusicState.STATE_DOWNLOADED_READY_TO_PLAY
        currentPlayingMusic = musicInfo
        currentPlayingMusic?.musicState = VoiceRoomBgMusicState.STATE_PLAYING
        EventBus.getDefault().post(CurrentPlayingMusicChangeEvent(currentPlayingMusic))
        val musicFilePath = musicInfo.musicFilePath
        AgoraChannelCore.startAudioMixing(musicFilePath, false, false, 1)
        // With no cache, or with no matching id, currentPlayMusicIndex keeps its old value.
        if (FP.empty(cacheLocalMusicList)) {
            return
        }
        cacheLocalMusicList?.forEachIndexed { index, item ->
            if (item.musicId == musicInfo.musicId) {
                currentPlayMusicIndex = index
            }
        }
    }

    //判断某首歌是不是正在播放
    override fun isMusicPlaying(musicInfo: VoiceRoomBgMusicInfo): Boolean {
        // Matches by id only, so a remote copy and a cached copy of one track both count as
        // playing; with no current track this is false.
        return musicInfo.musicId == currentPlayingMusic?.musicId
    }

    /**
     * Posts the change event with null so listeners clear their playing indicator.
     */
    override fun stopPlayMusic() {
        currentPlayingMusic?.musicState = VoiceRoomBgMusicState.STATE_DOWNLOADED_READY_TO_PLAY
        currentPlayingMusic = null
        EventBus.getDefault().post(CurrentPlayingMusicChangeEvent(currentPlayingMusic))
        AgoraChannelCore.stopAudioMixing()
    }

    /**
     * Linear scan of the cache by musicId, returning the first match or null.
     */
    override fun getLocalMusicInfo(musicId: Long): VoiceRoomBgMusicInfo? {
        if(FP.empty(cacheLocalMusicList)){
            return null
        }
        cacheLocalMusicList?.forEach { item->
            if(item.musicId==musicId){
                return item
            }
        }
        return null
    }

    override fun getCurrentPlayingMusicInfo(): VoiceRoomBgMusicInfo? = currentPlayingMusic

    /**
     * Delivered on the main thread; every mixing-stop event triggers the next track.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    fun onAudioMixingStopedEvent(event: AudioMixingStopEvent) {
        playNextMusic()
    }

    //当前播放音乐播放完毕后，自动播放下一首
    override fun playNextMusic():VoiceRoomBgMusicInfo? {
       var musicInfo:VoiceRoomBgMusicInfo?=null
        when (musicPlayMode) {
            MusicPlayMode.CIRCLE -> {
                musicInfo = currentPlayingMusic
                // CIRCLE replays the current track and needs one to be set.
                playMusic(musicInfo!!)
            }

            MusicPlayMode.RANDOM -> {
                if (FP.empty(cacheLocalMusicList)) {
                    return null
                }
                // The upper bound is exclusive, so every index is reachable, and the same track
                // may be picked twice in a row.
                val randomIndex = Random.nextInt(0, cacheLocalMusicList!!.size)
                musicInfo = cacheLocalMusicList!![randomIndex]
                playMusic(musicInfo)
            }

            MusicPlayMode.DEFAULT -> {
                if (FP.empty(cacheLocalMusicList)) {
                    return null
                }

                var nextIndex = currentPlayMusicIndex + 1
                // Wraps to the start: with 3 cached tracks and index 2, nextIndex becomes 3 and is
                // reset to 0.
                if (nextIndex >= cacheLocalMusicList!!.size) {
                    nextIndex = 0
                }
                musicInfo = cacheLocalMusicList!![nextIndex]
                playMusic(musicInfo)
            }
        }
        return musicInfo
    }

    override fun getMusicPlayMode(): MusicPlayMode = musicPlayMode

    override fun setMusicPlayMode(mode: MusicPlayMode) {
        this.musicPlayMode=mode
    }

    /**
     * Reads the logged-in user's tracks on an IO thread and handles the result on the main thread.
     * On failure the cache is left unchanged.
     */
    private fun loadLocalMusicList(){
        Observable.create<List<VoiceRoomBgMusicInfo>> { emitter->
            if(BgMusicCore.localBgMusicDbManager==null){
                BgMusicCore.initMusicDataBase()
            }
            val loginUserId=UserInfoManager.getInstance().loginUserId
            val localMusicList = BgMusicCore.localBgMusicDbManager!!.getAllLocalMusic(loginUserId)
            emitter.onNext(localMusicList)
            emitter.onComplete()
        }.subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe({ musicInfoList ->
                    Log.i(TAG, "loadLocalMusicList success, size=" + musicInfoList.size)
                    //需要跟当前播放的在进行判断
                    for (musicInfo in musicInfoList) {
                        // A track is shown as PLAYING only if it is current and mixing is not
                        // paused.
                        if (isMusicPlaying(musicInfo) &&
                                !AgoraChannelCore.isPauseAudioMixing()
                        ) {
                            musicInfo.musicState = VoiceRoomBgMusicState.STATE_PLAYING
                        }
                    }
                    BgMusicCore.cacheLocalMusicList = musicInfoList
                    //在这里上一个通知，提醒使用者查询结束了
                    EventBus.getDefault().post(QueryLocalMusicListResultEvent(musicInfoList))
                }, { e ->
                    Log.e(TAG, "loadLocalMusicList failed", e)
                    // An event without a list is still posted so listeners waiting for the query
                    // learn that it ended.
                    EventBus.getDefault().post(QueryLocalMusicListResultEvent())
                })
    }

     /**
      * Builds the Room database file "local_music_database" on the application context. Callers
      * check for a null manager first, so it is built on first use.
      */
     internal fun initMusicDataBase() {
        val roomDatabase = Room.databaseBuilder(
                VactorApplication.getInstance().applicationContext,
                LocalMusicDataBase::class.java, "local_music_database"
        ).build()
        BgMusicCore.localBgMusicDbManager = LocalMusicDbManager(roomDatabase);
    }
}
