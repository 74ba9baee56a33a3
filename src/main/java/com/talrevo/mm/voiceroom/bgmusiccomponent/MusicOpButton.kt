/*
 * A FrameLayout that shows exactly one of four child controls for a background-music track: a
 * download icon, a downloading progress ring, a play button or a playing button. setMusicInfo
 * picks the control from the track's musicState. Taps start a download through BgMusicCore, start
 * or resume playback, or pause Agora audio mixing, and each tap switches the visible control
 * directly. EventBus events for download progress, download completion and play stop update the
 * view, but only when their musicId matches the stored track.
 */
package com.talrevo.mm.voiceroom.bgmusiccomponent

import android.content.Context
import android.util.AttributeSet
import android.view.LayoutInflater
import android.view.View
import android.widget.FrameLayout
import android.widget.ImageView
import com.talrevo.mm.R
import com.talrevo.mm.core.agora.channel.AgoraChannelCore
import com.talrevo.mm.core.room.BgMusicCore
import com.talrevo.mm.core.room.bean.VoiceRoomBgMusicInfo
import com.talrevo.mm.core.room.bean.VoiceRoomBgMusicState
import com.talrevo.mm.core.room.event.MusicDownloadCompletedEvent
import com.talrevo.mm.core.room.event.MusicDownloadProgressEvent
import com.talrevo.mm.core.room.event.MusicStopPlayEvent
import com.dinuscxj.progressbar.CircleProgressBar
import org.greenrobot.eventbus.EventBus
import org.greenrobot.eventbus.Subscribe
import org.greenrobot.eventbus.ThreadMode

/**
 * 包含下载音乐、播放音乐操作的按钮
 */
class MusicOpButton @JvmOverloads constructor(
    context: Context,
    attrs: AttributeSet? = null,
    defStyleAttr: Int = 0
) : FrameLayout(context, attrs, defStyleAttr) {
    /**
     * Track this button controls. It stays null until setMusicInfo is called, and every click
     * handler and event handler does nothing while it is null.
     */
    private var musicInfo: VoiceRoomBgMusicInfo? = null


    /**
     * Inflates the layout into this view, sets the progress ring to 0 and wires the three tappable
     * controls. It also registers with EventBus right away, so events can reach the view before it
     * is attached to a window.
     */
    init {
        LayoutInflater.from(context).inflate(R.layout.layout_music_op_button, this, true)
        findViewById<CircleProgressBar>(R.id.music_download_progress)?.progress = 0
        findViewById<ImageView>(R.id.iv_button_download)?.setOnClickListener {
            downloadMusic()
        }
        findViewById<FrameLayout>(R.id.fl_button_play)?.setOnClickListener {
            playMusic()
        }
        findViewById<FrameLayout>(R.id.fl_button_playing)?.setOnClickListener {
            stopPlayMusic()
        }
        // 注册Event监听
        EventBus.getDefault().register(this)
    }

    /**
     * Pauses Agora audio mixing rather than stopping it and marks the stored track as downloaded
     * and ready to play. It then shows only the play button, so the next tap goes to playMusic.
     */
    private fun stopPlayMusic() {
        musicInfo?.musicState = VoiceRoomBgMusicState.STATE_DOWNLOADED_READY_TO_PLAY
        AgoraChannelCore.pauseAudioMixing()
        findViewById<ImageView>(R.id.iv_button_download)?.visibility = View.GONE
        findViewById<FrameLayout>(R.id.fl_button_play)?.visibility = View.VISIBLE
        findViewById<FrameLayout>(R.id.fl_music_downloading)?.visibility = View.GONE
        findViewById<FrameLayout>(R.id.fl_button_playing)?.visibility = View.GONE
    }

    private fun playMusic() {
        musicInfo?.let {
            // If BgMusicCore reports this track as playing, the existing mix is resumed through
            // AgoraChannelCore instead of starting the track over. Otherwise BgMusicCore starts
            // the track.
            if (BgMusicCore.isMusicPlaying(it)) {
                AgoraChannelCore.resumeAudioMixing()
            } else {
                BgMusicCore.playMusic(it)
            }
            findViewById<ImageView>(R.id.iv_button_download)?.visibility = View.GONE
            findViewById<FrameLayout>(R.id.fl_button_play)?.visibility = View.GONE
            findViewById<FrameLayout>(R.id.fl_music_downloading)?.visibility = View.GONE
            findViewById<FrameLayout>(R.id.fl_button_playing)?.visibility = View.VISIBLE
        }
    }

    override fun onAttachedToWindow() {
        super.onAttachedToWindow()
        // init has already registered this view, and EventBus rejects a second registration of the
        // same subscriber. So registration happens here only after onDetachedFromWindow has
        // removed it.
        if (!EventBus.getDefault().isRegistered(this)) {
            EventBus.getDefault().register(this)
        }
    }

    override fun onDetachedFromWindow() {
        super.onDetachedFromWindow()
        // Unregistering on detach stops the bus from holding and updating this view while it is
        // off screen. Reattaching registers it again.
        EventBus.getDefault().unregister(this)
    }

    /**
     * Resets the ring to 0 before asking BgMusicCore to download, so progress left from an earlier
     * download does not show. The progress and completion events then drive the ring and the
     * switch to the play button.
     */
    private fun downloadMusic() {
        musicInfo?.let {
            findViewById<CircleProgressBar>(R.id.music_download_progress)?.progress = 0
            findViewById<ImageView>(R.id.iv_button_download)?.visibility = View.GONE
            findViewById<FrameLayout>(R.id.fl_button_play)?.visibility = View.GONE
            findViewById<FrameLayout>(R.id.fl_music_downloading)?.visibility = View.VISIBLE
            BgMusicCore.startDownloadMusic(it)
        }
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    fun onMusicDownloadProgressEvent(event: MusicDownloadProgressEvent) {
        musicInfo?.let {
            // Every registered button receives every progress event, so each one ignores events
            // for other tracks. The progress value is written unchanged into the ring.
            if (event.musicId == it.musicId) {
                findViewById<CircleProgressBar>(R.id.music_download_progress)?.progress =
                    event.progress
            }
        }
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    fun onMusicDownloadCompletedEvent(event: MusicDownloadCompletedEvent) {
        musicInfo?.let {
            if (event.musicId == it.musicId) {
                findViewById<ImageView>(R.id.iv_button_download)?.visibility = View.GONE
                findViewById<FrameLayout>(R.id.fl_button_play)?.visibility = View.VISIBLE
                findViewById<FrameLayout>(R.id.fl_music_downloading)?.visibility = View.GONE
            }
        }
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    fun onMusicPlayStopEvent(event: MusicStopPlayEvent) {
        musicInfo?.let {
            // Replaces the stored track with the event's instance, not only its state. It then
            // redraws through setMusicInfo, so the view follows whatever musicState that instance
            // carries.
            if (event.musicInfo.musicId == it.musicId) {
                setMusicInfo(event.musicInfo)
            }
        }
    }

    /**
     * Stores the track and shows exactly one control for its state. For example, STATE_DOWNLOADING
     * shows only the downloading ring, which keeps its last progress until the next progress
     * event. Any state not listed falls back to the download icon, the same as STATE_NOT_DOWNLOAD.
     */
    fun setMusicInfo(musicInfo: VoiceRoomBgMusicInfo) {
        this.musicInfo = musicInfo
        when (musicInfo.musicState) {
            VoiceRoomBgMusicState.STATE_NOT_DOWNLOAD -> {
                findViewById<ImageView>(R.id.iv_button_download)?.visibility = View.VISIBLE
                findViewById<FrameLayout>(R.id.fl_button_play)?.visibility = View.GONE
                findViewById<FrameLayout>(R.id.fl_music_downloading)?.visibility = View.GONE
                findViewById<FrameLayout>(R.id.fl_button_playing)?.visibility = View.GONE
            }
            VoiceRoomBgMusicState.STATE_DOWNLOADING -> {
                findViewById<ImageView>(R.id.iv_button_download)?.visibility = View.GONE
                findViewById<FrameLayout>(R.id.fl_button_play)?.visibility = View.GONE
                findViewById<FrameLayout>(R.id.fl_music_downloading)?.visibility = View.VISIBLE
                findViewById<FrameLayout>(R.id.fl_button_playing)?.visibility = View.GONE
            }
            VoiceRoomBgMusicState.STATE_DOWNLOADED_READY_TO_PLAY -> {
                findViewById<ImageView>(R.id.iv_button_download)?.visibility = View.GONE
                findViewById<FrameLayout>(R.id.fl_button_play)?.visibility = View.VISIBLE
                findViewById<FrameLayout>(R.id.fl_music_downloading)?.visibility = View.GONE
                findViewById<FrameLayout>(R.id.fl_button_playing)?.visibility = View.GONE
            }
            VoiceRoomBgMusicState.STATE_PLAYING -> {
                findViewById<ImageView>(R.id.iv_button_download)?.visibility = View.GONE
                findViewById<FrameLayout>(R.id.fl_button_play)?.visibility = View.GONE
                findViewById<FrameLayout>(R.id.fl_music_downloading)?.visibility = View.GONE
                findViewById<FrameLayout>(R.id.fl_button_playing)?.visibility = View.VISIBLE
            }
            else -> {
                findViewById<ImageView>(R.id.iv_button_download)?.visibility = View.VISIBLE
                findViewById<FrameLayout>(R.id.fl_button_play)?.visibility = View.GONE
                findViewById<FrameLayout>(R.id.fl_music_downloading)?.visibility = View.GONE
                findViewById<FrameLayout>(R.id.fl_button_playing)?.visibility = View.GONE
            }
        }
    }
}
