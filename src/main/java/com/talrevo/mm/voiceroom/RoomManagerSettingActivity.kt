/*
 * Grants manager rights in the current voice room to a user found by numeric user ID. The time
 * field opens ManagerTimeSelectDialog, which stores the chosen duration in managerTime and shows
 * its label. Confirm makes two async calls in a chain: it looks up the ID with
 * UserService.searchByUserNum, and only a successful lookup leads to setManager. setManager sends
 * the uid with whatever managerTime holds at that moment.
 */
package com.talrevo.mm.voiceroom

import android.os.Bundle
import android.view.View
import android.widget.ImageView
import android.widget.TextView
import com.alibaba.fastjson.JSONObject
import com.talrevo.mm.R
import com.talrevo.mm.activity.UmengBaseActivity
import com.talrevo.mm.bean.User
import com.talrevo.mm.core.room.VoiceRoomCore
import com.talrevo.mm.remote.RestRequestCallback
import com.talrevo.mm.remote.RoomService
import com.talrevo.mm.remote.UserService
import com.talrevo.mm.util.CommonToast
import com.talrevo.mm.util.FP
import com.talrevo.mm.voiceroom.widget.ManagerTimeSelectDialog
import com.talrevo.mm.widgt.CustomEditText
import com.orhanobut.logger.Logger
import java.io.IOException

class RoomManagerSettingActivity : UmengBaseActivity() {

    /**
     * This is the duration sent by setManager. It starts at 3600 until the dialog replaces it with
     * the selected time.
     */
    private var managerTime: Long = 3600

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_room_manager_setting)
        initView()
    }

    private fun initView() {
        findViewById<ImageView>(R.id.iv_button_back)?.let {
            it.setOnClickListener(object : View.OnClickListener {
                override fun onClick(view: View) {
                    finish()
                }
            })
        }

        findViewById<TextView>(R.id.et_manager_time)?.let {
            it.setOnClickListener(object : View.OnClickListener {
                override fun onClick(view: View) {
                    ManagerTimeSelectDialog.show(this@RoomManagerSettingActivity, supportFragmentManager,
                            object : ManagerTimeSelectDialog.OnTimeSelectedListener {
                                override fun onSelected(time: Long, content: String) {
                                    // Only the stored value is sent; the content string just
                                    // labels the field.
                                    managerTime = time
                                    findViewById<TextView>(R.id.et_manager_time)?.let { timeView ->
                                        timeView.text = content
                                    }
                                }
                            })
                }
            })
        }



        findViewById<TextView>(R.id.tv_set_room_manager_confirm)?.let {
            it.setOnClickListener(object : View.OnClickListener {
                override fun onClick(view: View) {
                    // If the edit view is missing, the null editableText becomes the string
                    // "null". That passes the empty check, then fails toLong and shows the
                    // invalid-ID toast.
                    val input = findViewById<CustomEditText>(R.id.et_user_num)?.editableText.toString()
                    if (FP.empty(input)) {
                        CommonToast.show("请输入用户ID")
                        return
                    }

                    // The catch covers the NumberFormatException from toLong, for example "12a" or
                    // a number past Long range. It does not cover errors thrown later inside the
                    // async callbacks.
                    try {
                        UserService.searchByUserNum(input.toLong(), object : RestRequestCallback {
                            override fun onFailure(e: IOException?) {
                                CommonToast.show("用户不存在")
                            }

                            override fun onSuccess(responseBody: JSONObject?) {
                                Logger.json(responseBody?.toJSONString())
                                if (responseBody != null && responseBody.getIntValue("code") == 200) {
                                    // This expects a data object that holds a user entry; its uid
                                    // is what becomes the manager.
                                    val user = responseBody.getJSONObject("data").getObject("user", User::class.java)
                                    setManager(user.uid)
                                } else {
                                    CommonToast.show("用户不存在")
                                }
                            }
                        })
                    } catch (e: Exception) {
                        CommonToast.show("请输入有效用户ID")
                    }
                }
            })
        }
    }

    /**
     * A failure here is only logged, so the user sees no toast when the request itself fails.
     */
    fun setManager(uid: Long) {
        RoomService.setManager(VoiceRoomCore.currentRoomId, uid, managerTime,
                object : RestRequestCallback {
                    override fun onFailure(e: IOException?) {
                        Logger.e("setManager onFailure", e)
                    }

                    override fun onSuccess(responseBody: JSONObject?) {
                        Logger.json(responseBody?.toJSONString())
                        if (responseBody != null && responseBody.getIntValue("code") == 200) {
                            CommonToast.show("设置成功")
                        } else {
                            CommonToast.show(responseBody?.getString("desc"))
                        }
                    }
                })
    }
}
