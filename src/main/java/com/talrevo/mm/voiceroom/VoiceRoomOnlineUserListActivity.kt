/*
 * Shows who is currently online in the current voice room, either as a plain list or, when started
 * with KEY_BAOREN set, as a picker for pulling one user onto seat baorenIndex. onCreate reads both
 * extras before building the views, wires the swipe refresh and the list, then posts the first
 * refreshOnlineUserList. Query results are filtered in baoren mode, reordered by updateOnlineUser
 * so the owner comes first, and passed to the adapter. A row tap or a typed ID both lead to
 * pullUserToSeat, which closes the screen on code 200. Leave events delivered on the main thread
 * remove users from the adapter's data in place.
 */
package com.talrevo.mm.voiceroom

import android.os.Bundle
import android.support.v4.widget.SwipeRefreshLayout
import android.support.v7.widget.LinearLayoutManager
import android.support.v7.widget.RecyclerView
import android.text.InputType
import android.util.Log
import android.view.View
import android.widget.ImageView
import android.widget.TextView
import com.alibaba.fastjson.JSONObject
import com.talrevo.mm.R
import com.talrevo.mm.activity.UmengBaseActivity
import com.talrevo.mm.bean.User
import com.talrevo.mm.core.room.VoiceRoomCore
import com.talrevo.mm.core.room.event.VoiceRoomUserLeaveEvent
import com.talrevo.mm.remote.RestRequestCallback
import com.talrevo.mm.remote.RoomService
import com.talrevo.mm.util.CommonToast
import com.talrevo.mm.util.FP
import com.talrevo.mm.widgt.CommonInputDialog
import com.orhanobut.logger.Logger
import com.zhy.adapter.recyclerview.MultiItemTypeAdapter
import java.io.IOException
import org.greenrobot.eventbus.Subscribe
import org.greenrobot.eventbus.ThreadMode

class VoiceRoomOnlineUserListActivity : UmengBaseActivity() {
    private var isBaorenMode: Boolean = false
    /**
     * Seat index passed unchanged to owPullSeat; it is -1 when the extra is absent.
     */
    private var baorenIndex: Int = -1
    private lateinit var userListAdapter: RoomOnlineUserListAdapter
    // 主线程执行
    @Subscribe(threadMode = ThreadMode.MAIN)
    fun onVoiceRoomUserLeaveEvent(event: VoiceRoomUserLeaveEvent) {
        // Looks the leaver up with a probe User built only from the uid, so the match depends on
        // User's equality, and -1 means the user is not listed.
        val index = userListAdapter.datas.indexOf(User(event.userUid))
        if (index >= 0) {
            userListAdapter.datas.removeAt(index)
            userListAdapter.notifyDataSetChanged()
        }
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        val intent = intent
        // Read before any view is set up because the title, the search icon and later list
        // filtering all branch on isBaorenMode; a missing intent or extra gives normal mode and
        // seat -1.
        isBaorenMode = intent?.getBooleanExtra(KEY_BAOREN, false) ?: false
        baorenIndex = intent?.getIntExtra(KEY_BAOREN_INDEX, -1) ?: -1
        setContentView(R.layout.activity_voice_room_online_user_list)
        findViewById<TextView>(R.id.tv_online_user_list_title)?.apply {
            text = if (isBaorenMode) {
                "要抱谁上麦？"
            } else {
                // Outside baoren mode the title is the cached room title, and when nothing is
                // cached the TextView is given null and shows no text.
                VoiceRoomCore.getCacheRoomInfo()?.title
            }

        }
        findViewById<ImageView>(R.id.iv_search_user)?.apply {
            visibility = if (isBaorenMode) {
                View.VISIBLE
            } else {
                View.GONE
            }
        }
        findViewById<ImageView>(R.id.iv_search_user)?.setOnClickListener {
            searchUserPullToSeat()
        }

        findViewById<ImageView>(R.id.iv_button_back)?.setOnClickListener {
            finish()
        }

        // The spinner shown here is turned off in both the failure and success callbacks of
        // refreshOnlineUserList.
        findViewById<SwipeRefreshLayout>(R.id.swipe_layout)?.setOnRefreshListener {
            setIsRefreshing(true)
            refreshOnlineUserList()
        }
        findViewById<SwipeRefreshLayout>(R.id.swipe_layout)?.setProgressViewOffset(true, -90, 100)
        findViewById<SwipeRefreshLayout>(R.id.swipe_layout)?.setColorSchemeResources(R.color.select_color)
        // The adapter starts empty and is filled only through updateOnlineUser after a successful
        // query.
        userListAdapter = RoomOnlineUserListAdapter(this, emptyList())
        userListAdapter.setOnItemClickListener(onUserClickListener)
        findViewById<RecyclerView>(R.id.room_online_user_list)?.apply {
            adapter = userListAdapter
        }
        findViewById<RecyclerView>(R.id.room_online_user_list)?.layoutManager = LinearLayoutManager(this)
        // Posting defers the first load until the swipe layout's queued message runs, after
        // onCreate has returned.
        findViewById<SwipeRefreshLayout>(R.id.swipe_layout)?.post(object : Runnable{
            override fun run() {
                refreshOnlineUserList()
            }
        })
    }

    private fun pullUserToSeat(user: User) {
        RoomService.owPullSeat(VoiceRoomCore.getCurrentRoomId(),
                user.userNum, baorenIndex , object : RestRequestCallback {
            override fun onFailure(e: IOException?) {
                Logger.e( "owPullSeat onFailure", e)
                CommonToast.show("服务器异常，抱人上麦失败")
            }

            override fun onSuccess(response: JSONObject?) {
                Logger.json(response?.toJSONString())
                if (response?.getIntValue("code") == 200) {
                    CommonToast.show("已将用户${user.nick}抱上麦")
                    finish()
                } else {
                    CommonToast.show(response?.getString("desc"))
                }
            }
        })
    }
    private fun searchUserPullToSeat() {
        CommonInputDialog.show(this, supportFragmentManager, "请输入用户ID", "在此输入ID", "取消", "抱TA上麦", InputType.TYPE_CLASS_NUMBER, object: CommonInputDialog.OnConfirmOrCancelListener {
            // Returns false for empty input or an ID not in the loaded list, and true once a pull
            // request has been sent.
            override fun onConfirm(text: String): Boolean {
                if (FP.empty(text)) {
                    CommonToast.show("用户ID不能为空")
                    return false
                }
                // Only users already in the loaded list can be pulled; typing 123 when no loaded
                // user has userNum 123 gives the not-found toast and sends no request.
                val userNum = text.toLong()
                val dataList = userListAdapter.datas
                val index = dataList.indexOf(User().apply {
                    this.userNum = userNum
                })
                if (index != -1) {
                    pullUserToSeat(dataList[index])
                } else {
                    CommonToast.show("没有找到这个用户")
                    return false
                }
                return true
            }

            override fun onCancel() {

            }
        })
    }

    private fun setIsRefreshing(isRefreshing: Boolean) {
        findViewById<SwipeRefreshLayout>(R.id.swipe_layout)?.apply {
            this.setRefreshing(isRefreshing)
        }
    }
    private fun refreshOnlineUserList() {
        RoomService.queryOnlineUserList(VoiceRoomCore.getCurrentRoomId(), object : RestRequestCallback {
            override fun onFailure(e: IOException?) {
                Log.e(TAG, "refreshOnlineUserList onFailure", e)
                setIsRefreshing(false)
            }
            override fun onSuccess(response: JSONObject?) {
                Log.d(TAG, "refreshOnlineUserList onSuccess=${response?.toJSONString()}")
                // code is null when response is null, and the spinner is stopped before any
                // parsing so it clears on every outcome.
                val code = response?.getIntValue("code")
                setIsRefreshing(false)
                if (response != null && code == 200) {
                    val onlineUserList = mutableListOf<User>()
                    val onlineUserArray = response.getJSONObject("data").getJSONArray("members")
                    (0 until onlineUserArray.size).forEach { idx ->
                        val user = onlineUserArray.getObject(idx, User::class.java)
                        if (isBaorenMode) {
                            // In baoren mode the owner and anyone already on a seat are dropped,
                            // so the picker offers only candidates for the target seat.
                            if (user.uid != VoiceRoomCore.getRoomOwId() && !VoiceRoomCore.isUserInSeat(user.uid)) {
                                onlineUserList.add(user)
                            }
                        } else {
                            onlineUserList.add(user)
                        }
                    }
                    updateOnlineUser(onlineUserList)
                } else {
                    CommonToast.show(response?.getString("desc"))
                }
            }
        })
    }

    private fun updateOnlineUser(onlineUserList: MutableList<User>) {
        // 房主移到最前面
        val owIndex = onlineUserList.indexOf(User().apply {
            uid = VoiceRoomCore.getRoomOwId()
        })
        if (owIndex != -1) {
            onlineUserList.add(0, onlineUserList.removeAt(owIndex))
        }
        // The empty hint is toggled only in baoren mode, where filtering can leave no candidates.
        if (isBaorenMode) {
            findViewById<TextView>(R.id.tv_baoren_empty)?.apply {
                visibility = if (!FP.empty(onlineUserList)) {
                    View.GONE
                } else {
                    View.VISIBLE
                }
            }
        }

        userListAdapter.updateData(onlineUserList)
    }
    /**
     * Taps act only in baoren mode; position indexes the adapter's datas directly, so it must
     * match the displayed order.
     */
    private val onUserClickListener = object : MultiItemTypeAdapter.OnItemClickListener {
        override fun onItemClick(view: View?, holder: RecyclerView.ViewHolder?, position: Int) {
            if (isBaorenMode) {
                val user = userListAdapter.datas[position] as User
                pullUserToSeat(user)
            }
        }

        override fun onItemLongClick(view: View?, holder: RecyclerView.ViewHolder?, position: Int): Boolean {
            return false
        }
    }

    companion object {
        const val TAG = "VoiceRoomOnlineUserList"
        const val KEY_BAOREN = "key_baoren"
        const val KEY_BAOREN_INDEX = "key_baoren_index"
    }
}
