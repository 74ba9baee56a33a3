/*
 * Shows and controls the background music currently mixed into the voice channel. The constructor
 * inflates the layout, subscribes to the event bus and wires the seek bar, the play button and the
 * mode button. Bus events then drive showing, hiding and the play or pause state. The bar and both
 * time labels count whole seconds, while mixer positions are scaled by 1000. One countdown timer
 * moves the bar on while music plays.
 */
package com.talrevo.mm.voiceroom.bgmusiccomponent

import android.content.Context
import android.support.constraint.ConstraintLayout
import android.util.AttributeSet
import android.view.LayoutInflater
import android.view.View
import android.widget.SeekBar

import com.talrevo.mm.R
import com.talrevo.mm.core.agora.channel.AgoraChannelCore
import com.talrevo.mm.core.agora.event.AudioMixingPauseEvent
import com.talrevo.mm.core.agora.event.AudioMixingStartEvent
import com.talrevo.mm.core.room.BgMusicCore
import com.talrevo.mm.core.room.bean.MusicPlayMode
import com.talrevo.mm.core.room.event.CurrentPlayingMusicChangeEvent
import com.talrevo.mm.util.CommonToast
import com.talrevo.mm.util.TimeUtils
import com.talrevo.mm.widgt.CountDownTimer
import kotlinx.android.synthetic.main.layout_current_play_music_control.view.*

import org.greenrobot.eventbus.EventBus
import org.greenrobot.eventbus.Subscribe
import org.greenrobot.eventbus.ThreadMode

class CurrentPlayMusicControlPanel : ConstraintLayout {

    /**
     * Holds the running one-second ticker; callers cancel it before startCountDown replaces it, or
     * two timers would each bump the bar.
     */
    private var countDownTimer: CountDownTimer? = null

    constructor(context: Context?) : this(context, null)

    constructor(context: Context?, attrs: AttributeSet?) : this(context, attrs, 0)

    constructor(
        context: Context?,
        attrs: AttributeSet?,
        defStyleAttr: Int
    ) : super(context, attrs, defStyleAttr) {
        // Registering here lets events reach the panel before it is attached; onAttachedToWindow
        // registers again only after onDetachedFromWindow has removed it.
        EventBus.getDefault().register(this)

        LayoutInflater.from(context).inflate(R.layout.layout_current_play_music_control, this, true)

        // Only the release of a drag acts: moving the thumb changes neither the mixer nor the
        // label until onStopTrackingTouch.
        music_play_position_seekbar?.setOnSeekBarChangeListener(object : SeekBar.OnSeekBarChangeListener{
            override fun onProgressChanged(seekBar: SeekBar?, progress: Int, fromUser: Boolean) {}

            override fun onStartTrackingTouch(seekBar: SeekBar?) {}

            override fun onStopTrackingTouch(seekBar: SeekBar?) {
                val progress = seekBar?.progress ?:return
                // The bar is in seconds, so dropping the thumb at 100 seeks the mix to 100 * 1000
                // = 100000.
                AgoraChannelCore.setAudioMixingPosition( progress * 1000)
                tv_music_current_position?.text = TimeUtils.secToTime(progress)
                // The old timer counts from the old position, so it is stopped. A new one starts
                // for the remaining seconds only when mixing is not paused: max 245 and progress
                // 100 give 145.
                countDownTimer?.cancel()
                if (!AgoraChannelCore.isPauseAudioMixing()) {
                    startCountDown((seekBar?.max ?: progress) - progress)
                }
            }

        })

        // The icon is not changed here; it follows the pause and start events from the mixer.
        iv_music_play_button?.setOnClickListener {
            if (AgoraChannelCore.isPauseAudioMixing()) {
                AgoraChannelCore.resumeAudioMixing()
            } else {
                AgoraChannelCore.pauseAudioMixing()
            }
        }

        // 列表循环，单曲循环，随机播放
        iv_music_play_mode?.setOnClickListener(object : View.OnClickListener{
            override fun onClick(v: View?) {
                val musicPlayMode = BgMusicCore.getMusicPlayMode()
                // Each tap moves one step from DEFAULT to RANDOM to CIRCLE and back to DEFAULT. It
                // stores the new mode in BgMusicCore and sets the icon that matches it.
                when(musicPlayMode) {
                    MusicPlayMode.DEFAULT -> {
                        BgMusicCore.setMusicPlayMode(MusicPlayMode.RANDOM)
                        iv_music_play_mode?.setImageResource(R.drawable.icon_music_play_mode_random)
                        CommonToast.show("随机播放")
                    }
                    MusicPlayMode.RANDOM -> {
                        BgMusicCore.setMusicPlayMode(MusicPlayMode.CIRCLE)
                        iv_music_play_mode?.setImageResource(R.drawable.icon_music_play_mode_single)
                        CommonToast.show("单曲循环")
                    }
                    MusicPlayMode.CIRCLE -> {
                        BgMusicCore.setMusicPlayMode(MusicPlayMode.DEFAULT)
                        iv_music_play_mode?.setImageResource(R.drawable.icon_music_play_mode_default)
                        CommonToast.show("列表循环")
                    }
                }
            }

        })
    }

    /**
     * Reads the name and mode fresh from BgMusicCore on each call, so a mode changed elsewhere is
     * shown correctly when the panel reappears.
     */
    fun show() {
        visibility = VISIBLE
        tv_play_music_name?.text = BgMusicCore.getCurrentPlayingMusicInfo()?.musicName
        when(BgMusicCore.getMusicPlayMode()) {
            MusicPlayMode.DEFAULT -> iv_music_play_mode?.setImageResource(R.drawable.icon_music_play_mode_default)
            MusicPlayMode.RANDOM -> iv_music_play_mode?.setImageResource(R.drawable.icon_music_play_mode_random)
            MusicPlayMode.CIRCLE -> iv_music_play_mode?.setImageResource(R.drawable.icon_music_play_mode_single)
        }
    }

    fun hide() {
        visibility = GONE
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    fun onCurrentPlayingMusicChangeEvent(event: CurrentPlayingMusicChangeEvent) {
        // A null current music hides the panel; any other value shows it again with a refreshed
        // name and mode icon.
        if (event.currentPlayingMusic != null) {
            show()
        } else {
            hide()
        }
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    fun onAudioMixingPauseEvent(event: AudioMixingPauseEvent) {
        // Stopping the timer freezes the bar where it is; a later start event resyncs it from the
        // mixer's own position.
        iv_music_play_button?.setImageResource(R.drawable.icon_music_pause_state)
        countDownTimer?.cancel()
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    fun onAudioMixingStartEvent(event: AudioMixingStartEvent) {
        updatePlayStateInfo()
    }

    fun updatePlayStateInfo() {
        // 背景音乐开始播放
        iv_music_play_button?.setImageResource(R.drawable.icon_music_play_state)

        // Integer division drops the fraction, so 245900 becomes 245 and the bar and labels work
        // in whole seconds.
        val audioMixingDuration = AgoraChannelCore.getAudioMixingDuration() / 1000
        val audioMixingCurrentPosition = AgoraChannelCore.getAudioMixingCurrentPosition() / 1000

        music_play_position_seekbar?.max = audioMixingDuration

        // 刚开始播放时，更新进度条
        music_play_position_seekbar?.progress = audioMixingCurrentPosition
        tv_music_total_duration?.text = TimeUtils.secToTime(audioMixingDuration)
        tv_music_current_position?.text = TimeUtils.secToTime(audioMixingCurrentPosition)

        countDownTimer?.cancel()
        // Duration 245 and position 30 give a 215-second countdown, moving the bar from 30 toward
        // 245.
        startCountDown(audioMixingDuration - audioMixingCurrentPosition)
    }

    // Moves the bar and the position text on by one second each second, for leftTime seconds.
    private fun startCountDown(leftTime: Int) {
        // The total runs leftTime seconds, converted to milliseconds, with one tick every 1000.
        countDownTimer = object : CountDownTimer(leftTime * 1000L, 1000) {
            override fun onFinish() {
            }

            override fun onTick(tick: Long) {
                // Each positive tick adds one second to the bar's own value without reading the
                // mixer; only seeks and start events resync the bar with playback.
                if (tick > 0L) {
                    val progress = music_play_position_seekbar?.progress ?: 0
                    music_play_position_seekbar?.progress = progress +1
                    tv_music_current_position?.text = TimeUtils.secToTime(progress + 1)
                }
            }

        }.apply { start() }
    }

    override fun onAttachedToWindow() {
        super.onAttachedToWindow()
        if (!EventBus.getDefault().isRegistered(this)) {
            EventBus.getDefault().register(this)
        }
    }

    override fun onDetachedFromWindow() {
        super.onDetachedFromWindow()
        // Unregistering and cancelling here stops bus callbacks and ticks from updating a view
        // that has left the window.
        EventBus.getDefault().unregister(this)
        countDownTimer?.cancel()
    }
}
