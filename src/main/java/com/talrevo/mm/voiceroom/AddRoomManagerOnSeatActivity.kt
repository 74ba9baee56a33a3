/*
 * Screen for choosing one seated guest from eight seat views and making them a room manager for a
 * chosen duration. onCreate binds the eight RoomManagerSelectView slots in order, fills them from
 * cached seat info by seat index, and wires up the duration dialog and the submit button. Clicks
 * go through onMemberSelectViewClick, which keeps mSelectedUser as the one shared selection.
 * addManager then sends that user's uid and managerTime to RoomService and closes the screen when
 * the reply code is 200.
 */
package com.talrevo.mm.voiceroom

import android.os.Bundle
import android.widget.ImageView
import android.widget.TextView
import com.alibaba.fastjson.JSONObject
import com.talrevo.mm.R
import com.talrevo.mm.activity.UmengBaseActivity
import com.talrevo.mm.core.room.VoiceRoomCore
import com.talrevo.mm.core.room.bean.VoiceRoomUserInfo
import com.talrevo.mm.remote.RestRequestCallback
import com.talrevo.mm.remote.RoomService
import com.talrevo.mm.util.CommonToast
import com.talrevo.mm.util.FP
import com.talrevo.mm.voiceroom.widget.ManagerTimeSelectDialog
import com.talrevo.mm.voiceroom.widget.RoomManagerSelectView
import com.talrevo.mm.voiceroom.widget.RoomManagerState
import com.orhanobut.logger.Logger
import java.io.IOException

class AddRoomManagerOnSeatActivity : UmengBaseActivity() {

    /**
     * The guest picked for promotion; null means nothing is chosen. It is only assigned while it
     * is null, so one guest is picked at a time.
     */
    private var mSelectedUser: VoiceRoomUserInfo? = null
    /**
     * Slot views in seat order, so list position i holds seat index i + 1.
     */
    private var memberSelectViewList = ArrayList<RoomManagerSelectView>()
    /**
     * Duration passed to setManager. It starts at 60 * 60 = 3600 and is replaced by whatever value
     * the time dialog returns.
     */
    var managerTime: Long = 60 * 60;

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_add_room_manager_on_seat)
        findViewById<ImageView>(R.id.iv_button_back)?.apply {
            setOnClickListener { finish() }
        }
        // The order of these adds matters, because seat index n is looked up at list position n -
        // 1 below.
        memberSelectViewList.add(findViewById<RoomManagerSelectView>(R.id.pk_member_1))
        memberSelectViewList.add(findViewById<RoomManagerSelectView>(R.id.pk_member_2))
        memberSelectViewList.add(findViewById<RoomManagerSelectView>(R.id.pk_member_3))
        memberSelectViewList.add(findViewById<RoomManagerSelectView>(R.id.pk_member_4))
        memberSelectViewList.add(findViewById<RoomManagerSelectView>(R.id.pk_member_5))
        memberSelectViewList.add(findViewById<RoomManagerSelectView>(R.id.pk_member_6))
        memberSelectViewList.add(findViewById<RoomManagerSelectView>(R.id.pk_member_7))
        memberSelectViewList.add(findViewById<RoomManagerSelectView>(R.id.pk_member_8))
        for (memberSelectView in memberSelectViewList) {
            memberSelectView.setOnClickListener{onMemberSelectViewClick(it as RoomManagerSelectView)}
        }
        // Only seats listed in the cache are updated; the other slots keep the state their layout
        // gives them.
        var seatInfo = VoiceRoomCore.getCacheRoomSeatInfo()
        seatInfo?.apply {
            seatInfo.seat_guest?.apply {
                if (!FP.empty(this)){
                    for(seatGuestUserInfo in this){
                        // Seat indexes must be 1 to 8, otherwise get throws
                        // IndexOutOfBoundsException. For example, a guest at index 3 updates
                        // pk_member_3 at position 2.
                        memberSelectViewList.get(seatGuestUserInfo.index-1).updateState(seatGuestUserInfo,getUserState(seatGuestUserInfo))

                    }
                }
            }
        }

        findViewById<TextView>(R.id.tv_add_manager_button)?.apply {
            setOnClickListener {addManager()}
        }
        findViewById<TextView>(R.id.et_manager_time)?.apply {
            setOnClickListener {
                // The dialog callback stores the chosen duration and shows its label text in the
                // same field that opened the dialog.
                ManagerTimeSelectDialog.show(this@AddRoomManagerOnSeatActivity,supportFragmentManager , object:ManagerTimeSelectDialog.OnTimeSelectedListener{
                    override fun onSelected(mTime: Long, mContent: String) {
                        managerTime = mTime;
                        findViewById<TextView>(R.id.et_manager_time)?.apply {
                            this.setText(mContent)
                        }
                    }
                });
            }
        }
    }

    /**
     * Needs a selection first. The request carries the current room id, the selected uid and
     * managerTime. Only reply code 200 toasts success and finishes; any other code toasts the
     * server's desc.
     */
    private fun addManager() {
        if (mSelectedUser == null) {
            CommonToast.show("请选择要添加的用户")
            return
        } else {
            var roomId = VoiceRoomCore.getCurrentRoomId()
            mSelectedUser?.let { RoomService.setManager(roomId, it.uid, managerTime, object:RestRequestCallback{
                // A network failure is only logged: the screen stays open and the selection is
                // kept, so the user can tap again.
                override fun onFailure(e: IOException?) {
                    Logger.e("setManager onFailure",e)
                }

                override fun onSuccess(responseBody: JSONObject?) {
                    Logger.json(responseBody?.toJSONString())
                    if (responseBody != null) {
                        if(responseBody.getIntValue("code") == 200){
                            CommonToast.show("设置成功")
                            finish()
                        }else{
                            CommonToast.show(responseBody.getString("desc"))
                        }

                    }else{
                        CommonToast.show(responseBody?.getString("desc"))
                    }
                }

            }) }
        }
    }

    /**
     * Toggles the clicked slot. A selected slot is cleared. An unselected slot becomes selected
     * only if nothing else is. Empty slots and existing managers fall to the else branch and are
     * ignored.
     */
    private fun onMemberSelectViewClick(memberSelectView: RoomManagerSelectView) {
        var currentState = memberSelectView.state
        when (currentState) {
            RoomManagerState.STATE_SELECTED -> {
                mSelectedUser = null
                memberSelectView.updateState(memberSelectView.userInfo, RoomManagerState.STATE_NOT_SELECTED)


            }
            RoomManagerState.STATE_NOT_SELECTED -> {

                if (mSelectedUser == null) {
                    mSelectedUser = memberSelectView.userInfo
                    memberSelectView.updateState(mSelectedUser, RoomManagerState.STATE_SELECTED)
                } else {
                    // A second pick is refused until the current one is cleared by clicking its
                    // slot again.
                    CommonToast.show("每次只能添加一个管理员")

                }

            }
            else -> {
//                do nothing
            }

        }
    }

    /**
     * Checks run in priority order: null gives empty, and an existing manager is matched before
     * the selection test, so a manager never shows as selected. During onCreate mSelectedUser is
     * still null, so the result there is empty, in-manager-list or not-selected.
     */
    private fun getUserState(userInfo: VoiceRoomUserInfo?): RoomManagerState {
        if (null == userInfo) {
            return RoomManagerState.STATE_EMPTY
        } else if (VoiceRoomCore.isRoomManager(userInfo.uid)) {
            return RoomManagerState.STATE_IN_MANAGER_LIST
        } else if (userInfo == this.mSelectedUser) return RoomManagerState.STATE_SELECTED
        else return RoomManagerState.STATE_NOT_SELECTED
    }


}
