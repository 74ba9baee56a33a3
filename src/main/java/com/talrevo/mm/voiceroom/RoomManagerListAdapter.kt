/*
 * Shows each manager of the current voice room as a row with avatar, nickname and remaining
 * manager time, and gives every row a remove button and an add-one-hour button. Each button opens
 * a confirm dialog. On OK, it sends a RoomService request for VoiceRoomCore.currentRoomId. A code
 * of 200 updates the local list and redraws it; any other reply shows the server's desc text. The
 * context must be a UmengBaseActivity, because both dialogs cast it to one.
 */
package com.talrevo.mm.voiceroom

import android.annotation.SuppressLint
import android.content.Context
import android.view.View
import android.widget.ImageView
import android.widget.TextView
import com.alibaba.fastjson.JSONObject
import com.talrevo.mm.R
import com.talrevo.mm.activity.UmengBaseActivity
import com.talrevo.mm.core.room.VoiceRoomCore
import com.talrevo.mm.core.room.bean.VoiceRoomManagerInfo
import com.talrevo.mm.remote.RestRequestCallback
import com.talrevo.mm.remote.RoomService
import com.talrevo.mm.util.CommonToast
import com.talrevo.mm.util.ImageUtil
import com.talrevo.mm.util.TimeUtils
import com.talrevo.mm.widgt.CommonOkCancelDialog
import com.orhanobut.logger.Logger
import com.zhy.adapter.recyclerview.MultiItemTypeAdapter
import com.zhy.adapter.recyclerview.base.ItemViewDelegate
import com.zhy.adapter.recyclerview.base.ViewHolder
import java.io.IOException

class RoomManagerListAdapter(context: Context, data: List<VoiceRoomManagerInfo>)
    : MultiItemTypeAdapter<VoiceRoomManagerInfo>(context, data) {

    init {
        addItemViewDelegate(object : ItemViewDelegate<VoiceRoomManagerInfo> {
            override fun getItemViewLayoutId(): Int = R.layout.item_voice_room_manager_list

            // Every item matches this one delegate, so all rows share a single layout; a second
            // delegate would need a real check here.
            override fun isForViewType(item: VoiceRoomManagerInfo?, position: Int): Boolean = true

            override fun convert(holder: ViewHolder?, t: VoiceRoomManagerInfo?, position: Int) {
                updateView(holder, t)
            }
        })
    }

    /**
     * This keeps the caller's list itself rather than a copy. The remove flow later calls remove
     * on it, so the list passed in must support removal.
     */
    fun setNewData(data: List<VoiceRoomManagerInfo>) {
        this.mDatas = data
        notifyDataSetChanged()
    }

    @SuppressLint("SetTextI18n")
    private fun updateView(holder: ViewHolder?, managerInfo: VoiceRoomManagerInfo?) {

        ImageUtil.loadImage(mContext, managerInfo?.userAvatar, R.mipmap.default_avatar, holder?.getView<ImageView>(R.id.iv_user_avatar))

        holder?.getView<TextView>(R.id.tv_user_nick)?.text = managerInfo?.userNick

        // leftTime is in milliseconds and is cut to whole seconds before formatting: 5400000
        // becomes 5400. The !! throws if the bound item is null.
        holder?.getView<TextView>(R.id.tv_user_left_manager_time)?.text =
                "管理时长：${TimeUtils.secToTime((managerInfo!!.leftTime / 1000).toInt())}"

        // The listener is set again on every bind, so the captured managerInfo always matches the
        // row the recycled holder now shows.
        holder?.getView<View>(R.id.tv_remove_manager_button)?.let {
            it.setOnClickListener(object : View.OnClickListener {
                override fun onClick(view: View) {
                    // Both casts throw ClassCastException if the adapter was built with a context
                    // that is not a UmengBaseActivity.
                    CommonOkCancelDialog.show(mContext as UmengBaseActivity, (mContext as UmengBaseActivity).supportFragmentManager,
                            "", "确定移除${managerInfo!!.userNick}的管理员权限?", "取消", "确定",
                            object : CommonOkCancelDialog.OkCancelListener {
                                // The request runs only after the user confirms; onCancel does
                                // nothing, so cancelling leaves the list untouched.
                                override fun onOk() {
                                    RoomService.removeManager(VoiceRoomCore.currentRoomId, managerInfo!!.uid,
                                            object : RestRequestCallback {
                                                override fun onFailure(e: IOException?) {
                                                    Logger.e("removeManager onFailure", e)
                                                    CommonToast.show("服务器异常，移除管理员权限失败")
                                                }

                                                override fun onSuccess(responseBody: JSONObject?) {
                                                    Logger.json(responseBody?.toJSONString())
                                                    // Only a non-null body with code 200 counts as
                                                    // success; a null body falls to the else branch and
                                                    // passes null to the toast.
                                                    if (responseBody != null && responseBody.getIntValue("code") == 200) {
                                                        CommonToast.show("已将${managerInfo!!.userNick}从管理员列表中移除")
                                                        // The entry is removed by equality from the backing
                                                        // list, and the whole list redraws rather than one
                                                        // row.
                                                        mDatas.remove(managerInfo)
                                                        notifyDataSetChanged()
                                                    } else {
                                                        CommonToast.show(responseBody?.getString("desc"))
                                                    }
                                                }
                                            })
                                }

                                override fun onCancel() {
                                }
                            })
                }
            })
        }

        holder?.getView<View>(R.id.tv_add_manager_time_button)?.let {
            it.setOnClickListener(object : View.OnClickListener {
                override fun onClick(view: View) {
                    CommonOkCancelDialog.show(mContext as UmengBaseActivity, (mContext as UmengBaseActivity).supportFragmentManager,
                            "", "确定给${managerInfo!!.userNick}增加1小时管理权限?", "取消", "确定",
                            object : CommonOkCancelDialog.OkCancelListener {
                                override fun onOk() {
                                    // The 3600 sent here matches the one hour added locally below
                                    // as 3600 * 1000 milliseconds.
                                    RoomService.addManagerTime(VoiceRoomCore.currentRoomId, managerInfo!!.uid, 3600,
                                            object : RestRequestCallback {
                                                override fun onFailure(e: IOException?) {
                                                    Logger.e("removeManager onFailure", e)
                                                    CommonToast.show("服务器异常，增加管理时长失败")
                                                }

                                                override fun onSuccess(responseBody: JSONObject?) {
                                                    Logger.json(responseBody?.toJSONString())
                                                    if (responseBody != null && responseBody.getIntValue("code") == 200) {
                                                        CommonToast.show("已将${managerInfo!!.userNick}管理时长增加1小时")
                                                        // The row's time is changed in place, so it updates
                                                        // without fetching the list again: 1800000 ms
                                                        // becomes 5400000 ms.
                                                        managerInfo.leftTime =
                                                                managerInfo.leftTime + (3600 * 1000)
                                                        notifyDataSetChanged()
                                                    } else {
                                                        CommonToast.show(responseBody?.getString("desc"))
                                                    }
                                                }
                                            })
                                }

                                override fun onCancel() {
                                }
                            })
                }
            })
        }
    }
}
