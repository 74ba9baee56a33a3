/*
 * Renders each online user of a voice room as a row with avatar, nick, intro, a role tag and a
 * kick-out button, and sends a kick request for a chosen user. A single item delegate handles
 * every row, and its convert callback calls updateView. updateView reads room state from
 * VoiceRoomCore (owner id, manager check, cached seat info) and the login user from
 * UserInfoManager. Kicking goes from the button to a confirmation dialog, then
 * RoomService.owTakeOffRoom, whose callback logs the result and shows a toast on failure or a
 * non-200 code.
 */
package com.talrevo.mm.voiceroom

import android.app.Activity
import android.content.Context
import android.view.View
import android.widget.TextView
import com.alibaba.fastjson.JSONObject
import com.talrevo.mm.R
import com.talrevo.mm.activity.UmengBaseActivity
import com.talrevo.mm.app.UserInfoManager
import com.talrevo.mm.bean.User
import com.talrevo.mm.core.room.VoiceRoomCore
import com.talrevo.mm.core.room.bean.VoiceRoomUserInfo
import com.talrevo.mm.remote.RestRequestCallback
import com.talrevo.mm.remote.RoomService
import com.talrevo.mm.util.ActivityUtil
import com.talrevo.mm.util.CommonToast
import com.talrevo.mm.util.FP
import com.talrevo.mm.util.ImageUtil
import com.talrevo.mm.widgt.CircleImageView
import com.talrevo.mm.widgt.CommonOkCancelDialog
import com.orhanobut.logger.Logger
import com.zhy.adapter.recyclerview.MultiItemTypeAdapter
import com.zhy.adapter.recyclerview.base.ItemViewDelegate
import com.zhy.adapter.recyclerview.base.ViewHolder
import java.io.IOException

/**
 * 房间的在线用户列表adapter
 */
class RoomOnlineUserListAdapter(context: Context, data: List<User>) : MultiItemTypeAdapter<User>(context, data) {

    init {
        addItemViewDelegate(object : ItemViewDelegate<User> {
            override fun getItemViewLayoutId(): Int {
                return R.layout.item_voice_room_online_user
            }

            // Every item matches, so all rows use this one layout.
            override fun isForViewType(item: User?, position: Int): Boolean {
                return true
            }

            override fun convert(holder: ViewHolder?, t: User?, position: Int) {
                updateView(holder, t)
            }
        })
    }

    fun updateData(data: List<User>) {
        // Swaps in the new list reference and redraws every row, with no diffing.
        mDatas = data
        notifyDataSetChanged()
    }

    private fun updateView(holder: ViewHolder?, user: User?) {
        val avatarIv = holder?.getView<CircleImageView>(R.id.civ_user_avatar)
        ImageUtil.loadImage(holder?.itemView?.context, user?.avatar, R.mipmap.default_avatar, avatarIv)
        holder?.getView<TextView>(R.id.tv_user_nick)?.text = user?.nick

        holder?.getView<TextView>(R.id.tv_user_sign)?.text = user?.intro

        val roleTypeView = holder?.getView<TextView>(R.id.tv_user_role_type)

        val kickOffView = holder?.getView<View>(R.id.iv_kick_off_user_button) // 踢出房间的按钮

        // A null user or uid becomes 0 for the seat lookup.
        val currentUid = user?.uid ?: 0L
        // Roles are checked in the order owner, seated, other, so an owner who is also seated gets
        // the owner tag. Each branch sets both the tag and the button, because recycled holders
        // would otherwise keep an earlier row's state.
        if (user?.uid == VoiceRoomCore.getRoomOwId()) { // 显示房主
            roleTypeView?.setBackgroundResource(R.drawable.bg_user_role_type_ow)
            roleTypeView?.visibility = View.VISIBLE
            roleTypeView?.text = "房主"

            // 房主不需要有踢出房间的功能
            kickOffView?.visibility = View.GONE
        } else if (isIsSeat(currentUid)) { // 显示麦上标签
            roleTypeView?.setBackgroundResource(R.drawable.bg_user_role_type_manager)
            roleTypeView?.visibility = View.VISIBLE
            roleTypeView?.text = "上麦"

            // 麦上用户不需要有踢出房间的功能
            kickOffView?.visibility = View.GONE
        } else {
            roleTypeView?.visibility = View.GONE

            // 只有房主或者管理员才有踢出房间的功能
            val loginUserId = UserInfoManager.getInstance().loginUserId
            // For unseated non-owners, the button shows only when the logged-in user is the room
            // owner or a manager.
            kickOffView?.visibility = if (loginUserId == VoiceRoomCore.getRoomOwId() || VoiceRoomCore.isRoomManager(loginUserId)) View.VISIBLE else View.GONE
        }

        // Listeners are set again on each bind so that they capture this row's user rather than a
        // recycled one.
        avatarIv?.setOnClickListener({ v ->
            val context = v.context
            ActivityUtil.gotoUserProfileActivity(context, user?.uid ?: 0)
        })

        // 点击踢出房间的按钮
        kickOffView?.setOnClickListener({
            // mContext must be a UmengBaseActivity; any other context throws ClassCastException on
            // tap.
            CommonOkCancelDialog.show(mContext as Activity, (mContext as UmengBaseActivity).supportFragmentManager, "提示",
                    "确定将" + user?.nick + "踢出房间吗？", "取消", "确定", object : CommonOkCancelDialog.OkCancelListener {
                override fun onOk() {
                    val roomId = VoiceRoomCore.currentRoomId
                    // A null user sends uid 0.
                    RoomService.owTakeOffRoom(roomId, user?.uid ?: 0, object : RestRequestCallback {
                        override fun onFailure(e: IOException?) {
                            Logger.e("owTakeOffRoom onFailure", e)
                            CommonToast.show("踢出房间失败")
                        }

                        override fun onSuccess(responseBody: JSONObject?) {
                            Logger.json(responseBody?.toJSONString())
                            // Only a body with code 200 counts as success; anything else shows the
                            // server's desc text, which may be null.
                            if (responseBody == null || responseBody.getIntValue("code") != 200) {
                                CommonToast.show(responseBody?.getString("desc"))
                            }
                        }

                    })
                }

                // Cancel sends no request.
                override fun onCancel() {
                }
            })
        })
    }

    /**
     * Builds a probe VoiceRoomUserInfo carrying only the uid, so the result depends on that
     * class's equals. Missing or empty cached seat info yields false.
     */
    private fun isIsSeat(uid: Long): Boolean {
        var result = false
        val cacheRoomSeatInfo = VoiceRoomCore.getCacheRoomSeatInfo()
        val guestSeats = cacheRoomSeatInfo?.seat_guest
        if (!FP.empty(guestSeats)) {
            result = guestSeats!!.contains(VoiceRoomUserInfo(uid, "", "", -1))
        }
        return result
    }
}
