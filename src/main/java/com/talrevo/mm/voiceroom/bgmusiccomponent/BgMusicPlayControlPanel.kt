/*
 * Floating panel that controls the background music played through Agora audio mixing. The
 * constructor inflates the layout and wires every button: collapse to a spinning mini icon, expand
 * back, open the music page, pause or resume, play the next track, set the volume, and close.
 * Callers drive the panel with showOrUpdateMusicInfo and hide. EventBus delivers
 * CurrentPlayingMusicChangeEvent on the main thread to refresh the title. The play-status icon,
 * the rotation animation and the current BgMusicCore entry's state are kept in step by the private
 * helpers.
 */
package com.talrevo.mm.voiceroom.bgmusiccomponent

import android.animation.ObjectAnimator
import android.animation.ValueAnimator
import android.content.Context
import android.support.constraint.ConstraintLayout
import android.support.v7.widget.AppCompatSeekBar
import android.util.AttributeSet
import android.util.Log
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.view.animation.LinearInterpolator
import android.widget.ImageView
import android.widget.SeekBar
import android.widget.TextView
import com.talrevo.mm.R
import com.talrevo.mm.core.agora.channel.AgoraChannelCore
import com.talrevo.mm.core.room.BgMusicCore
import com.talrevo.mm.core.room.bean.VoiceRoomBgMusicInfo
import com.talrevo.mm.core.room.bean.VoiceRoomBgMusicState
import com.talrevo.mm.core.room.event.CurrentPlayingMusicChangeEvent
import com.talrevo.mm.util.ActivityUtil
import org.greenrobot.eventbus.EventBus
import org.greenrobot.eventbus.Subscribe
import org.greenrobot.eventbus.ThreadMode

class BgMusicPlayControlPanel : ConstraintLayout {
    companion object {
        const val TAG = "BgMusicPlayControl"
    }

    /**
     * Holds the running rotation animator so it can be cancelled before a new one starts, or when
     * playback pauses.
     */
    private var miusicIconAnimation: ObjectAnimator? = null

    /**
     * Only the final position is sent to Agora, when the drag ends. Intermediate progress values
     * are just logged.
     */
    private var onPlayVolumeChangeListener = object : SeekBar.OnSeekBarChangeListener {
        override fun onProgressChanged(seekBar: SeekBar?, progress: Int, fromUser: Boolean) {
            Log.d(TAG, "onProgressChanged progress=$progress")
        }

        override fun onStartTrackingTouch(seekBar: SeekBar?) {
            Log.d(TAG, "onStartTrackingTouch")
        }

        override fun onStopTrackingTouch(seekBar: SeekBar?) {
            val currentProgress = seekBar?.progress
            Log.i(TAG, "onStopTrackingTouch currentProgress=$currentProgress")
            AgoraChannelCore.adjustAudioMixingVolume(currentProgress!!)
        }
    }

    constructor(context: Context?) : this(context, null)

    constructor(context: Context?, attrs: AttributeSet?) : this(context, attrs, 0)

    constructor(context: Context?, attrs: AttributeSet?, defStyleAttr: Int) : super(context, attrs, defStyleAttr) {
        // Registering in the constructor lets the panel receive events even before it is attached
        // to a window.
        EventBus.getDefault().register(this)
        LayoutInflater.from(context).inflate(R.layout.layout_bg_music_play_control, this, true)
        // Collapse to the mini icon; spin it while music is playing
        findViewById<ImageView>(R.id.iv_hide_control_panel)?.setOnClickListener {
            findViewById<ImageView>(R.id.mini_panel_bg)?.visibility = View.VISIBLE
            findViewById<ImageView>(R.id.iv_music_playing)?.visibility = View.VISIBLE
            findViewById<ConstraintLayout>(R.id.cl_music_control_area)?.visibility = View.GONE
            // The mini icon spins only when mixing is not paused. Otherwise it stays still at its
            // reset rotation.
            if (!AgoraChannelCore.isPauseAudioMixing()) {
                playMusicIconAnimation()
            }
        }
        // Tapping the mini icon restores the full control area.
        findViewById<ImageView>(R.id.mini_panel_bg)?.setOnClickListener {
            findViewById<ImageView>(R.id.mini_panel_bg)?.visibility = View.GONE
            findViewById<ImageView>(R.id.iv_music_playing)?.visibility = View.GONE
            findViewById<ConstraintLayout>(R.id.cl_music_control_area)?.visibility = View.VISIBLE
        }
        findViewById<ImageView>(R.id.iv_goto_music_page)?.setOnClickListener {
            ActivityUtil.gotoRoomMusicPage(context)
        }
        findViewById<ImageView>(R.id.iv_music_play_status)?.setOnClickListener {
            // The tap is ignored until audio mixing has been started, so pause and resume only act
            // on a running mix.
            if (AgoraChannelCore.isStartAudioMixing()) {
                startOrPauseAudioMixing()
            }
        }
        findViewById<ImageView>(R.id.iv_play_next_music)?.setOnClickListener {
            playNextMusic()
        }
        findViewById<AppCompatSeekBar>(R.id.music_playing_volume_seekbar)?.setOnSeekBarChangeListener(onPlayVolumeChangeListener)
        // Stops playback and hides this view. Unlike hide(), it leaves the collapsed or expanded
        // sub-views as they are.
        findViewById<ImageView>(R.id.iv_button_close_music)?.setOnClickListener {
            BgMusicCore.stopPlayMusic()
            visibility = View.GONE
        }
    }

    override fun onAttachedToWindow() {
        super.onAttachedToWindow()
        // The isRegistered check avoids a second registration, since the constructor already
        // registered. It re-registers the panel when it is attached again after a detach.
        if (!EventBus.getDefault().isRegistered(this)) {
            EventBus.getDefault().register(this)
        }
    }

    override fun onDetachedFromWindow() {
        super.onDetachedFromWindow()
        EventBus.getDefault().unregister(this)
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    fun onCurrentPlayingMusicChangeEvent(event: CurrentPlayingMusicChangeEvent) {
        // A null current track is ignored, so the last title stays on screen.
        if (event.currentPlayingMusic != null) {
            findViewById<TextView>(R.id.tv_playing_music_name)?.text = event.currentPlayingMusic?.musicName
        }
    }


    /**
     * Resets the panel to its expanded layout while hiding it, so the next show starts expanded.
     */
    fun hide() {
        visibility = View.GONE
        findViewById<ImageView>(R.id.mini_panel_bg)?.visibility = View.GONE
        findViewById<ImageView>(R.id.iv_music_playing)?.visibility = View.GONE
        findViewById<ConstraintLayout>(R.id.cl_music_control_area)?.visibility = View.VISIBLE
    }

    fun showOrUpdateMusicInfo(currentPlayingMusicInfo: VoiceRoomBgMusicInfo?) {
        // The layout is reset only when the panel was hidden. A visible panel that is collapsed
        // stays collapsed.
        if (visibility == View.GONE) {
            visibility = View.VISIBLE
            findViewById<ImageView>(R.id.mini_panel_bg)?.visibility = View.GONE
            findViewById<ImageView>(R.id.iv_music_playing)?.visibility = View.GONE
            findViewById<ConstraintLayout>(R.id.cl_music_control_area)?.visibility = View.VISIBLE
        }
        // The seekbar is synced to Agora's current mixing volume on every call, so it matches
        // changes made elsewhere.
        findViewById<AppCompatSeekBar>(R.id.music_playing_volume_seekbar)?.progress = AgoraChannelCore.getCurrentAudioMixingVolume()
        updateMusicInfo(currentPlayingMusicInfo)
    }

    private fun playMusicIconAnimation() {
        // Cancelling any earlier animator first keeps only one rotation running on the icon.
        stopMusicIconAnimation()
        miusicIconAnimation = ObjectAnimator.ofFloat(findViewById<ImageView>(R.id.iv_music_playing), View.ROTATION, 0f, 360f).apply {
            // One full 0-to-360 turn takes 5000 ms at constant speed, restarting forever until it
            // is cancelled.
            duration = 5000
            interpolator = LinearInterpolator()
            repeatMode = ValueAnimator.RESTART
            repeatCount = ValueAnimator.INFINITE
            start()
        }
    }

    private fun stopMusicIconAnimation() {
        miusicIconAnimation?.cancel()
        // Rotation is reset to 0 so a stopped icon sits upright instead of at a random angle.
        findViewById<ImageView>(R.id.iv_music_playing)?.rotation = 0f
    }


    private fun playNextMusic() {
        BgMusicCore.playNextMusic()
        // The icon is switched to playing without checking whether BgMusicCore actually started
        // the next track.
        findViewById<ImageView>(R.id.iv_music_play_status)?.setImageResource(R.drawable.icon_music_play_status_playing)
    }

    private fun startOrPauseAudioMixing() {
        if (AgoraChannelCore.isPauseAudioMixing()) {
            AgoraChannelCore.resumeAudioMixing()
            findViewById<ImageView>(R.id.iv_music_play_status)?.setImageResource(R.drawable.icon_music_play_status_playing)
        } else {
            AgoraChannelCore.pauseAudioMixing()
            // On pause, the current entry is set back to the downloaded, ready-to-play state.
            BgMusicCore.getCurrentPlayingMusicInfo()?.musicState = VoiceRoomBgMusicState.STATE_DOWNLOADED_READY_TO_PLAY
            stopMusicIconAnimation()
            findViewById<ImageView>(R.id.iv_music_play_status)?.setImageResource(R.drawable.icon_music_play_status_not_play)
        }
    }

    private fun updateMusicInfo(musicInfo: VoiceRoomBgMusicInfo?) {
        // A null entry clears the title.
        findViewById<TextView>(R.id.tv_playing_music_name)?.text = musicInfo?.musicName
        findViewById<ImageView>(R.id.iv_music_play_status)?.setImageResource(
            if (AgoraChannelCore.isPauseAudioMixing()) {
                R.drawable.icon_music_play_status_not_play
            } else {
                R.drawable.icon_music_play_status_playing
            }
        )
    }

}
