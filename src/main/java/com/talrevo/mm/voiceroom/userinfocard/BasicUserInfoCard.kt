/*
 * Shows a bottom-anchored card with a voice-room user's profile and, when a room owner or manager
 * views another seated user, seat moderation buttons. The companion show passes the uid through
 * the fragment arguments, onCreate reads it, onCreateView registers with EventBus, and
 * onViewCreated asks UserInfoManager for the user's details and wires the buttons. The details
 * arrive later as a QueryUserDetailInfoResultEvent. That event fills the profile fields and the
 * follow state, and it caches the User for the gift page. Follow toggling keeps its state in the
 * follow button's selected flag, which updateFollowButton sets after each successful request.
 * onDestroyView undoes the EventBus registration.
 */
package com.talrevo.mm.voiceroom.userinfocard

import android.app.Activity
import android.app.Dialog
import android.content.Intent
import android.os.Bundle
import android.support.v4.app.DialogFragment
import android.support.v4.app.FragmentManager
import android.util.Log
import android.view.Gravity
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.view.Window
import android.view.WindowManager.LayoutParams.FLAG_DIM_BEHIND
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.TextView
import com.alibaba.fastjson.JSONObject
import com.talrevo.mm.R
import com.talrevo.mm.activity.NewProfileActivity
import com.talrevo.mm.app.UserInfoManager
import com.talrevo.mm.bean.User
import com.talrevo.mm.bean.room.UserDetail
import com.talrevo.mm.core.room.VoiceRoomCore
import com.talrevo.mm.event.Event
import com.talrevo.mm.gift.BasicGiftPageDialog
import com.talrevo.mm.remote.RestRequestCallback
import com.talrevo.mm.remote.UserService
import com.talrevo.mm.util.CommonToast
import com.talrevo.mm.util.ImageUtil
import com.talrevo.mm.util.ResolutionUtils
import com.talrevo.mm.util.ViewUtils
import com.talrevo.mm.widgt.CircleImageView
import java.io.IOException
import kotlin.jvm.JvmStatic
import org.greenrobot.eventbus.EventBus
import org.greenrobot.eventbus.Subscribe
import org.greenrobot.eventbus.ThreadMode

/**
 * Must be opened through show so the uid argument is present; without it mUid stays 0.
 */
class BasicUserInfoCard : DialogFragment() {
    /**
     * Uid of the user the card describes. It is compared with the logged-in user and the room
     * roles to decide which controls appear, and it is the key for the follow, gift and profile
     * actions.
     */
    internal var mUid:Long = 0
    /**
     * Non-null accessor that throws when no view exists, so code that may run after the view is
     * destroyed checks super.getView() instead, as updateFollowButton does.
     */
    override fun getView(): View = super.getView()!!
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // The fullscreen theme is set before onCreateDialog runs; onCreateDialog then narrows the
        // window to screen width and wrap-content height at the bottom.
        setStyle(DialogFragment.STYLE_NORMAL,
            android.R.style.Theme_Black_NoTitleBar_Fullscreen)
        arguments?.let {
            // A missing key yields 0.
            mUid = it.getLong(UID_KEY, 0)
        }
    }

    override fun onCreateDialog(savedInstanceState: Bundle?): Dialog {
        val dialog = super.onCreateDialog(savedInstanceState)
        dialog.setCanceledOnTouchOutside(true)
        isCancelable = true
        dialog.requestWindowFeature(Window.FEATURE_NO_TITLE)
        // A dim amount of 0.6 together with FLAG_DIM_BEHIND shades the content behind the card.
        dialog.window?.setDimAmount(.6f)
        dialog.window?.addFlags(FLAG_DIM_BEHIND)
        dialog.window?.setWindowAnimations(R.style.DialogAnimation)
        dialog.window?.setBackgroundDrawableResource(R.color.transparent)
        dialog.window?.setGravity(Gravity.BOTTOM)
        dialog.window?.setLayout(ResolutionUtils.getScreenWidth(activity), ViewGroup.LayoutParams.WRAP_CONTENT)

        return dialog
    }


    override fun onCreateView(
        inflater: LayoutInflater,
        container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View? {
        //注册事件
        EventBus.getDefault().register(this)
        // Registration happens before onViewCreated triggers the detail query, so the subscriber
        // is in place for the result event. It pairs with unregister in onDestroyView.
        return inflater.inflate(R.layout.layout_voice_room_basic_user_info_card, container, false)
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        // Starts in the not-followed state. followOrUnFollowUser reads this flag, so a tap before
        // the detail event arrives sends a follow request.
        getView().findViewById<TextView>(R.id.tv_follow_button)?.isSelected = false
        //拉取用户信息
        UserInfoManager.getInstance().getUserDetailInfo(mUid, false)
        // userId and ownerId both hold the logged-in user's id. The isUser flags test the viewed
        // uid, and the isOwner flags test the viewer.
        val userId = UserInfoManager.getInstance().loginUserId
        val isUserRoomOwner = mUid==VoiceRoomCore.getRoomOwId()
        val isUserManager = VoiceRoomCore.isRoomManager(mUid)
        val ownerId = UserInfoManager.getInstance().loginUserId
        val isOwnerRoomOwner = ownerId == VoiceRoomCore.getRoomOwId()
        val isOwnerManager = VoiceRoomCore.isRoomManager(ownerId)
        // On someone else's card, moderation controls may appear. On your own card, the follow and
        // gift controls are hidden instead.
        if (mUid != userId) {
            // The moderation row appears only when the target is not the room owner, the viewer is
            // owner or manager, and the target occupies a seat. For example, a manager opening a
            // seated listener's card sees it, but opening the owner's card does not.
            if (!isUserRoomOwner && (isOwnerRoomOwner || isOwnerManager) && VoiceRoomCore.isUserInSeat(
                    mUid
                )
            ) {
                getView().findViewById<LinearLayout>(R.id.ll_ow_manager_func)?.visibility =
                    View.VISIBLE
                // The music switch and its divider show only when the viewer is the room owner, so
                // a manager viewer never sees them.
                getView().findViewById<TextView>(R.id.tv_music_switch_button)?.visibility =
                    if (userId == VoiceRoomCore.getRoomOwId()) View.VISIBLE else View.GONE
                getView().findViewById<View>(R.id.v_divider_bottom_4)?.visibility =
                    if (userId == VoiceRoomCore.getRoomOwId()) View.VISIBLE else View.GONE
                // The kick and take-off-seat buttons, with their dividers, are hidden when the
                // target is a manager, so this card offers no way to remove a manager.
                getView().findViewById<TextView>(R.id.tv_kickoff_room_button)?.visibility =
                    if (isUserManager) View.GONE else View.VISIBLE
                getView().findViewById<View>(R.id.v_divider_bottom_3)?.visibility =
                    if (isUserManager) View.GONE else View.VISIBLE
                getView().findViewById<TextView>(R.id.tv_takeoff_seat_button)?.visibility =
                    if (isUserManager) View.GONE else View.VISIBLE
                getView().findViewById<View>(R.id.v_divider_bottom_2)?.visibility =
                    if (isUserManager) View.GONE else View.VISIBLE

                // Seat rights are read once here. The click handlers below use this snapshot,
                // while the seat index is looked up again at click time.
                val seatRightInfo =
                    VoiceRoomCore.getSeatRightInfo(VoiceRoomCore.getUserSeatIndex(mUid))
                if (null != seatRightInfo) {
                    // Each label comes from the snapshot: mute true, block 2 and music 2 select
                    // the first string of each pair, and any other value selects the second.
                    getView().findViewById<TextView>(R.id.tv_mic_mute_button)?.text =
                        if (seatRightInfo.mute) "开麦" else "静麦"
                    getView().findViewById<TextView>(R.id.tv_seat_block_button)?.text =
                        if (seatRightInfo.block == 2) "解封" else "封麦"
                    getView().findViewById<TextView>(R.id.tv_music_switch_button)?.text =
                        if (seatRightInfo.music == 2) "关音乐" else "开音乐"
                }
                getView().findViewById<TextView>(R.id.tv_mic_mute_button)?.setOnClickListener { // 静麦
                    seatRightInfo?.let {
                        // Sends the inverse of the snapshot's mute flag. If the seat had no rights
                        // info, nothing is sent, but the card still closes.
                        VoiceRoomCore.muteSeatMic(
                            VoiceRoomCore.getUserSeatIndex(mUid),
                            !seatRightInfo.mute
                        )
                    }
                    dismissAllowingStateLoss()
                }
                getView().findViewById<TextView>(R.id.tv_music_switch_button)?.setOnClickListener { // 禁音乐
                    seatRightInfo?.let {
                        // Passes true only when the snapshot's music value is 1, so any other
                        // value, 2 included, passes false.
                        VoiceRoomCore.switchMusic(
                            VoiceRoomCore.getUserSeatIndex(mUid),
                            seatRightInfo.music == 1
                        )
                    }
                    dismissAllowingStateLoss()
                }
                getView().findViewById<TextView>(R.id.tv_seat_block_button)?.setOnClickListener { // 封麦
                    seatRightInfo?.let {
                        // Passes true only when the snapshot's block value is 1; any other value
                        // passes false.
                        VoiceRoomCore.blockSeat(
                            VoiceRoomCore.getUserSeatIndex(mUid),
                            seatRightInfo.block == 1
                        )
                    }
                    dismissAllowingStateLoss()
                }
                getView().findViewById<TextView>(R.id.tv_takeoff_seat_button)?.setOnClickListener { // 下麦
                    VoiceRoomCore.owTakeOffSeat(VoiceRoomCore.getUserSeatIndex(mUid))
                    dismissAllowingStateLoss()
                }
                getView().findViewById<TextView>(R.id.tv_kickoff_room_button)?.setOnClickListener { // 踢出房间
                    VoiceRoomCore.owTakeOffRoom(mUid)
                    dismissAllowingStateLoss()
                }
            }
        } else {
            // These controls are hidden, but their listeners below are still attached.
            getView().findViewById<ImageView>(R.id.iv_follow_state)?.visibility = View.GONE
            getView().findViewById<TextView>(R.id.tv_follow_button)?.visibility = View.GONE
            getView().findViewById<TextView>(R.id.tv_send_gift_button)?.visibility = View.GONE
        }
        // These listeners are attached in every branch, after the visibility decisions above.
        getView().findViewById<TextView>(R.id.tv_send_gift_button)?.setOnClickListener { gotoGiftPage() }
        getView().findViewById<ImageView>(R.id.iv_user_personal_page)
            ?.setOnClickListener { gotoUserProfileActivity() }
        getView().findViewById<TextView>(R.id.tv_user_personal_page)
            ?.setOnClickListener { gotoUserProfileActivity() }
        getView().findViewById<CircleImageView>(R.id.iv_user_info_logo)
            ?.setOnClickListener { gotoUserProfileActivity() }
        getView().findViewById<TextView>(R.id.tv_follow_button)
            ?.setOnClickListener { followOrUnFollowUser() }
        getView().findViewById<ImageView>(R.id.iv_follow_state)
            ?.setOnClickListener { followOrUnFollowUser() }
    }

    private fun followOrUnFollowUser() {
        // The selected flag doubles as follow state: true sends unfollow, while false or a missing
        // button sends follow.
        val isFollow = getView().findViewById<TextView>(R.id.tv_follow_button)?.isSelected
        if (isFollow == true) {
            UserService.unfollowUser(mUid.toString(), object : RestRequestCallback {
                override fun onSuccess(responseBody: JSONObject?) {
                    val code = responseBody?.getIntValue("code")
                    // Only code 200 counts as success and flips the button; any other code, or a
                    // null body, toasts the server's desc field.
                    if (code != null && code == 200) {
                        updateFollowButton(false)
                        CommonToast.show("取消关注成功")
                    } else {
                        CommonToast.show(responseBody?.getString("desc"))
                    }
                }

                // Failures are only logged, and the button state stays as it was.
                override fun onFailure(e: IOException?) {
                    Log.e(TAG, "unfollowUser onFailure", e)
                }
            })
        } else {
            UserService.followUser(mUid.toString(), object : RestRequestCallback {
                override fun onSuccess(responseBody: JSONObject?) {
                    val code = responseBody?.getIntValue("code")
                    if (code != null && code == 200) {
                        updateFollowButton(true)
                        CommonToast.show("关注成功")
                    } else {
                        CommonToast.show(responseBody?.getString("desc"))
                    }
                }

                override fun onFailure(e: IOException?) {
                    Log.e(TAG, "followUser onFailure", e)
                }
            })
        }
    }

    private fun gotoUserProfileActivity() {
        val intent = Intent(context, NewProfileActivity::class.java)
        // UID_KEY is reused as the intent extra name for the profile screen.
        intent.putExtra(UID_KEY, mUid)
        startActivity(intent)
    }

    override fun onDestroyView() {
        super.onDestroyView()
        // Pairs with the register call in onCreateView, so the fragment stops receiving events
        // once its view is gone.
        EventBus.getDefault().unregister(this)
    }

    /**
     * Delivered on the main thread, so views can be touched directly. Events without details, or
     * for another uid, are ignored.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    fun onQueryUserDetailInfoResult(event: Event.QueryUserDetailInfoResultEvent) {
        if (event.mUserDetail != null) {
            if (mUid == event.mUserDetail.user.uid) {
                updateInfo(event.mUserDetail)
            }
        }
    }

    /**
     * Set by updateInfo and null until the detail event arrives; while it is null, gotoGiftPage
     * only dismisses the card.
     */
    private var mUserInfo: User? = null
    private fun updateInfo(userDetail: UserDetail) {
        mUserInfo = userDetail.user
        ImageUtil.loadImage(
            context,
            mUserInfo?.avatar,
            R.mipmap.default_avatar,
            getView().findViewById<CircleImageView>(R.id.iv_user_info_logo)
        )
        getView().findViewById<TextView>(R.id.tv_user_info_nick)?.text = mUserInfo?.nick
        // A sex value of 2 picks the _male background and icon; any other value, or a null user,
        // picks the _female ones.
        getView().findViewById<LinearLayout>(R.id.ll_user_info_sex_area)?.setBackgroundResource(
            if (mUserInfo?.sex == 2) R.drawable.bg_user_info_sex_area_male else R.drawable.bg_user_info_sex_area_female
        )
        getView().findViewById<ImageView>(R.id.iv_user_info_sex)?.setImageResource(
            if (mUserInfo?.sex == 2) R.drawable.icon_user_info_card_sex_male else R.drawable.icon_user_info_card_sex_female
        )
        getView().findViewById<TextView>(R.id.tv_user_info_age)?.text =
            "${mUserInfo?.age}"
        // The id line formats userNum through a string resource and is left unset if the fragment
        // has no context.
        getView().findViewById<TextView>(R.id.tv_user_info_uid)?.text =
            context?.resources?.let { resources ->
                resources.getString(
                    R.string.room_user_info_card_id,
                    mUserInfo?.userNum
                )
            }
        getView().findViewById<TextView>(R.id.tv_user_info_fans_count)?.text =
            context?.resources?.getString(
                R.string.room_user_info_card_fans_count,
                userDetail.fansCount
            )
        // isSubscrible from the details sets the initial follow state that followOrUnFollowUser
        // reads.
        updateFollowButton(userDetail.isSubscrible)
    }

    private fun updateFollowButton(isFollow: Boolean) {
        // Follow callbacks may finish after the view is destroyed; checking super.getView() avoids
        // the throwing getView override.
        if (super.getView() == null) return
        getView().findViewById<TextView>(R.id.tv_follow_button)?.text =
            if (isFollow) "已关注" else "关注"
        getView().findViewById<ImageView>(R.id.iv_follow_state)?.setImageResource(
            if (isFollow) R.drawable.icon_follow_state_followed else R.drawable.icon_follow_state_unfollow
        )
        // Updating isSelected keeps the next tap's follow or unfollow choice in step with the
        // label shown.
        getView().findViewById<TextView>(R.id.tv_follow_button)?.isSelected = isFollow
    }

    private fun gotoGiftPage() {
        // The gift dialog opens only when both the activity and the loaded User exist.
        activity?.let { activity ->
            (mUserInfo)?.let { user ->
                BasicGiftPageDialog.show(
                    activity,
                    activity.supportFragmentManager,
                    mUid,
                    user,
                    null
                )
            }
        }
        // Dismissed in every case, even when no gift dialog was opened.
        dismissAllowingStateLoss()
    }

    companion object {
        const val TAG = "BasicUserInfoCard"

        const val UID_KEY = "uid_key"

        /**
         * @param manager supportFragmentManager
         * @param uid    query uid
         */
        @JvmStatic
        fun show(activity: Activity, manager: FragmentManager, uid: Long) {
            // The uid travels in the arguments Bundle so onCreate can read it back, including
            // after the fragment is recreated.
            val args = Bundle()
            args.putLong(UID_KEY, uid)
            ViewUtils.showPopupComponent(activity, manager, args, BasicUserInfoCard::class.java, TAG)
        }
    }
}
