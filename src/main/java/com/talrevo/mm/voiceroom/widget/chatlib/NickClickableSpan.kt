/*
 * Makes a user's nickname inside chat text tappable, painting it in a chosen colour with no
 * underline. A tap picks one of two dialogs. The room-management dialog opens when the viewer is
 * the room owner or a room manager and the tapped user is neither the viewer nor the owner. In
 * every other case a basic info card opens. Both dialogs open on the application's current top
 * activity.
 */
package com.talrevo.mm.voiceroom.widget.chatlib

import android.graphics.Color
import android.support.v7.app.AppCompatActivity
import android.text.TextPaint
import android.text.style.ClickableSpan
import android.view.View

import com.talrevo.mm.app.UserInfoManager
import com.talrevo.mm.app.VactorApplication
import com.talrevo.mm.core.room.VoiceRoomCore
import com.talrevo.mm.voiceroom.userinfocard.BasicUserInfoCard
import com.talrevo.mm.voiceroom.widget.RoomUserManagerDialog

class NickClickableSpan : ClickableSpan {
    /**
     * Default ARGB colour 0x99ffffff is white at alpha 153 of 255. Only the single-argument
     * constructor keeps this value.
     */
    internal var color: Int = 0x99ffffff.toInt()
    internal var uid: Long = 0

    constructor(userid: Long) {
        this.uid = userid
    }

    constructor(userid: Long, color: Int) {
        this.uid = userid
        this.color = color
    }

    constructor(userid: Long, color: String) {
        this.uid = userid
        // Color.parseColor accepts forms such as "#RRGGBB" or "#AARRGGBB" and throws
        // IllegalArgumentException on text it cannot parse.
        this.color = Color.parseColor(color)
    }

    override fun updateDrawState(ds: TextPaint) {
        super.updateDrawState(ds)
        ds.color = this.color
        ds.isUnderlineText = false
    }

    override fun onClick(v: android.view.View) {
        // A uid of zero or below makes the tap do nothing.
        if (uid > 0) {
            var isOnMicNick = uid == VoiceRoomCore.getRoomOwId()
            var isOnMicNickMgr = VoiceRoomCore.isRoomManager(uid)

            var myId = UserInfoManager.getInstance().loginUserId
            var isMyselfRoomOwer = myId == VoiceRoomCore.getRoomOwId()
            var isMyRoomMgr = VoiceRoomCore.isRoomManager(myId)
            // Example: a manager tapping another manager gets the management dialog. The same
            // manager tapping the owner, or tapping their own nick, gets the info card.
            if (myId != uid  && !isOnMicNick &&  (isMyselfRoomOwer || isMyRoomMgr)) {
                val activity = VactorApplication.getInstance().topActivity as AppCompatActivity
                RoomUserManagerDialog.show(activity, activity.supportFragmentManager, uid)
            } else {
                val activity = VactorApplication.getInstance().topActivity as AppCompatActivity
                BasicUserInfoCard.show(activity, activity.supportFragmentManager, uid)
            }
        }
    }
}
