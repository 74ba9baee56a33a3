/*
 * Shows one room member as a selectable cell for choosing room managers, with an avatar, a
 * nickname and a badge picked by RoomManagerState. The layout is inflated once in the constructor.
 * Each updateState call records the user and state, then looks up the child views again and
 * redraws them for that state.
 */
package com.talrevo.mm.voiceroom.widget

import android.content.Context
import android.support.constraint.ConstraintLayout
import android.util.AttributeSet
import android.view.LayoutInflater
import android.view.View
import android.widget.ImageView
import android.widget.TextView

import com.talrevo.mm.R
import com.talrevo.mm.core.room.bean.VoiceRoomUserInfo
import com.talrevo.mm.util.ImageUtil
import com.talrevo.mm.widgt.CircleImageView

class RoomManagerSelectView : ConstraintLayout {

    /**
     * The setter is private, so only updateState changes this and it matches what is drawn.
     */
    var userInfo: VoiceRoomUserInfo? = null
        private set

    /**
     * Starts as STATE_EMPTY, but the views are not redrawn until updateState is called.
     */
    var state: RoomManagerState = RoomManagerState.STATE_EMPTY
        private set

    @JvmOverloads
    constructor(context: Context, attrs: AttributeSet? = null, defStyleAttr: Int = 0) : super(context, attrs, defStyleAttr) {
        // Attaches the layout to this view so findViewById in updateState can reach
        // iv_member_logo, tv_member_nick and iv_member_selected_state; a missing view is skipped
        // by the safe calls.
        LayoutInflater.from(context).inflate(R.layout.layout_pk_member_select_view, this, true)
    }

    fun updateState(userInfo: VoiceRoomUserInfo?, state: RoomManagerState) {

        // Stored before drawing in every state, including STATE_EMPTY, where the user is kept but
        // not shown.
        this.state = state
        this.userInfo = userInfo

        when (state) {
            // Both the nick and the badge are hidden, so nothing from an earlier user stays
            // visible.
            RoomManagerState.STATE_EMPTY -> {
                findViewById<CircleImageView>(R.id.iv_member_logo)?.setImageResource(R.drawable.icon_voice_room_seat_empty)
                findViewById<TextView>(R.id.tv_member_nick)?.visibility = View.GONE
                findViewById<ImageView>(R.id.iv_member_selected_state)?.visibility = View.GONE
            }

            RoomManagerState.STATE_NOT_SELECTED -> {
                ImageUtil.loadImage(context, userInfo?.avatar, R.mipmap.default_avatar,
                        findViewById<CircleImageView>(R.id.iv_member_logo))
                // Visibility must be set back to VISIBLE because an earlier STATE_EMPTY call may
                // have hidden these views.
                findViewById<TextView>(R.id.tv_member_nick)?.visibility = View.VISIBLE
                findViewById<TextView>(R.id.tv_member_nick)?.text = userInfo?.nick
                findViewById<ImageView>(R.id.iv_member_selected_state)?.visibility = View.VISIBLE
                findViewById<ImageView>(R.id.iv_member_selected_state)?.setImageResource(R.drawable.icon_member_unselected)
            }

            // Drawn like STATE_NOT_SELECTED except for the badge drawable.
            RoomManagerState.STATE_SELECTED -> {
                ImageUtil.loadImage(context, userInfo?.avatar, R.mipmap.default_avatar,
                        findViewById<CircleImageView>(R.id.iv_member_logo))
                findViewById<TextView>(R.id.tv_member_nick)?.visibility = View.VISIBLE
                findViewById<TextView>(R.id.tv_member_nick)?.text = userInfo?.nick
                findViewById<ImageView>(R.id.iv_member_selected_state)?.visibility = View.VISIBLE
                findViewById<ImageView>(R.id.iv_member_selected_state)?.setImageResource(R.drawable.icon_member_selected)
            }

            // Drawn like the selected states, with the icon_member_selected_by_other badge to tell
            // this user apart from one picked in this view.
            RoomManagerState.STATE_IN_MANAGER_LIST -> {
                ImageUtil.loadImage(context, userInfo?.avatar, R.mipmap.default_avatar,
                        findViewById<CircleImageView>(R.id.iv_member_logo))
                findViewById<TextView>(R.id.tv_member_nick)?.visibility = View.VISIBLE
                findViewById<TextView>(R.id.tv_member_nick)?.text = userInfo?.nick
                findViewById<ImageView>(R.id.iv_member_selected_state)?.visibility = View.VISIBLE
                findViewById<ImageView>(R.id.iv_member_selected_state)?.setImageResource(R.drawable.icon_member_selected_by_other)
            }
        }
    }
}
