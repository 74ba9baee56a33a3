/*
 * Compound view for one member slot in a PK member picker, showing an avatar, a nickname and a
 * selection badge. Callers drive it only through updateState. That call stores the user and the
 * state, which are publicly readable but set only here, and redraws the three child views. The
 * drawing depends on which of four PkMemberState values is given.
 */
package com.talrevo.mm.voiceroom.widget

import android.content.Context
import android.support.constraint.ConstraintLayout
import android.util.AttributeSet
import android.view.LayoutInflater
import android.widget.ImageView
import android.widget.TextView
import com.talrevo.mm.R
import com.talrevo.mm.core.room.bean.VoiceRoomUserInfo
import com.talrevo.mm.util.ImageUtil
import com.talrevo.mm.voiceroom.widget.PkMemberState.STATE_EMPTY
import com.talrevo.mm.voiceroom.widget.PkMemberState.STATE_NOT_SELECTED
import com.talrevo.mm.voiceroom.widget.PkMemberState.STATE_SELECTED
import com.talrevo.mm.voiceroom.widget.PkMemberState.STATE_SELECTED_BY_OTHER_GROUP
import com.talrevo.mm.widgt.CircleImageView

class PkMemberSelectView(context: Context, attrs: AttributeSet?, defStyle: Int) :
    ConstraintLayout(context, attrs, defStyle) {
    /**
     * Both secondary constructors chain to the three-argument one, so code-created and
     * XML-inflated instances inflate the same layout.
     */
    constructor(context: Context) : this(context, null as AttributeSet?)
    constructor(context: Context, attrs: AttributeSet?) : this(context, attrs, 0)

    /**
     * Last user passed to updateState, possibly null.
     */
    var userInfo: VoiceRoomUserInfo? = null
        private set
    /**
     * Starts as STATE_EMPTY, but the child views are not adjusted until the first updateState
     * call.
     */
    var state = STATE_EMPTY
        private set

    init {
        // Attaching the layout to this view lets the later findViewById calls find its children.
        LayoutInflater.from(context).inflate(R.layout.layout_pk_member_select_view, this, true)
    }

    fun updateState(userInfo: VoiceRoomUserInfo?, stateParam: PkMemberState) {
        // Fields are stored before redrawing. Every child lookup is null-safe, so a missing id
        // just skips that step.
        state = stateParam

        this.userInfo = userInfo

        when (stateParam) {
            STATE_EMPTY -> {
                // An empty slot shows the empty-seat icon and hides the nick and badge, ignoring
                // any userInfo passed in.
                findViewById<CircleImageView?>(R.id.iv_member_logo)?.setImageResource(R.drawable.icon_voice_room_seat_empty)

                findViewById<TextView?>(R.id.tv_member_nick)?.visibility = GONE
                findViewById<ImageView?>(R.id.iv_member_selected_state)?.visibility = GONE
            }

            STATE_NOT_SELECTED -> {
                // Passes default_avatar as the fallback resource. A null userInfo gives a null
                // avatar URL.
                ImageUtil.loadImage(
                    context,
                    userInfo?.avatar,
                    R.mipmap.default_avatar,
                    findViewById<CircleImageView?>(R.id.iv_member_logo)
                )

                findViewById<TextView?>(R.id.tv_member_nick)?.visibility = VISIBLE
                // A null nick leaves the TextView empty.
                findViewById<TextView?>(R.id.tv_member_nick)?.text = userInfo?.nick
                findViewById<ImageView?>(R.id.iv_member_selected_state)?.visibility = VISIBLE
                findViewById<ImageView?>(R.id.iv_member_selected_state)
                    ?.setImageResource(R.drawable.icon_member_unselected)
            }

            // Same as the unselected case except for the badge drawable.
            STATE_SELECTED -> {
                ImageUtil.loadImage(
                    context,
                    userInfo?.avatar,
                    R.mipmap.default_avatar,
                    findViewById<CircleImageView?>(R.id.iv_member_logo)
                )

                findViewById<TextView?>(R.id.tv_member_nick)?.visibility = VISIBLE
                findViewById<TextView?>(R.id.tv_member_nick)?.setText(userInfo?.nick)
                findViewById<ImageView?>(R.id.iv_member_selected_state)?.visibility = VISIBLE
                findViewById<ImageView?>(R.id.iv_member_selected_state)
                    ?.setImageResource(R.drawable.icon_member_selected)
            }

            // Same again, but with the badge for a member already chosen by the other group.
            STATE_SELECTED_BY_OTHER_GROUP -> {
                ImageUtil.loadImage(
                    context,
                    userInfo?.avatar,
                    R.mipmap.default_avatar,
                    findViewById<CircleImageView?>(R.id.iv_member_logo)
                )

                findViewById<TextView?>(R.id.tv_member_nick)?.visibility = VISIBLE
                findViewById<TextView?>(R.id.tv_member_nick)?.setText(userInfo?.nick)
                findViewById<ImageView?>(R.id.iv_member_selected_state)?.visibility = VISIBLE
                findViewById<ImageView?>(R.id.iv_member_selected_state)
                    ?.setImageResource(R.drawable.icon_member_selected_by_other)
            }
        }
    }
}
