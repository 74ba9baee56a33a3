/*
 * Shows each UserMedalInfo as an image loaded through ImageUtil plus a name, with one layout for
 * every row; updateData replaces the backing list and rebinds all rows.
 */
package com.talrevo.mm.adapter

import android.content.Context
import android.widget.ImageView
import android.widget.TextView
import com.talrevo.mm.R
import com.talrevo.mm.bean.UserMedalInfo
import com.talrevo.mm.util.ImageUtil
import com.zhy.adapter.recyclerview.MultiItemTypeAdapter
import com.zhy.adapter.recyclerview.base.ItemViewDelegate
import com.zhy.adapter.recyclerview.base.ViewHolder

class UserMedalListAdapter(context: Context?, data: List<UserMedalInfo>) :
    MultiItemTypeAdapter<UserMedalInfo>(context, data) {

    init {
        // Every item matches this single delegate, so convert hands each row to updateView.
        addItemViewDelegate(object : ItemViewDelegate<UserMedalInfo> {
            override fun getItemViewLayoutId(): Int {
                return R.layout.item_user_medal
            }

            override fun isForViewType(item: UserMedalInfo?, position: Int): Boolean {
                return true
            }

            override fun convert(holder: ViewHolder?, t: UserMedalInfo?, position: Int) {
                updateView(holder, t, position)
            }
        })
    }


    fun updateData(data: List<UserMedalInfo>?) {
        mDatas = data
        notifyDataSetChanged()
    }

    private fun updateView(holder: ViewHolder?, medalInfo: UserMedalInfo?, position: Int) {
        // A null item sends a null image and a null name through the safe calls, so the name view
        // shows empty text; the -1 is passed to ImageUtil as given.
        ImageUtil.loadImage(mContext, medalInfo?.img, -1, holder?.getView<ImageView>(R.id.iv_medal_img))
        holder?.getView<TextView>(R.id.tv_medal_name)?.text = medalInfo?.name
    }
}
