/*
 * Shows a small control dialog that lets a user act on their own seat: leave it, open their
 * profile, or cancel. The companion show packs the uid and seat index into the fragment arguments,
 * onCreate reads the index back, and initFuncItem builds three items whose click handlers each
 * dismiss the dialog.
 */
package com.talrevo.mm.voiceroom.widget

import android.app.Activity
import android.os.Bundle
import android.support.v4.app.FragmentManager
import android.util.Log
import android.view.View
import com.alibaba.fastjson.JSONObject
import com.talrevo.mm.core.room.VoiceRoomCore
import com.talrevo.mm.remote.RestRequestCallback
import com.talrevo.mm.util.ActivityUtil
import com.talrevo.mm.util.ViewUtils
import com.orhanobut.logger.Logger
import java.io.IOException

class UserSelfManagerDialog : BasicControlDialog() {

    private var seatIndex: Int = 0

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // When the arguments or this key are missing, seatIndex stays 0.
        seatIndex = arguments?.getInt(INDEX_KEY) ?: 0

    }

    override fun initFuncItem() {
        addFuncItem("下座", "#333333", View.OnClickListener {

            // The leave request is not awaited: the dialog closes right after it is sent, and the
            // reply is only logged.
            VoiceRoomCore.leaveSeat(mUid, seatIndex,
                    VoiceRoomCore.getCurrentRoomId(), object : RestRequestCallback {
                override fun onSuccess(responseBody: JSONObject?) {
                    Logger.json(responseBody?.toJSONString())
                }

                override fun onFailure(e: IOException?) {
                    Log.e(TAG, "leaveSeat error.", e)
                }
            })
            // This variant dismisses even if the host's state has already been saved.
            dismissAllowingStateLoss()
        })
        addFuncItem("个人资料", "#333333", View.OnClickListener {
            gotoUserProfileActivity()
            dismissAllowingStateLoss()
        })

        addFuncItem("取消", "#999999", View.OnClickListener {
            dismissAllowingStateLoss()
        })
    }


    private fun gotoUserProfileActivity() {
        ActivityUtil.gotoUserProfileActivity(activity, mUid)
    }

    companion object {
        const val TAG = "UserSelfManagerDialog"
        const val INDEX_KEY = "INDEX_KEY"

        @JvmStatic
        fun show(activity: Activity, manager: FragmentManager,
                 uid: Long, seatIndex: Int) {
            val args = Bundle().apply {
                // The uid is stored under the key "BasicControlDialog", while the seat index uses
                // INDEX_KEY.
                putLong("BasicControlDialog", uid)
                putInt(INDEX_KEY, seatIndex)
            }

            ViewUtils.showPopupComponent(activity, manager, args, UserSelfManagerDialog::class.java, TAG)
        }

    }
}
