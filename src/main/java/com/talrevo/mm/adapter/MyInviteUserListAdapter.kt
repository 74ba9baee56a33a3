/*
 * Shows the user's invited users as numbered rows with avatar, nickname, remaining days and
 * commission, all bound directly in convert; updateData swaps in a new list and redraws every row.
 */
package com.talrevo.mm.adapter

import android.annotation.SuppressLint
import android.content.Context
import android.widget.ImageView
import android.widget.TextView
import com.talrevo.mm.R
import com.talrevo.mm.bean.MyInviteUserInfo
import com.talrevo.mm.util.ImageUtil
import com.zhy.adapter.recyclerview.MultiItemTypeAdapter
import com.zhy.adapter.recyclerview.base.ItemViewDelegate
import com.zhy.adapter.recyclerview.base.ViewHolder

class MyInviteUserListAdapter(context: Context, data: List<MyInviteUserInfo>) : MultiItemTypeAdapter<MyInviteUserInfo>(context, data) {

    init {
        addItemViewDelegate(object : ItemViewDelegate<MyInviteUserInfo> {
            override fun isForViewType(item: MyInviteUserInfo?, position: Int): Boolean {
                return true
            }

            override fun getItemViewLayoutId(): Int {
                return R.layout.item_my_invite_user
            }

            @SuppressLint("SetTextI18n")
            override fun convert(holder: ViewHolder?, t: MyInviteUserInfo?, position: Int) {
                // The number is one-based: the row at adapter position 0 shows 1, and position 9
                // shows 10.
                holder?.getView<TextView>(R.id.tv_index)?.text = "${position + 1}"
                // The store adapter passes -1 in this slot, while this call passes the default
                // avatar resource as the third argument.
                ImageUtil.loadImage(holder?.itemView?.context, t?.avatar, R.mipmap.default_avatar,
                        holder?.getView<ImageView>(R.id.iv_invite_user_logo))
                holder?.getView<TextView>(R.id.tv_invite_user_nick)?.text = t?.nick
                // leftDays is placed between fixed text, so 5 days reads as "剩余5天".
                holder?.getView<TextView>(R.id.tv_invite_left_time)?.text = "剩余${t?.leftDays}天"
                holder?.getView<TextView>(R.id.tv_royalty_value)?.text = "分成：${t?.commision}"
            }
        })
    }

    fun updateData(data: List<MyInviteUserInfo>) {
        mDatas = data
        notifyDataSetChanged()
    }
}
