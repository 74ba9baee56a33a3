/*
 * Lets the user change the current voice room's name and announcement. The form is filled in from
 * VoiceRoomCore's cached room info, checked locally when the user confirms, and then sent through
 * RoomService.createRoom while a progress dialog is shown. The close button, or a response whose
 * code is 200, ends the activity. Any other response, or a network failure, keeps the form open
 * and shows a toast.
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
import com.talrevo.mm.core.room.VoiceRoomCore
import com.talrevo.mm.remote.RestRequestCallback
import com.talrevo.mm.remote.RoomService
import com.talrevo.mm.util.CommonToast
import com.talrevo.mm.util.FP
import com.talrevo.mm.util.StringUtil
import com.talrevo.mm.widgt.CustomEditText
import java.io.IOException

class EditVoiceRoomInfoActivity : UmengBaseActivity() {

    companion object {
        const val TAG = "EditVoiceRoomInfo"
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_edit_voice_room_info)
        initView()
    }

    private fun initView() {
        findViewById<ImageView>(R.id.iv_button_close)?.setOnClickListener {
            finish()
        }
        findViewById<TextView>(R.id.tv_button_edit_room_info_confirm)?.setOnClickListener {
            editRoomInfo()
        }
        // Each field calls getCacheRoomInfo on its own; when no room info is cached, the safe
        // calls pass null as the text.
        findViewById<CustomEditText>(R.id.et_room_name)?.setText(VoiceRoomCore.getCacheRoomInfo()?.title, TextView.BufferType.NORMAL)
        findViewById<CustomEditText>(R.id.et_room_topic)?.setText(VoiceRoomCore.getCacheRoomInfo()?.intro, TextView.BufferType.NORMAL)
    }

    private fun editRoomInfo() {
        // The checks run in a fixed order and stop at the first failure with a toast: empty name,
        // name longer than 10, empty topic, then topic longer than 12. Length comes from
        // StringUtil.stringLength rather than String.length, so that helper decides how characters
        // are counted.
        val roomName = findViewById<CustomEditText>(R.id.et_room_name)?.editableText.toString()
        if (FP.empty(roomName)) {
            CommonToast.show("房间名不能为空")
            return
        }
        if (StringUtil.stringLength(roomName) > 10) {
            CommonToast.show("房间名最多10个字")
            return
        }
        val roomTopic = findViewById<CustomEditText>(R.id.et_room_topic)?.editableText.toString()
        if(FP.empty(roomTopic)) {
            CommonToast.show("房间公告不能为空")
            return
        }
        if (StringUtil.stringLength(roomTopic) > 12) {
            CommonToast.show("房间公告最多12个字")
            return
        }

        // The dialog has an empty title and is indeterminate. Both callbacks below dismiss it
        // before they do anything else, so a failed or rejected request returns the user to an
        // editable form.
        val progressDialog = ProgressDialog.show(
            this,
            "",
            getString(R.string.common_submit_data_tips),
            true
        )
        progressDialog.show()
        RoomService.createRoom(roomName, roomTopic, 1, object : RestRequestCallback {
                override fun onFailure(error: IOException?) {
                    Log.e(TAG, "editRoomInfo onFailure", error)
                    progressDialog.dismiss()
                    CommonToast.show("服务器异常，修改房间信息失败")
                }
                override fun onSuccess(responseBody: JSONObject?) {
                    Log.i(TAG, "editRoomInfo onSuccess result=${responseBody?.toJSONString()}")
                    progressDialog.dismiss()
                    // code is null only when the body is null. fastjson's getIntValue gives 0 for
                    // a missing key, so only an explicit 200 counts as success. For example,
                    // {"code":200} closes the screen, while {"code":500,"desc":"busy"} shows
                    // "busy".
                    val code = responseBody?.getIntValue("code")
                    if (code != null && code == 200) {
                        CommonToast.show("修改房间信息成功")
                        finish()
                    } else {
                        CommonToast.show(responseBody?.getString("desc"))
                    }
                }
            }
        )
    }
}
