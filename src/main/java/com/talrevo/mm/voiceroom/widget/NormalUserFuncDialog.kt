/*
 * Menu for an ordinary room user with three items: leave the room, report the room, or cancel.
 * show() creates it through ViewUtils.showPopupComponent with empty arguments.
 */
package com.talrevo.mm.voiceroom.widget

import android.app.Activity
import android.os.Bundle
import android.support.v4.app.FragmentManager
import com.talrevo.mm.activity.ReportActivity
import com.talrevo.mm.core.room.VoiceRoomCore
import com.talrevo.mm.util.ViewUtils

/**
 * 通用用户交互 Dialog
 * 包含退出房间，举报房间等
 */
class NormalUserFuncDialog : BasicControlDialog() {

    companion object{
        const val TAG = "NormalUserFuncDialog"

        @JvmStatic
        fun show(activity : Activity,manager: FragmentManager){
            ViewUtils.showPopupComponent(
                activity,
                manager,
                Bundle(),
                NormalUserFuncDialog::class.java,
                TAG
            )
        }
    }

    override fun initFuncItem() {
        addFuncItem("退出房间","#C800FF"){
            // Leaves the room through VoiceRoomCore before finishing the host activity, then
            // dismisses.
            VoiceRoomCore.leaveRoom(null,0)
            activity?.finish()

            dismissAllowingStateLoss()
        }
        addFuncItem("举报房间","#333333"){
            // Reports room id 0 when VoiceRoomCore has no current room id.
            ReportActivity.reportVoiceRoom(activity,VoiceRoomCore.getCurrentRoomId()?.toLong() ?: 0)

            dismissAllowingStateLoss()
        }
        addFuncItem("取消","#999999"){
            dismissAllowingStateLoss()
        }
    }
}
