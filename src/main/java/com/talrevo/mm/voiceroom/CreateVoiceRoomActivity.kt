/*
 * Form screen that creates a voice room. createRoom checks the name and notice locally, then sends
 * them to RoomService while a modal progress dialog is shown. A reply code of 200 opens the new
 * room by its returned roomId and closes this screen. Any other code, or a network failure,
 * dismisses the dialog and shows a toast instead.
 */
package com.talrevo.mm.voiceroom

import android.app.ProgressDialog
import android.os.Bundle
import android.util.Log
import android.widget.ImageView
import android.widget.TextView
import com.alibaba.fastjson.JSONObject
import com.talrevo.mm.R
import com.talrevo.mm.activity.UmengBaseActivity
import com.talrevo.mm.remote.RestRequestCallback
import com.talrevo.mm.remote.RoomService
import com.talrevo.mm.util.ActivityUtil
import com.talrevo.mm.util.CommonToast
import com.talrevo.mm.util.FP
import com.talrevo.mm.util.StringUtil
import com.talrevo.mm.widgt.CustomEditText
import java.io.IOException

class CreateVoiceRoomActivity : UmengBaseActivity() {

    companion object {
        private const val TAG = "CreateVoiceRoomActivity"
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_create_voice_room)
        initView()
    }

    private fun initView() {
        findViewById<ImageView>(R.id.iv_button_close)?.apply {
            setOnClickListener {
                finish()
            }
        }
        findViewById<TextView>(R.id.tv_button_create_room)?.apply {
            setOnClickListener {
                createRoom()
            }
        }
    }

    private fun createRoom() {
        val title = findViewById<CustomEditText>(R.id.et_room_name)?.editableText.toString()

        if (FP.empty(title)) {
            CommonToast.show("房间名不能为空")
            return
        }

        // Length is measured by StringUtil.stringLength, not String.length. The name may be at
        // most 10 by that measure, and the notice at most 12.
        if (StringUtil.stringLength(title) > 10) {
            CommonToast.show("房间名最多10个字")
            return
        }

        val notice = findViewById<CustomEditText>(R.id.et_room_topic)?.editableText.toString()

        if (FP.empty(notice)) {
            CommonToast.show("房间公告不能为空")
            return
        }

        if (StringUtil.stringLength(notice) > 12) {
            CommonToast.show("房间公告最多12个字")
            return
        }

        // Indeterminate and non-cancelable by the back key. Both callbacks dismiss it first, so it
        // never stays on screen after a reply.
        val progressDialog = ProgressDialog.show(this, "", getString(R.string.common_submit_data_tips), true)
        progressDialog.show()

        RoomService.createRoom(title, notice, 1, object : RestRequestCallback {
            override fun onSuccess(responseBody: JSONObject?) {
                progressDialog.dismiss()
                val code = responseBody?.getIntValue("code")
                // A null body gives a null code, so it takes this failure branch and the toast
                // receives a null desc.
                if (code == null || code != 200) {
                    CommonToast.show(responseBody?.getString("desc"))
                } else {
                    // Expects data.room.roomId in the reply. A missing data or room object throws
                    // a NullPointerException here.
                    val data = responseBody!!.getJSONObject("data")
                    val room = data.getJSONObject("room")
                    val roomId = room.getString("roomId")
                    ActivityUtil.gotoNewVoiceRoomActivity(this@CreateVoiceRoomActivity, roomId, "")
                    finish()
                }
            }

            override fun onFailure(e: IOException?) {
                Log.e(TAG, "createRoom onFailure", e)
                // The dialog is dismissed before the toast, so the user can edit the form and
                // retry.
                progressDialog.dismiss()
                CommonToast.show("服务器异常，创建房间失败")
            }
        })
    }
}
