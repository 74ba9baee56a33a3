/*
 * Hosts the voice room screen. On create it keeps the screen on, reads the roomId extra to join
 * the room through VoiceRoomCore, and adds six component fragments to their layout areas. After
 * that, main-thread EventBus subscribers drive the shell. Room-info results set the title, theme
 * background, lock icon and owner flag, and theme changes swap the background. Kick and leave
 * events that concern the logged-in user take that user out of the room. Umeng sharing is given
 * activity results and is released on destroy.
 */
package com.talrevo.mm.voiceroom

import android.content.Intent
import android.os.Bundle
import android.view.View
import android.view.WindowManager
import android.widget.ImageView
import android.widget.TextView
import android.widget.Toast
import com.talrevo.mm.R
import com.talrevo.mm.activity.UmengBaseActivity
import com.talrevo.mm.app.UserInfoManager
import com.talrevo.mm.core.room.VoiceRoomCore
import com.talrevo.mm.core.room.event.MusicRightRemoveEvent
import com.talrevo.mm.core.room.event.VoiceRoomThemeInfoChangeEvent
import com.talrevo.mm.core.room.event.VoiceRoomUserKickOffEvent
import com.talrevo.mm.core.room.event.VoiceRoomUserLeaveEvent
import com.talrevo.mm.event.Event
import com.talrevo.mm.util.ActivityUtil
import com.talrevo.mm.util.CommonToast
import com.talrevo.mm.util.FP
import com.talrevo.mm.util.ImageUtil
import com.talrevo.mm.util.StringUtil
import com.talrevo.mm.voiceroom.bottomcomponent.VoiceRoomBottomFragment
import com.talrevo.mm.voiceroom.chatcomponent.VoiceRoomChatFragment
import com.talrevo.mm.voiceroom.seatcomponent.VoiceRoomSeatFragment
import com.talrevo.mm.voiceroom.topcomponent.VoiceRoomTopFragment
import com.talrevo.mm.voiceroom.widget.NormalUserFuncDialog
import com.talrevo.mm.voiceroom.widget.RoomOwFuncDialog
import com.talrevo.mm.voiceroom.widget.RoomShareDialog
import com.talrevo.mm.widgt.CommonOkDialog
import com.umeng.socialize.UMShareAPI
import org.greenrobot.eventbus.Subscribe
import org.greenrobot.eventbus.ThreadMode

class NewVoiceRoomActivity : UmengBaseActivity() {

    companion object {
        const val TAG = "NewVoiceRoomActivity"
    }

    /**
     * Read from the intent each time initIntent runs. When it is null or empty, no join happens
     * and the activity finishes.
     */
    private var roomId: String? = null
    /**
     * Set only when a music-right-removed event arrives while the activity is not resumed.
     * onResume clears it once the notice has been shown, so each setting produces one notice.
     */
    private var needShowMusicRightRemoveTips = false
    /**
     * Recomputed on every successful room-info result, and false whenever no user is logged in.
     */
    private var isOwner = false

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_new_voice_room)
        // Kept on for the whole life of the room screen; onDestroy clears the flag again.
        window?.addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON)
        initIntent()
        initView()
    }

    /**
     * Only the join is repeated here, for the room of the new intent. The fragments added in
     * onCreate are not added a second time.
     */
    override fun onNewIntent(intent: Intent?) {
        super.onNewIntent(intent)
        setIntent(intent)
        initIntent()
    }

    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)
        // Umeng's share flows receive their activity results through this forwarding.
        UMShareAPI.get(this).onActivityResult(requestCode, resultCode, data)
    }

    override fun onResume() {
        super.onResume()
        // Shows the notice that was postponed by onMusicRightRemoveEvent. The OK listener does
        // nothing; the dialog only informs.
        if (needShowMusicRightRemoveTips) {
            CommonOkDialog.show(this, supportFragmentManager, "提示", "你的音乐权限已被移除", "确定", object : CommonOkDialog.OkListener {
                override fun onOk() {
                }
            })
            needShowMusicRightRemoveTips = false
        }
    }

    override fun onDestroy() {
        window?.clearFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON)
        super.onDestroy()
        // The share API is released after super.onDestroy, once per destroyed activity.
        UMShareAPI.get(this).release()
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    fun onMusicRightRemoveEvent(event: MusicRightRemoveEvent) {
        // Tips are shown on the next resume when the event arrives in the background
        if (!isResume) {
            needShowMusicRightRemoveTips = true
        }
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    fun onKickOffEvent(event: VoiceRoomUserKickOffEvent) {
        val userId = event.userUid
        // Only a kick-off of the logged-in user matters. Events about other users in the room are
        // ignored.
        if (userId == UserInfoManager.getInstance().loginUserId) {
            ActivityUtil.kickoffRoomGotoHomeActivity(this@NewVoiceRoomActivity)
            finish()
        }
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    fun onUserLeaveRoomEvent(event: VoiceRoomUserLeaveEvent) {
        val userId = event.userUid
        if (userId == UserInfoManager.getInstance().loginUserId) {
            // The room session is left right away, but the activity finishes only when the user
            // taps the dialog's button. The dialog says the user was removed by the room owner.
            VoiceRoomCore.leaveRoom(null, 0L)
            CommonOkDialog.show(this@NewVoiceRoomActivity,
                supportFragmentManager,
                "提示",
                "你被房主踢出了房间",
                "我知道了",
                object : CommonOkDialog.OkListener {
                    override fun onOk() {
                        finish()
                    }
                }
            )
        }
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    fun onQueryRoomInfoResult(event: Event.QueryRoomInfoResultEvent) {
        // A code of 200 with room info updates the header. A code of 200 with null info, or any
        // other code, shows the same long "room has gone offline" toast.
        if (event.code == 200) {
            event.mRoomInfo?.let { roomInfo ->
                roomInfo.theme?.let { theme ->
                    if (theme.id > 0) {
                        ImageUtil.loadImage(
                            this@NewVoiceRoomActivity,
                            roomInfo.theme!!.link,
                            R.drawable.room_default_background_image,
                            findViewById(R.id.voice_room_theme_bg)
                        )
                    }
                }
                val roomTitle = roomInfo.title
                // An empty title keeps whatever title is already displayed.
                if (!StringUtil.isEmpty(roomTitle)) {
                    findViewById<TextView>(R.id.tv_room_title)?.text = roomTitle
                }
                val user = UserInfoManager.getInstance().user
                // Example: a logged-in uid of 42 with owUid 42 gives true. A null user gives false
                // whatever the owner is.
                isOwner = if (user == null) false else roomInfo.owUid == user.uid
                // The lock icon is set explicitly in both branches, so a room whose password is
                // removed hides the icon on the next result.
                if (roomInfo.hasPassword()){
                    findViewById<ImageView>(R.id.iv_room_lock_state)?.visibility = View.VISIBLE
                }else{
                    findViewById<ImageView>(R.id.iv_room_lock_state)?.visibility = View.GONE
                }
            }
            if (event.mRoomInfo  == null){
                CommonToast.show("房间已下播，请到其它房间玩耍", Toast.LENGTH_LONG)
            }
        } else {
            CommonToast.show("房间已下播，请到其它房间玩耍", Toast.LENGTH_LONG)
        }
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    fun onVoiceRoomThemeInfoChange(event: VoiceRoomThemeInfoChangeEvent) {
        // A positive id loads the theme link, with the default image as placeholder. Any other id
        // puts the default image back.
        if (event.themeInfo.id > 0) {
            ImageUtil.loadImage(
                this@NewVoiceRoomActivity,
                event.themeInfo.link,
                R.drawable.room_default_background_image,
                findViewById(R.id.voice_room_theme_bg)
            )
        } else {
            findViewById<ImageView>(R.id.voice_room_theme_bg)?.setImageResource(R.drawable.room_default_background_image)
        }
    }

    private fun initIntent() {
        roomId = intent?.getStringExtra("roomId")
        if (!FP.empty(roomId)) {
            // The uid passed is null when no user object is loaded; roomId is non-empty here, so
            // the non-null assertion holds.
            VoiceRoomCore.joinRoom(roomId!!, UserInfoManager.getInstance().user?.uid)
        } else {
            CommonToast.show("进入房间失败，请稍后再试")
            finish()
        }
    }

    private fun initView() {
        findViewById<ImageView>(R.id.button_back)?.setOnClickListener {
            finish()
        }
        findViewById<ImageView>(R.id.button_room_func)?.setOnClickListener {
            showRoomFuncDialog()
        }
        findViewById<ImageView>(R.id.button_share_room)?.setOnClickListener {
            RoomShareDialog.show(this@NewVoiceRoomActivity, supportFragmentManager, "room")
        }
        val topFragment = VoiceRoomTopFragment.instance()
        val chatFragment = VoiceRoomChatFragment.instance()
        val bottomFragment = VoiceRoomBottomFragment.instance()
        val seatFragment = VoiceRoomSeatFragment.instance()
        val fullScreenControlFragment = VoiceRoomFullScreenControlFragment.instance()
        val giftAnimFragment = VoiceRoomGiftAnimationFragment.instance()
        // All six adds go into one transaction that is committed at once, even after state has
        // been saved. Every fragment therefore exists when initView returns.
        if (supportFragmentManager.findFragmentById(R.id.voice_room_top_area) == null) {
            supportFragmentManager.beginTransaction().run {
                add(R.id.voice_room_top_area, topFragment)
                add(R.id.voice_room_chat_area, chatFragment)
                add(R.id.voice_room_bottom_area, bottomFragment)
                add(R.id.voice_room_seat_area, seatFragment)
                add(R.id.voice_room_full_screen_control_area, fullScreenControlFragment)
                add(R.id.voice_room_gift_anim_area, giftAnimFragment)
                commitNowAllowingStateLoss()
            }
        }
    }

    private fun showRoomFuncDialog() {
        // Ownership is read from VoiceRoomCore at the moment of the tap, not from the isOwner
        // field.
        if (UserInfoManager.getInstance().loginUserId == VoiceRoomCore.getRoomOwId()) {
            RoomOwFuncDialog.show(this@NewVoiceRoomActivity, supportFragmentManager)
        } else {
            NormalUserFuncDialog.show(this@NewVoiceRoomActivity, supportFragmentManager)
        }
    }
}
