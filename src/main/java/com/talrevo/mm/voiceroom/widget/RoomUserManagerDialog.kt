/*
 * Builds the action menu shown when a room member is tapped in a voice room: send a gift, open the
 * profile, pull the user to a free seat, lock or unlock their public chat, kick them, or cancel.
 * When the view is created, the dialog registers on EventBus and requests the user's details. The
 * result arrives through onQueryUserDetailInfoResult and fills mUserInfo, which the gift and seat
 * actions need. Which items appear depends on whether the viewed user is a room manager and
 * whether the logged-in user is the room owner. Network actions report their outcome through
 * toasts in RestRequestCallback, while the dialog is usually dismissed right after the request is
 * sent.
 */
package com.talrevo.mm.voiceroom.widget

import android.app.Activity
import android.content.Intent
import android.os.Bundle
import android.support.v4.app.FragmentManager
import android.view.View
import android.widget.TextView

import com.alibaba.fastjson.JSONObject
import com.talrevo.mm.R
import com.talrevo.mm.activity.NewProfileActivity
import com.talrevo.mm.app.UserInfoManager
import com.talrevo.mm.bean.User
import com.talrevo.mm.core.room.VoiceRoomCore
import com.talrevo.mm.core.room.bean.VoiceRoomUserInfo
import com.talrevo.mm.event.Event
import com.talrevo.mm.gift.BasicGiftPageDialog
import com.talrevo.mm.remote.RestRequestCallback
import com.talrevo.mm.remote.RoomService
import com.talrevo.mm.util.CommonToast
import com.talrevo.mm.util.ViewUtils
import com.orhanobut.logger.Logger

import java.io.IOException

import org.greenrobot.eventbus.EventBus
import org.greenrobot.eventbus.Subscribe
import org.greenrobot.eventbus.ThreadMode

/**
 *desc:room user info manager dialog
 */
class RoomUserManagerDialog : BasicControlDialog() {

    companion object {

        const val TAG = "RoomUserManagerDialog"

        /**
         * show user info dialog
         */
        @JvmStatic
        fun show(activity: Activity,
                 manager: FragmentManager,
                 userUid: Long) {
            // The viewed user's uid is put in the arguments Bundle under the key
            // "BasicControlDialog" and handed to ViewUtils.showPopupComponent with the dialog
            // class and TAG.
            val arg = Bundle()
            arg.putLong("BasicControlDialog", userUid)
            ViewUtils.showPopupComponent(activity, manager, arg, RoomUserManagerDialog::class.java, TAG)
        }
    }

    /**
     * Set only by the detail-query event and cleared in onDestroyView. While it is null, the gift
     * item does nothing and the pull-to-seat item closes the dialog without a request.
     */
    private var mUserInfo: User? = null

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        // Registering before the query is issued means a result event posted afterwards reaches
        // this dialog.
        EventBus.getDefault().register(this)
        //query userDetailInfo
        UserInfoManager.getInstance().getUserDetailInfo(mUid, false)
    }

    override fun onDestroyView() {
        super.onDestroyView()
        mUserInfo = null
        // Pairs with the register call in onViewCreated. EventBus rejects registering the same
        // subscriber twice, so every view creation must be matched by this unregister.
        EventBus.getDefault().unregister(this)
    }

    /**
     * Adds the items in display order. Gift, profile, pull-to-seat and cancel are always added;
     * chat lock and kick depend on the manager checks below.
     */
    override fun initFuncItem() {
        //compare level
        val uid1 = mUid
        val uid2 = VoiceRoomCore.getRoomOwId()
        var timair1 = if (uid1 < uid2) -1 else if (uid1 == uid2) 0 else 1
        val inManager1 = VoiceRoomCore.isRoomManager(mUid)

        val uid3 = UserInfoManager.getInstance().loginUserId
        val uid4 = VoiceRoomCore.getRoomOwId()
        var timair2 = if (uid3 < uid4) -1 else if (uid3 == uid4) 0 else 1
        val inManager2 = VoiceRoomCore.isRoomManager(uid3)
        addFuncItem("送礼物", "#333333", View.OnClickListener {
            gotoGiftPage()
        })
        addFuncItem("看资料", "#333333", View.OnClickListener {
            gotoUserProfileActivity()
            dismissAllowingStateLoss()
        })
        addFuncItem("抱TA上麦", "#333333", View.OnClickListener {
            //此处走，拉人上麦的接口
            if (VoiceRoomCore.isUserInSeat(mUid)) {
                CommonToast.show("用户已经在麦上")
                dismissAllowingStateLoss()
                return@OnClickListener
            }
            // userNum falls back to 0 when the detail query has not returned yet. In that case the
            // dialog just closes without contacting the server.
            val userNum = mUserInfo?.userNum ?: 0L
            val userNick = mUserInfo?.nick
            if (userNum == 0L) {
                dismissAllowingStateLoss()
                return@OnClickListener
            }
            //调用拉人的接口
            var index = -1
            val seatList: List<VoiceRoomUserInfo>? =
                    VoiceRoomCore.getCacheRoomSeatInfo()?.seat_guest
            if (seatList.isNullOrEmpty()) {
                index = 1
            } else {
                for (i in 1..8) {
                    var isUsed = false
                    for (guest in seatList) {
                        if (guest.index == i) {
                            isUsed = true
                            break
                        }
                    }
                    if (!isUsed) {
                        index = i
                        break
                    }
                }
            }
            if (index != -1) {
                RoomService.owPullSeat(VoiceRoomCore.getCurrentRoomId(), userNum, index, object : RestRequestCallback {
                    override fun onFailure(ie: IOException?) {
                        Logger.e("owPullSeat onFailure", ie)
                        CommonToast.show("服务器异常，抱人上麦失败")
                    }

                    override fun onSuccess(responseBody: JSONObject?) {
                        Logger.json(responseBody?.toJSONString())
                        if (responseBody != null) {
                            val code = responseBody.getIntValue("code")
                            if (code == 200) {
                                CommonToast.show("已将用户${userNick}抱上麦")
                            } else {
                                CommonToast.show(responseBody.getString("desc"))
                            }
                        } else {
                            CommonToast.show(null as String?)
                        }
                    }
                })
            } else {
                CommonToast.show("无空闲麦位")
            }

            // Closes right after the request is sent, so the toast from the callback appears after
            // the dialog is gone.
            dismissAllowingStateLoss()
        })
        // The chat-lock item appears for a non-manager target, or for a manager target only when
        // the logged-in user is the room owner. It is added with no listener;
        // queryUserChatLockTime sets its label and click action once the server answers.
        if (inManager1) {
            if (UserInfoManager.getInstance().loginUserId == VoiceRoomCore.getRoomOwId()) {
                queryUserChatLockTime(addFuncItem("禁止公屏发言", "#333333", null))
            }
        } else {
            queryUserChatLockTime(addFuncItem("禁止公屏发言", "#333333", null))
        }
        // Managers cannot be kicked from this menu; the kick item exists only for a non-manager
        // target.
        if (!inManager1) {
            addFuncItem("踢出房间", "#333333", View.OnClickListener {
                VoiceRoomCore.owTakeOffRoom(mUid)
                dismissAllowingStateLoss()
            })
        }
        addFuncItem("取消", "#999999", View.OnClickListener {
            dismissAllowingStateLoss()
        })
    }

    /**
     * 查询被查看用户是否已经被禁言
     * <p>
     * 被禁言时为解禁公屏发言
     * 解禁时为禁止公屏发言
     * <p>
     * chatLockTimeInSeconds 大于0时为被禁言
     *
     * @param lockChatView 禁止公屏发言
     */
    private fun queryUserChatLockTime(lockChatView: View) {
        // Every outcome except a 200 response with a positive chatLockTimeInSeconds leaves the
        // item in lock mode, including failure and a null body. Example: 0 seconds gives lock
        // mode, 300 seconds gives unlock mode.
        RoomService.getRoomUserChatLockTimeInSeconds(VoiceRoomCore.getCurrentRoomId(), mUid, object : RestRequestCallback {
            override fun onFailure(ie: IOException?) {
                Logger.e("queryUserChatLockTime onFailure", ie)
                lockUserChatLogic(lockChatView)
            }

            override fun onSuccess(responseBody: JSONObject?) {
                Logger.json(responseBody?.toJSONString())
                if (responseBody != null) {
                    val code = responseBody.getIntValue("code")
                    if (code == 200) {
                        val data = responseBody.getJSONObject("data")
                        val chatLockTimeInSeconds = data.getIntValue("chatLockTimeInSeconds")
                        if (chatLockTimeInSeconds > 0) {
                            unLockUserChatLogic(lockChatView)
                        } else {
                            lockUserChatLogic(lockChatView)
                        }
                    } else {
                        lockUserChatLogic(lockChatView)
                    }
                } else {
                    lockUserChatLogic(lockChatView)
                }
            }
        })
    }

    /**
     * 禁止公屏发言
     */
    private fun lockUserChatLogic(lockChatView: View) {
        // Reuses the view returned by addFuncItem: its tv_basic_control_button text is replaced
        // and any earlier click listener is overwritten.
        val tvButton = lockChatView.findViewById<TextView>(R.id.tv_basic_control_button)
        tvButton.text = "禁止公屏发言"
        lockChatView.setOnClickListener {
            val userNick = mUserInfo?.nick
            // Locks for 15 * 60 = 900 seconds, that is 15 minutes. The nickname is read at click
            // time, so it is only present if the detail query has returned by then.
            RoomService.lockRoomUserChat(VoiceRoomCore.getCurrentRoomId(),
                    mUid, true, 15 * 60L, object : RestRequestCallback {
                override fun onFailure(ie: IOException?) {
                    Logger.e("lockRoomUserChat onFailure", ie)
                }

                override fun onSuccess(responseBody: JSONObject?) {
                    Logger.json(responseBody?.toJSONString())
                    if (responseBody != null) {
                        val code = responseBody.getIntValue("code")
                        if (code == 200) {
                            CommonToast.show("禁止${userNick}公屏发言成功")
                        } else {
                            CommonToast.show(responseBody.getString("desc"))
                        }
                    } else {
                        CommonToast.show(null as String?)
                    }
                }
            })
            dismissAllowingStateLoss()
        }
    }

    /**
     * 解禁公屏发言
     */
    private fun unLockUserChatLogic(lockChatView: View) {
        val tvButton = lockChatView.findViewById<TextView>(R.id.tv_basic_control_button)
        tvButton.text = "允许公屏发言"
        lockChatView.setOnClickListener {
            val userNick = mUserInfo?.nick
            // Passing false with a duration of 0 lifts the lock; the same endpoint serves both
            // directions.
            RoomService.lockRoomUserChat(VoiceRoomCore.getCurrentRoomId(),
                    mUid, false, 0, object : RestRequestCallback {
                override fun onFailure(ie: IOException?) {
                    Logger.e("lockRoomUserChat onFailure", ie)
                }

                override fun onSuccess(responseBody: JSONObject?) {
                    Logger.json(responseBody?.toJSONString())
                    if (responseBody != null) {
                        val code = responseBody.getIntValue("code")
                        if (code == 200) {
                            CommonToast.show("允许${userNick}公屏发言成功")
                        } else {
                            CommonToast.show(responseBody.getString("desc"))
                        }
                    } else {
                        CommonToast.show(null as String?)
                    }
                }
            })
            dismissAllowingStateLoss()
        }
    }

    private fun gotoUserProfileActivity() {
        val intent = Intent(context, NewProfileActivity::class.java)
        intent.putExtra("uid_key", mUid)
        startActivity(intent)
    }

    private fun gotoGiftPage() {
        // Without an attached activity or a loaded user the click does nothing and the dialog
        // stays open.
        if (activity != null && mUserInfo != null) {
            BasicGiftPageDialog.show(activity!!, activity!!.supportFragmentManager, mUid, mUserInfo!!, null)
            dismissAllowingStateLoss()
        }
    }

    /**
     * Runs on the main thread and stores the user carried by the event, which the gift,
     * pull-to-seat and chat-lock actions then read.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    fun onQueryUserDetailInfoResult(event: Event.QueryUserDetailInfoResultEvent) {
        val userDetail = event.mUserDetail
        mUserInfo = userDetail.getUser()
    }
}
