/*
 * Shows a user's profile page, which can be the signed-in user's own profile (which they can
 * switch into editing) or another user's profile (with message, room and follow actions). On
 * creation it reads the uid and mode from the intent, asks ProfilePresenter for the user details
 * and builds the views; the presenter later calls back into updateUserInfo, uploadSuccess, delePic
 * and onSaveComplate to refresh them. The mode field (SELF, OTHER or EDIT) decides the toolbar
 * buttons, whether the control row is built and how back, save and dialog OK behave. userInfo
 * stays null until the first response arrives, so every reader of it has to handle null.
 */
package com.talrevo.mm.activity

import android.content.Intent
import android.graphics.Color
import android.net.Uri
import android.os.Build
import android.os.Bundle
import android.text.TextUtils
import android.util.Log
import android.view.View
import android.view.ViewGroup
import android.widget.LinearLayout
import android.widget.Toast
import com.talrevo.mm.R
import com.talrevo.mm.app.UserInfoManager
import com.talrevo.mm.bean.AlbumItem
import com.talrevo.mm.bean.room.UserDetail
import com.talrevo.mm.component.TabFactory
import com.talrevo.mm.fragment.UserPrivilegeInfoFragment
import com.talrevo.mm.fragment.room.ActionBar
import com.talrevo.mm.fragment.room.ProfileCtrlContainer
import com.talrevo.mm.fragment.room.ProfileGiftContainer
import com.talrevo.mm.fragment.room.ProfileInfoContainer
import com.talrevo.mm.presenter.ProfilePresenter
import com.talrevo.mm.util.ActivityUtil
import io.rong.imkit.RongIM

/**
 * Both the album row in ProfileInfoContainer and userInfo.album are updated together, so that the
 * album click handler can map picture ids to URLs.
 */
class NewProfileActivity : UmengBaseActivity() {
    private lateinit var presenter: ProfilePresenter

    var uid: Long = 0

    var userInfo: UserDetail? = null
    private var mode = OTHER
    private lateinit var toolbar: ActionBar
    /**
     * handleIntent must run before requestUserInfo and initView, because both read uid, and
     * initView reads mode to pick the toolbar buttons.
     */
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.profile_layout)
        presenter = ProfilePresenter(this, this)
        presenter.onCreate()
        toolbar = findViewById(R.id.toolbar)
        toolbar.updateTitle("个人信息")
        // SYSTEM_UI_FLAG_LIGHT_STATUS_BAR only exists from API 23, so on 21 and 22 the layout is
        // only drawn under a transparent status bar, without dark icons.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            window.decorView.systemUiVisibility =
                View.SYSTEM_UI_FLAG_LIGHT_STATUS_BAR or View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN
            window.statusBarColor = Color.TRANSPARENT
        } else if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            window.decorView.systemUiVisibility = View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN
            window.statusBarColor = Color.TRANSPARENT
        }
        handleIntent()
        presenter.requestUserInfo(uid)
        initView()
        val container = findViewById<ProfileInfoContainer>(R.id.info_layout)
        container?.setAddAlbumClick(object : ProfileInfoContainer.AddAlbumClickListener {
            override fun onAddClick(max: Int) {
                presenter.showPhotoDialog(max)
            }

            // In EDIT mode, tapping a picture opens its settings dialog. In the other modes, it
            // opens a viewer over every album picture, in the order the container shows them.
            override fun onOtherClick(view: View) {
                if (view.tag is Int) {
                    if (mode == EDIT) {
                        presenter.showAlbumSettingDialog((view.tag as Int))
                    } else {
                        val urlLi = ArrayList<String>()
                        val albumLi = ArrayList(userInfo?.album)
                        // 1-based position of the clicked picture
                        var index = 1
                        var pos = 0
                        for (obj in (findViewById<View>(R.id.info_layout) as ProfileInfoContainer).albumPicIdLi) {
                            pos++
                            val picId = obj as Int
                            var item: AlbumItem? = null
                            for (albumItem in albumLi) {
                                if (albumItem.picId == picId) {
                                    item = albumItem
                                    break
                                }
                            }
                            if (view.tag is Int && picId == (view.tag as Int)) {
                                index = pos
                            }
                            urlLi.add(item!!.url)
                        }
                        val i = Intent(
                            this@NewProfileActivity,
                            PhotoDetailActivity::class.java
                        )
                        i.putExtra(PhotoDetailActivity.KEY_FOR_POSITION, index)
                        i.putStringArrayListExtra(PhotoDetailActivity.KEY_FOR_ARRAY, urlLi)
                        startActivity(i)
                    }
                }
            }
        })
    }

    /**
     * Removes the picture from both the on-screen row and the cached album so the two lists keep
     * matching. Nothing is removed from the cache when userInfo or its album is null.
     */
    fun delePic(picId: Int) {
        val container = findViewById<ProfileInfoContainer>(R.id.info_layout)
        container?.removeItem(picId)
        userInfo?.album?.removeAll { it.picId == picId }
    }

    /**
     * Appends the uploaded picture to the end of both the container and the cached album, which
     * keeps their order aligned for the album click lookup.
     */
    fun uploadSuccess(uri: Uri, url: String, picId: Int) {
        val item = AlbumItem()
        item.url = url
        item.picId = picId
        val container = findViewById<ProfileInfoContainer>(R.id.info_layout)
        container?.addPicToLast(uri, url, picId)
        userInfo?.album?.add(item)
    }

    /**
     * The mode from the intent defaults to OTHER, and it is always replaced by SELF when the uid
     * is the signed-in user's id. EDIT from the intent is therefore only kept for another user's
     * uid.
     */
    private fun handleIntent() {
        if (intent != null) {
            uid = intent.getLongExtra(UID_KEY, 0)
            mode = intent.getIntExtra(STYLE_KEY, OTHER)
        }
        if (UserInfoManager.getInstance().getLoginUserId() == uid) {
            mode = SELF
        }
        // A missing uid extra gives 0. The activity finishes, but onCreate still runs the steps
        // that follow this call.
        if (uid == 0L) {
            finish()
            Log.e("NewProfileActivity", "uid is empty")
        }
    }

    /**
     * Runs each time the presenter delivers details. It rebuilds the control row because its tabs
     * depend on the friend, room and follow flags in the new data.
     */
    fun updateUserInfo(data: UserDetail) {
        userInfo = data
        val container = findViewById<ProfileInfoContainer>(R.id.info_layout)
        container?.updateBaseInfo(data)
        val giftLayout = findViewById<ProfileGiftContainer>(R.id.gift_layout)
        giftLayout?.update(data.giftCounts, mode == SELF, data.user)
        initCtrlView()
    }

    /**
     * initCtrlView runs here before any data has arrived, so for another user the row first shows
     * the add-friend, no-room and add-follow tabs until updateUserInfo rebuilds it.
     */
    private fun initView() {
        initCtrlView()
        initToolbar()
        val fm = supportFragmentManager
        val ts = fm.beginTransaction()
        if (fm.findFragmentById(R.id.fl_user_privilegeInfo_container) == null) {
            ts.add(
                R.id.fl_user_privilegeInfo_container,
                UserPrivilegeInfoFragment.instance(uid)
            )
        }
        // Commits synchronously and does not throw if the state has already been saved.
        ts.commitNowAllowingStateLoss()
    }

    /**
     * The right text button toggles between SELF and EDIT. Saving only calls the presenter when
     * isChanged reports a difference. An unchanged save just returns to SELF without a request.
     */
    private fun initToolbar() {
        toolbar.setPressBackListener(object : View.OnClickListener {
            override fun onClick(v: View?) {
                if (mode == EDIT && isChanged()) {
                    showDialog("是否放弃修改？")
                } else {
                    finish()
                }
            }
        })
        toolbar.setMoreItemClick(object : View.OnClickListener {
            override fun onClick(v: View?) {
                presenter.showMoreSettingDialog()
            }
        })
        toolbar.setRrightTvClick(object : View.OnClickListener {
            override fun onClick(v: View?) {
                if (mode == EDIT) {
                    if (isChanged()) {
                        showLoadingProcess()
                        presenter.saveUserInfo(
                            (findViewById<View>(R.id.info_layout) as ProfileInfoContainer).userInfoParam
                        )
                    } else {
                        mode = SELF
                        val container = findViewById<ProfileGiftContainer>(R.id.gift_layout)
                        container?.visibility = View.VISIBLE
                        toolbar.showRrightTv("编辑")
                        val container1 = findViewById<ProfileInfoContainer>(R.id.info_layout)
                        container1?.switchMode(false)
                    }
                } else {
                    val container = findViewById<ProfileInfoContainer>(R.id.info_layout)
                    container?.switchMode(true)
                    toolbar.showRrightTv("保存")
                    val container1 = findViewById<ProfileGiftContainer>(R.id.gift_layout)
                    container1?.setVisibility(View.GONE)
                    mode = EDIT
                }
            }
        })
        // The mode is read once at this point, so SELF gets the edit button and every other mode
        // gets the more-settings item.
        if (mode == SELF) {
            toolbar.showRrightTv("编辑")
        } else {
            toolbar.showMoreItem()
        }
    }

    /**
     * Matches the toolbar back button: leaving EDIT with unsaved changes shows a discard
     * confirmation instead of closing.
     */
    override fun onBackPressed() {
        if (mode == EDIT && isChanged()) {
            showDialog("是否放弃修改？")
        } else {
            super.onBackPressed()
        }
    }

    override fun onDestroy() {
        super.onDestroy()
        presenter.onDestroy()
    }

    /**
     * One OK handler serves two dialogs. In OTHER mode the only dialog is the unfollow
     * confirmation, so OK unfollows. In the other modes it is the discard-changes prompt, so OK
     * closes the page.
     */
    override fun onOkBtnClick() {
        if (mode == OTHER) {
            presenter.follow(uid, false)
        } else {
            finish()
            hideDialog()
        }
    }

    /**
     * Called by the presenter after saveUserInfo. On success it restores the SELF layout that the
     * right button builds. On failure it stays in EDIT and shows the server tip for longer.
     */
    fun onSaveComplate(success: Boolean, tip: String) {
        hideLoadingProcess()
        if (success) {
            mode = SELF
            val container = findViewById<ProfileGiftContainer>(R.id.gift_layout)
            container?.visibility = View.VISIBLE
            toolbar.showRrightTv("编辑")
            var p: ProfileInfoContainer? = findViewById(R.id.info_layout)
            p?.switchMode(false)
            Toast.makeText(this, "保存成功", Toast.LENGTH_SHORT).show()
        } else {
            Toast.makeText(this, tip, Toast.LENGTH_LONG).show()
        }
    }

    /**
     * Compares the container's current parameter string with the one the loaded details produce.
     * TextUtils.equals treats two nulls as equal, so with no container and no data nothing counts
     * as changed.
     */
    private fun isChanged(): Boolean {
        val newParam =
            (findViewById<View>(R.id.info_layout) as ProfileInfoContainer?)?.userInfoParam
        val oldParam = if (userInfo != null) userInfo!!.saveParam else null
        Log.i("NewProfileActivity", "oldParam = $oldParam")
        Log.i("NewProfileActivity", "newParam = $newParam")
        return TextUtils.equals(newParam, oldParam) == false
    }

    /**
     * Only another user's profile gets the message, room and follow tabs. Each tab takes an equal
     * share of the width through weight 1 and width 0.
     */
    private fun initCtrlView() {
        if (mode == OTHER) {
            var container = findViewById<ProfileCtrlContainer>(R.id.ctrl_layout)
            // Clearing the row first keeps repeated calls from adding duplicate tabs.
            container?.removeAllViews()
            val lp =
                LinearLayout.LayoutParams(0, ViewGroup.LayoutParams.WRAP_CONTENT)
            lp.weight = 1f
            // Friends get a message tab that opens a private chat, and non-friends get a tab that
            // sends a friend request instead.
            val msgTab = if (isFriend) {
                TabFactory.newInstance(
                    this,
                    findViewById(R.id.ctrl_layout),
                    R.drawable.icon_mine_msg,
                    "发消息",
                    object : View.OnClickListener {
                        override fun onClick(v: View?) {
                            if ((userInfo?.user?.uid)!! > 0) {
                                RongIM.getInstance()
                                    .startPrivateChat(
                                        this@NewProfileActivity,
                                        userInfo!!.user.uid.toString(),
                                        userInfo!!.user.nick
                                    )
                            }
                        }
                    }
                )
            } else {
                TabFactory.newInstance(
                    this,
                    findViewById(R.id.ctrl_layout),
                    R.drawable.icon_mine_addfriend,
                    "加好友",
                    object : View.OnClickListener {
                        override fun onClick(v: View?) {
                            presenter.friend(uid, true)
                        }
                    })
            }
            container?.addView(msgTab, lp)
            // The room tab only enters the room when isLiving holds. Otherwise it only shows a
            // toast.
            val roomTab = if (isLiving) {
                TabFactory.newInstance(
                    this,
                    findViewById(R.id.ctrl_layout),
                    R.drawable.icon_mine_room,
                    "房间",
                    object : View.OnClickListener {
                        override fun onClick(v: View?) {
                            if (userInfo != null) {
                                ActivityUtil.gotoNewVoiceRoomActivity(
                                    this@NewProfileActivity,
                                    userInfo!!.roomId.toString(),
                                    ""
                                )
                            }
                        }
                    })
            } else {
                TabFactory.newInstance(
                    this,
                    findViewById(R.id.ctrl_layout),
                    R.drawable.icon_mine_noroom,
                    "房间",
                    object : View.OnClickListener {
                        override fun onClick(v: View?) {
                            Toast.makeText(this@NewProfileActivity, "当前不在房间", Toast.LENGTH_SHORT)
                                .show()
                        }
                    })
            }
            container?.addView(roomTab, lp)
            val followTab: View
            // Tapping the followed tab asks for confirmation first, and onOkBtnClick then performs
            // the unfollow.
            followTab = if (isFollow) {
                TabFactory.newInstance(
                    this,
                    findViewById(R.id.ctrl_layout),
                    R.drawable.icon_mine_follow,
                    "已关注",
                    object : View.OnClickListener {
                        override fun onClick(v: View?) {
                            showDialog("确定取消关注？")
                        }
                    })
            } else {
                TabFactory.newInstance(
                    this,
                    findViewById(R.id.ctrl_layout),
                    R.drawable.icon_mine_addfollow,
                    "加关注",
                    object : View.OnClickListener {
                        override fun onClick(v: View?) {
                            presenter.follow(uid, true)
                        }
                    })
            }
            container?.addView(followTab, lp)
        } else {
            val container = findViewById<ProfileCtrlContainer>(R.id.ctrl_layout)
            container?.setVisibility(View.GONE)
        }
    }

    /**
     * The four flags below are false while userInfo is still null.
     */
    val isFollow: Boolean
        get() = userInfo != null && userInfo!!.subscrible

    val isFriend: Boolean
        get() = userInfo != null && userInfo!!.friend

    val isBlackLi: Boolean
        get() = userInfo != null && userInfo!!.isBlack()

    /**
     * Requires both a positive roomId and a non-null room object.
     */
    val isLiving: Boolean
        get() = userInfo != null && userInfo!!.roomId > 0 && userInfo!!.room != null

    /**
     * Every result is forwarded to the presenter after the default handling.
     */
    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)
        presenter.onActivityResult(requestCode, resultCode, data)
    }

    /**
     * SELF, OTHER and EDIT are 0, 1 and 2. STYLE_KEY carries one of them in the intent, and
     * UID_KEY carries the Long uid.
     */
    companion object {
        const val UID_KEY = "uid_key"
        var STYLE_KEY = "style_mode_key"
        var SELF = 0
        var OTHER = 1
        var EDIT = 2
    }
}
