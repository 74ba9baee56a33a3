/*
 * Shows a dropdown of management actions for one voice-room seat. setIndex stores the seat number
 * and takes a snapshot of that seat's rights from VoiceRoomCore. show then attaches the button
 * listeners and opens the popup 15 px below the anchor. Each button sends one VoiceRoomCore
 * request based on the index and snapshot, then dismisses the popup. setIndex must run before
 * show: otherwise the index stays 1 and the snapshot stays null, so the mute, lock and music
 * buttons only close the popup.
 */
package com.talrevo.mm.voiceroom.seatcomponent

import android.view.View
import android.widget.PopupWindow
import android.widget.TextView
import com.alibaba.fastjson.JSONObject
import com.talrevo.mm.R
import com.talrevo.mm.app.UserInfoManager
import com.talrevo.mm.core.room.VoiceRoomCore
import com.talrevo.mm.core.room.bean.VoiceRoomSeatRightInfo
import com.talrevo.mm.remote.RestRequestCallback
import com.talrevo.mm.util.ActivityUtil
import java.io.IOException

/**
 * 麦位管理
 */
class OwSeatManagerPopupWindow(contentView: View?, width: Int, height: Int) : PopupWindow(contentView, width, height) {

    private var index = 1
    /**
     * The snapshot is read once in setIndex and is not refreshed while the popup is open, so the
     * toggles act on the state as it was when the index was set.
     */
    private var seatRightInfo : VoiceRoomSeatRightInfo? = null

    init {
        isOutsideTouchable = true
    }

    /**
     * Returns this so a caller can chain it, for example popup.setIndex(3).show(anchor).
     */
    fun setIndex(index: Int): OwSeatManagerPopupWindow {
        this.index = index
        seatRightInfo = VoiceRoomCore.getSeatRightInfo(index)

        return this
    }

    fun show(anchorView: View) {
        // Listeners are set on every show, so each new listener replaces the one from the previous
        // showing.
        initClickEvent()
        showAsDropDown(anchorView, 0, 15)
    }

    private fun initClickEvent() {
        val takeSeatInBtn = contentView.findViewById<TextView>(R.id.tv_take_seat_button)
        val onlineUserListBtn = contentView.findViewById<TextView>(R.id.tv_baoren_button)
        val muteMicBtn = contentView.findViewById<TextView>(R.id.tv_mute_mic_button)
        val lockSeatBtn = contentView.findViewById<TextView>(R.id.tv_mic_lock_button)
        val muteMusicBtn = contentView.findViewById<TextView>(R.id.tv_mute_music_button)

        onlineUserListBtn.setOnClickListener {
            ActivityUtil.gotoRoomOnlineUserListPage(contentView.context, true, index)
            dismiss()
        }

        muteMicBtn.setOnClickListener {
            if(seatRightInfo != null) {
                // Sends the opposite of the current state: if mute is true, it calls
                // muteSeatMic(index, false).
                VoiceRoomCore.muteSeatMic(index, !seatRightInfo!!.mute)
            }

            dismiss()
        }

        lockSeatBtn.setOnClickListener {
            if(seatRightInfo != null) {
                // The boolean is true only when block equals 1, so any other block value sends
                // false.
                VoiceRoomCore.blockSeat(index, seatRightInfo!!.block == 1)
            }
            dismiss()
        }

        muteMusicBtn.setOnClickListener {
            if(seatRightInfo != null) {
                // As with locking, this is true only when music equals 1.
                VoiceRoomCore.switchMusic(index, seatRightInfo!!.music == 1)
            }
            dismiss()
        }

        takeSeatInBtn.setOnClickListener {
            // Asks for the logged-in user to take this seat. Nothing is done with the result, and
            // the popup closes as soon as the request is sent.
            VoiceRoomCore.takeSeat(UserInfoManager.getInstance().loginUserId, index, null, object :
                RestRequestCallback {
                override fun onSuccess(responseBody: JSONObject?) {

                }

                override fun onFailure(e: IOException?) {

                }
            })

            dismiss()
        }
    }
}
