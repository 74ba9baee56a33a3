/*
 * Lists UserMountInfo rows with image, name and remaining days, plus, only while isMe is true, a
 * button that toggles the mount's use status through UserService. A tap sends the inverse of the
 * current useStatus; only a success response whose code is 200 flips the local flag, and
 * notifyDataSetChanged then rebinds so the button's label, background and text colour follow the
 * new state. setIsMe only stores the flag, so it takes effect at the next bind.
 */
package com.talrevo.mm.adapter

import android.content.Context
import android.graphics.Color
import android.view.View
import android.widget.ImageView
import android.widget.TextView
import com.alibaba.fastjson.JSONObject
import com.talrevo.mm.R
import com.talrevo.mm.bean.UserMountInfo
import com.talrevo.mm.remote.RestRequestCallback
import com.talrevo.mm.remote.UserService
import com.talrevo.mm.util.ImageUtil
import com.orhanobut.logger.Logger
import com.zhy.adapter.recyclerview.MultiItemTypeAdapter
import com.zhy.adapter.recyclerview.base.ItemViewDelegate
import com.zhy.adapter.recyclerview.base.ViewHolder
import java.io.IOException

class UserMountListAdapter(content: Context?, data: List<UserMountInfo>) :
    MultiItemTypeAdapter<UserMountInfo>(content, data) {
    private var isMe = false

    init {
        addItemViewDelegate(object : ItemViewDelegate<UserMountInfo> {
            override fun getItemViewLayoutId(): Int {
                return R.layout.item_user_mount_info
            }

            override fun isForViewType(item: UserMountInfo?, position: Int): Boolean {
                return true
            }

            override fun convert(holder: ViewHolder?, t: UserMountInfo?, position: Int) {
                updateView(holder, t, position)
            }
        })
    }

    /**
     * Does not notify the adapter, so rows already on screen keep their old button visibility
     * until rebound, for example by updateData.
     */
    fun setIsMe(isMe: Boolean) {
        this.isMe = isMe
    }

    fun updateData(data: List<UserMountInfo>?) {
        mDatas = data
        notifyDataSetChanged()
    }

    private fun updateView(holder: ViewHolder?, mountInfo: UserMountInfo?, position: Int) {
        ImageUtil.loadImage(mContext, mountInfo?.img, -1, holder?.getView<ImageView>(R.id.iv_mount_img))
        holder?.getView<TextView>(R.id.tv_mount_name)?.text = mountInfo?.name
        // The value goes straight into the template, so a null item or null leftDays shows the
        // text "null" before the suffix.
        holder?.getView<TextView>(R.id.tv_mount_leftdays)?.text = "${mountInfo?.leftDays}天"

        val buttonView = holder?.getView<TextView>(R.id.tv_mount_set_or_cancel_button)
        buttonView?.visibility = if (isMe) View.VISIBLE else View.GONE
        if (isMe) {
            // Label, background and text colour all test useStatus == true, so a null item is
            // styled like an unused mount.
            buttonView?.text = if (mountInfo?.useStatus == true) "取 消" else "使 用"
            buttonView?.setBackgroundResource(if (mountInfo?.useStatus == true) R.drawable.user_mount_button_bg_cancel else R.drawable.user_mount_button_bg_set)
            buttonView?.setTextColor(Color.parseColor(if (mountInfo?.useStatus == true) "#211F2C" else "#C700FE"))

            // A new listener is set on every bind and replaces the one from the row's previous
            // item, so a recycled button acts on the item it now shows.
            buttonView?.setOnClickListener(object : View.OnClickListener {
                override fun onClick(v: View) {
                    mountInfo?.also { mountInfo ->
                        UserService.setPrivilegeUse(
                            mountInfo.pid,
                            !mountInfo.useStatus,
                            object : RestRequestCallback {
                                override fun onFailure(e: IOException?) {
                                    Logger.e("setPrivilegeUse onFailure", e)
                                }

                                // The flag changes only when code is 200; any other code, a null
                                // body, or onFailure leaves useStatus unchanged.
                                override fun onSuccess(responseBody: JSONObject?) {
                                    Logger.json(responseBody?.toJSONString())
                                    responseBody?.also {
                                        if (it.getIntValue("code") == 200) {
                                            // Flips the same object the list holds, so the rebind
                                            // reads it: useStatus true sends false, and on 200 the
                                            // flag becomes false.
                                            mountInfo.useStatus = !mountInfo.useStatus
                                            notifyDataSetChanged()
                                        }
                                    }
                                }

                            })
                    }

                }
            })
        }
    }

}
