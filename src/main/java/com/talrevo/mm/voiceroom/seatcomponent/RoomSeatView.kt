/*
 * Draws one voice-room seat: avatar, nickname, mute icon, speaking wave, mic decoration background
 * and an SVGA mic-expression animation. updateRoomSeatInfo stores the seat and its index, then
 * draws either the empty or the taken layout. Seat rights are read from VoiceRoomCore using
 * seatIndex + 1. After that, main-thread EventBus events update the view: volume events drive the
 * wave and avatar border for the occupant's uid, expression broadcasts for index + 1 play an
 * animation, and edit-mode events show or hide the edit icon. The view registers on the bus in
 * init, registers again on attach if needed, and unregisters on detach.
 */
package com.talrevo.mm.voiceroom.seatcomponent

import android.content.Context
import android.graphics.Color
import android.support.constraint.ConstraintLayout
import android.util.AttributeSet
import android.view.LayoutInflater
import android.view.View
import android.widget.ImageView
import android.widget.TextView
import com.talrevo.mm.R
import com.talrevo.mm.core.agora.event.AudioVolumeIndicationEvent
import com.talrevo.mm.core.room.VoiceRoomCore
import com.talrevo.mm.core.room.bean.VoiceRoomMicExpressionInfo
import com.talrevo.mm.core.room.event.VoiceRoomMicExpressionBroEvent
import com.talrevo.mm.util.CommonPref
import com.talrevo.mm.util.FP
import com.talrevo.mm.util.ImageUtil
import com.talrevo.mm.util.PixelUtil
import com.talrevo.mm.util.SvgaPlayerUtil
import com.talrevo.mm.voiceroom.event.CloseMicDecotationEditModeEvent
import com.talrevo.mm.voiceroom.event.OpenMicDecorationEditModeEvent
import com.talrevo.mm.voiceroom.event.OpenMicDecorationListEvent
import com.talrevo.mm.widgt.CircleImageView
import com.talrevo.mm.widgt.WaveView
import com.opensource.svgaplayer.SVGAImageView
import org.greenrobot.eventbus.EventBus
import org.greenrobot.eventbus.Subscribe
import org.greenrobot.eventbus.ThreadMode

class RoomSeatView @JvmOverloads constructor(context: Context?, attrs: AttributeSet? = null, defStyleAttr: Int = 0): ConstraintLayout(context, attrs, defStyleAttr) {

    private var seatInfo: RoomSeatInfo? = null
    /**
     * Stays -1 until updateRoomSeatInfo is called. Rights lookups, posted events and event
     * matching all use seatIndex + 1, so index 0 is seat 1.
     */
    private var seatIndex = -1
    /**
     * Set to 0 or 1 in showSeatViewTake. The volume handler uses it to choose red or gold colours.
     */
    private var aperture = 0

    /**
     * Read once at construction from a preference that defaults to true. When false, mic
     * decoration backgrounds are never shown.
     */
    private var micBackgroundShowStatus = true

    private var micExpressionPlayer : SvgaPlayerUtil? = null

    init {
        clipChildren = false
        // Registering here delivers events before the view is attached. onAttachedToWindow checks
        // isRegistered first because EventBus throws if the same subscriber registers twice.
        EventBus.getDefault().register(this)
        LayoutInflater.from(context).inflate(R.layout.layout_room_seat_view, this, true)
        micExpressionPlayer = SvgaPlayerUtil(findViewById<SVGAImageView>(R.id.vip_mic_expression_view), context, 0)

        val seatInEditModeIcon = findViewById<ImageView>(R.id.iv_seat_in_edit_mode)
        seatInEditModeIcon?.setOnClickListener {
            // Posts the seat number with the same + 1 offset used for rights lookups.
            EventBus.getDefault().post(OpenMicDecorationListEvent(seatIndex + 1))
        }

        micBackgroundShowStatus = CommonPref.instance(context).getBoolean("MIC_BACKGROUND_SHOW_STATUS", true)

    }

    override fun onAttachedToWindow() {
        super.onAttachedToWindow()
        // Needed when the view is attached again after a detach, because onDetachedFromWindow
        // unregisters it.
        if(!EventBus.getDefault().isRegistered(this)) {
            EventBus.getDefault().register(this)
        }
    }

    override fun onDetachedFromWindow() {
        super.onDetachedFromWindow()
        EventBus.getDefault().unregister(this)
    }

    /**
     * A null seatInfo is drawn exactly like an empty seat.
     */
    fun updateRoomSeatInfo(index: Int, seatInfo: RoomSeatInfo?) {
        this.seatInfo = seatInfo
        this.seatIndex = index
        if(seatInfo != null) {
            when(seatInfo.seatState) {
                RoomSeatState.SEAT_STATE_EMPTY -> {
                    showEmptyView()
                }
                RoomSeatState.SEAT_STATE_TAKE -> {
                    showSeatViewTake(seatInfo)
                }
            }
        } else {
            showEmptyView()
        }
    }

    private fun showEmptyView() {
        // Resets everything the taken layout may have set: nickname, wave, border and decoration
        // background.
        findViewById<TextView>(R.id.tv_seat_user_nick)?.text = ""
        findViewById<WaveView>(R.id.room_seat_speaker_status)?.setWaveStart(false)
        findViewById<CircleImageView>(R.id.iv_seat_user_logo)?.borderWidth = 0
        findViewById<CircleImageView>(R.id.iv_seat_user_logo)?.borderColor = Color.parseColor("#ffe2e2e2")
        findViewById<ImageView>(R.id.iv_seat_mic_background)?.visibility = View.GONE
        findViewById<ImageView>(R.id.iv_seat_mic_background)?.setImageDrawable(null)
        // block == 2 shows the locked icon and hides the mute icon. Otherwise the empty icon is
        // shown, with the mute icon following the mute flag. With no rights info, the mute icon's
        // visibility is left unchanged.
        val seatRightInfo = VoiceRoomCore.getSeatRightInfo(seatIndex + 1)
        if(seatRightInfo != null) {
            if(seatRightInfo.block == 2) {
                findViewById<CircleImageView>(R.id.iv_seat_user_logo)?.setImageResource(R.drawable.icon_seat_locked)
                findViewById<ImageView>(R.id.iv_mic_mute_state)?.visibility = View.GONE
            } else {
                findViewById<CircleImageView>(R.id.iv_seat_user_logo)?.setImageResource(R.drawable.icon_voice_room_seat_empty)
                findViewById<ImageView>(R.id.iv_mic_mute_state)?.visibility = if(seatRightInfo.mute == false)  View.GONE else View.VISIBLE
            }

        } else {
            findViewById<CircleImageView>(R.id.iv_seat_user_logo)?.setImageResource(R.drawable.icon_voice_room_seat_empty)
        }
    }

    private fun showSeatViewTake(seatInfo: RoomSeatInfo) {
        findViewById<TextView>(R.id.tv_seat_user_nick)?.text = seatInfo.userInfo?.nick
        findViewById<CircleImageView>(R.id.iv_seat_user_logo)?.borderWidth = PixelUtil.dp2Px(context, 1F)
        ImageUtil.loadImage(context, seatInfo.userInfo?.avatar, R.mipmap.default_avatar, findViewById<CircleImageView>(R.id.iv_seat_user_logo))

        // The mute icon changes only when rights info exists; otherwise it keeps its previous
        // visibility.
        val seatRightInfo = VoiceRoomCore.getSeatRightInfo(seatIndex + 1)
        if(seatRightInfo != null) {
            findViewById<ImageView>(R.id.iv_mic_mute_state)?.visibility = if(seatRightInfo.mute) View.VISIBLE else View.GONE
        }

        // Only an explicit aperture of 0 selects red with a grey border. A null occupant makes the
        // comparison false, so it gets gold, the same as aperture 1.
        if(seatInfo.userInfo?.aperture == 0) {
            aperture = 0
            findViewById<WaveView>(R.id.room_seat_speaker_status)?.setCenterColor(Color.parseColor("#e60012"))
            findViewById<CircleImageView>(R.id.iv_seat_user_logo)?.borderColor = Color.parseColor("#ffe2e2e2")
        } else {
            aperture = 1
            findViewById<WaveView>(R.id.room_seat_speaker_status)?.setCenterColor(Color.parseColor("#ffc016"))
            findViewById<CircleImageView>(R.id.iv_seat_user_logo)?.borderColor = Color.parseColor("#ffc016")
        }

        // The decoration appears only when it is non-empty and the preference allows it. Otherwise
        // the image is cleared so the previous occupant's decoration does not remain.
        if(!FP.empty(seatInfo.userInfo?.decoration) && micBackgroundShowStatus) {
            findViewById<ImageView>(R.id.iv_seat_mic_background)?.visibility = View.VISIBLE
            ImageUtil.loadImage(context, seatInfo.userInfo?.decoration, -1, findViewById<ImageView>(R.id.iv_seat_mic_background))
        } else {
            findViewById<ImageView>(R.id.iv_seat_mic_background)?.visibility = View.GONE
            findViewById<ImageView>(R.id.iv_seat_mic_background)?.setImageDrawable(null)
        }
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    fun onAudioVolumeIndicationEvent(event: AudioVolumeIndicationEvent) {
        // Volume events are ignored unless the seat is taken.
        if(seatInfo != null) {
            if(seatInfo!!.seatState == RoomSeatState.SEAT_STATE_TAKE) {
                // Looks up the occupant's uid as an Int key, using key 0 when uid is null. A
                // missing entry returns null.
                val speakerInfo = event.speakers.get(seatInfo!!.userInfo?.uid?.toInt() ?: 0, null)
                findViewById<WaveView>(R.id.room_seat_speaker_status)?.setWaveStart( if(speakerInfo != null && speakerInfo.volume > 0) true else false )
                // Volume above 0 counts as speaking. With aperture 0 the border is red while
                // speaking and grey while silent; with aperture 1 it stays gold either way.
                findViewById<CircleImageView>(R.id.iv_seat_user_logo)?.borderColor = if(speakerInfo != null && speakerInfo.volume > 0) {
                    if(aperture == 0) Color.parseColor("#e60012") else Color.parseColor("#ffc016")
                } else {
                    if(aperture == 0) Color.parseColor("#ffe2e2e2") else Color.parseColor("#ffc016")
                }
            }
        }
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    fun onVoiceRoomMicExpressionBroEvent(event: VoiceRoomMicExpressionBroEvent) {
        // Every seat view receives each broadcast, so only the view whose seatIndex + 1 matches
        // event.index plays it.
        if(event.index == seatIndex + 1) {
            showMicExpression(event.micExpressionInfo)
        }
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    fun onOpenMicDecorationEditMode(event: OpenMicDecorationEditModeEvent) {
        // This event has no index, so every seat view shows its edit icon.
        findViewById<ImageView>(R.id.iv_seat_in_edit_mode)?.visibility = View.VISIBLE
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    fun onCloseMicDecorationEditMode(event: CloseMicDecotationEditModeEvent) {
        findViewById<ImageView>(R.id.iv_seat_in_edit_mode)?.visibility = View.GONE
    }

    private fun showMicExpression(micExpressionInfo: VoiceRoomMicExpressionInfo) {
        // Uses the player created in init, which is bound to vip_mic_expression_view.
        micExpressionPlayer?.addSvgaAnimationByUrl(micExpressionInfo.link, null, 1)
    }

}
