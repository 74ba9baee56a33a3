/*
 * Sets up and launches a PK match between two member groups in the current voice room. Group
 * members live in the companion's static lists, and an event handler mirrors them into the A and B
 * slots. Selection dialogs set the PK type and duration fields. On start, the screen validates the
 * setup and joins each group's uids into a comma list. If a PK is already cached it asks before
 * overriding, then posts the request and closes when the server returns code 200.
 */
package com.talrevo.mm.voiceroom

import android.os.Bundle
import android.view.View
import android.widget.ImageView
import android.widget.TextView

import com.alibaba.fastjson.JSONObject
import com.talrevo.mm.R
import com.talrevo.mm.activity.UmengBaseActivity
import com.talrevo.mm.core.room.VoiceRoomCore
import com.talrevo.mm.core.room.bean.VoiceRoomUserInfo
import com.talrevo.mm.remote.RestRequestCallback
import com.talrevo.mm.remote.RoomService
import com.talrevo.mm.util.ActivityUtil
import com.talrevo.mm.util.CommonToast
import com.talrevo.mm.util.FP
import com.talrevo.mm.util.ImageUtil
import com.talrevo.mm.voiceroom.event.PkMemberChangeEvent
import com.talrevo.mm.voiceroom.widget.RoomPkMemberSelectDialog
import com.talrevo.mm.voiceroom.widget.RoomPkTimeSelectDialog
import com.talrevo.mm.voiceroom.widget.RoomPkTypeSelectDialog
import com.talrevo.mm.widgt.CircleImageView
import com.talrevo.mm.widgt.CommonOkCancelDialog
import com.orhanobut.logger.Logger

import java.io.IOException

import org.greenrobot.eventbus.Subscribe
import org.greenrobot.eventbus.ThreadMode

class VoiceRoomStartPkActivity : UmengBaseActivity() {

    companion object {
        /**
         * Static, so these lists are shared beyond this instance and outlive it; onDestroy empties
         * both so the next launch starts with no members.
         */
        @JvmStatic
        var groupAMember = ArrayList<VoiceRoomUserInfo>()
        @JvmStatic
        var groupBMember = ArrayList<VoiceRoomUserInfo>()
    }

    /**
     * Type 1 matches the first label branch in the type dialog callback; the default duration is 0
     * min 30 s.
     */
    private var pkType = 1
    private var pkTimeMin = 0
    private var pkTimeSec = 30

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_voice_room_start_pk)
        initView()
    }

    override fun onDestroy() {
        super.onDestroy()
        Logger.i("VoiceRoomStartPkActivity onDestroy")
        groupAMember.clear()
        groupBMember.clear()
    }

    /**
     * Each slot shows only the first member of its group; an empty group falls back to the
     * add-member icon and the placeholder prompt.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    fun onPkMemberChangeEvent(event: PkMemberChangeEvent) {
        if (!FP.empty(groupAMember)) {
            val roomPkMember = groupAMember[0]
            ImageUtil.loadImage(this, roomPkMember.avatar, R.mipmap.default_avatar, findViewById<CircleImageView>(R.id.iv_group_a_member_logo))
            findViewById<TextView>(R.id.tv_group_a_member_nick)?.text = roomPkMember.nick
        } else {
            findViewById<CircleImageView>(R.id.iv_group_a_member_logo)?.setImageResource(R.drawable.icon_add_pk_group_member)
            findViewById<TextView>(R.id.tv_group_a_member_nick)?.text = "选择对象"
        }
        if (!FP.empty(groupBMember)) {
            val roomPkMember = groupBMember[0]
            ImageUtil.loadImage(this, roomPkMember.avatar, R.mipmap.default_avatar, findViewById<CircleImageView>(R.id.iv_group_b_member_logo))
            findViewById<TextView>(R.id.tv_group_b_member_nick)?.text = roomPkMember.nick
        } else {
            findViewById<CircleImageView>(R.id.iv_group_b_member_logo)?.setImageResource(R.drawable.icon_add_pk_group_member)
            findViewById<TextView>(R.id.tv_group_b_member_nick)?.text = "选择对象"
        }
    }

    private fun initView() {
        findViewById<ImageView>(R.id.iv_button_back)?.setOnClickListener {
            finish()
        }

        // pk方式选择
        findViewById<View>(R.id.v_pk_type_bg)?.setOnClickListener {
            RoomPkTypeSelectDialog.show(this, supportFragmentManager, object : RoomPkTypeSelectDialog.OnPkTypeSelectListener {
                override fun onSelect(type: Int) {
                    // pkType is stored before the label switch, so a type other than 1 or 2 is
                    // still sent while the label keeps its old text.
                    pkType = type
                    when (pkType) {
                        1 -> {
                            findViewById<TextView>(R.id.tv_pk_type)?.text = "按人数"
                        }
                        2 -> {
                            findViewById<TextView>(R.id.tv_pk_type)?.text = "按钻石数"
                        }
                    }

                }
            })
        }

        // pk时间选择
        findViewById<View>(R.id.v_pk_time_bg)?.setOnClickListener {
            // The current minutes and seconds are passed in so the dialog opens on the last chosen
            // duration.
            RoomPkTimeSelectDialog.show(this, supportFragmentManager, pkTimeMin, pkTimeSec, object : RoomPkTimeSelectDialog.OnPkTimeSelectListener {
                override fun onTimeSelect(min: Int, sec: Int) {
                    pkTimeMin = min
                    pkTimeSec = sec
                    findViewById<TextView>(R.id.tv_pk_time)?.text = pkTimeMin.toString() + "分" + pkTimeSec + "秒"
                }
            })
        }

        // PK组A选择
        findViewById<ImageView>(R.id.iv_group_a_bg)?.setOnClickListener {
            // The third argument picks the group: 0 for A here, 1 for B below.
            RoomPkMemberSelectDialog.show(this, supportFragmentManager, 0)
        }

        // pk组B选择
        findViewById<ImageView>(R.id.iv_group_b_bg)?.setOnClickListener {
            RoomPkMemberSelectDialog.show(this, supportFragmentManager, 1)
        }

        // PK开始按钮
        findViewById<TextView>(R.id.tv_button_start_pk)?.setOnClickListener {
            startPk()
        }
        findViewById<ImageView>(R.id.iv_goto_pk_history)?.setOnClickListener { ActivityUtil.gotoPkHistoryPage(this) }
    }

    private fun startPk() {
        if (FP.empty(groupAMember)) {
            CommonToast.show("A组成员为空")
            return
        }
        if (FP.empty(groupBMember)) {
            CommonToast.show("B组成员为空")
            return
        }
        if (pkTimeMin == 0 && pkTimeSec == 0) {
            CommonToast.show("PK时间不能为0")
            return
        }
        // This rejects exactly 30 minutes with nonzero seconds: 30:00 passes, 30:15 is refused.
        if (pkTimeMin == 30 && pkTimeSec > 0) {
            CommonToast.show("PK时间最长30分钟")
            return
        }
        // Every uid gets a trailing comma, so uids 5 and 9 give "5,9,"; sendStartPkRequest trims
        // that last character.
        var groupAUids = ""
        for (roomPkMember in groupAMember) {
            groupAUids += roomPkMember.uid.toString() + ","
        }
        var groupBUids = ""
        for (roomPkMember in groupBMember) {
            groupBUids += roomPkMember.uid.toString() + ","
        }
        // When a PK is cached, the request is sent only from the dialog's OK button; cancel does
        // nothing.
        if (VoiceRoomCore.getCachePkInfo() != null) {
            CommonOkCancelDialog.show(this, supportFragmentManager, "", "是否覆盖当前投票?", "取消", "确定", object : CommonOkCancelDialog.OkCancelListener {
                override fun onOk() {
                    sendStartPkRequest(groupAUids, groupBUids)
                }

                override fun onCancel() {

                }
            })
        } else {
            sendStartPkRequest(groupAUids, groupBUids)
        }
    }

    private fun sendStartPkRequest(groupAUids: String, groupBUids: String) {
        val currentRoomId = VoiceRoomCore.getCurrentRoomId()
        val pkType = pkType
        // Total seconds, for example 2 min 15 s gives 135.
        val mDuration = pkTimeMin * 60 + pkTimeSec
        // This drops the trailing comma; the empty-group checks in startPk ensure at least one
        // uid, so length - 1 is never negative.
        val mGroupAUids = groupAUids.substring(0, groupAUids.length - 1)
        val mGroupBUids = groupBUids.substring(0, groupBUids.length - 1)
        RoomService.startPk(currentRoomId, pkType, mDuration, mGroupAUids, mGroupBUids, object : RestRequestCallback {
            // A failure is only logged, and the screen stays open with no toast.
            override fun onFailure(e: IOException?) {
                Logger.e("startPk onFailure", e)
            }

            override fun onSuccess(responseBody: JSONObject?) {
                Logger.json(responseBody?.toJSONString())
                // A null body is not equal to 200 and falls to the else branch; any other code
                // shows the server's desc text and keeps the screen open for another try.
                if (responseBody?.getIntValue("code") == 200) {
                    CommonToast.show("开启PK成功")
                    finish()
                } else {
                    CommonToast.show(responseBody?.getString("desc"))
                }
            }
        })
    }
}
