/*
 * Binds function entries to rows showing an icon resource and a name, with one view type for all
 * items; the adapter sets no click handling itself.
 */
package com.talrevo.mm.voiceroom.bottomcomponent

import android.content.Context
import android.widget.ImageView
import android.widget.TextView

import com.talrevo.mm.R
import com.talrevo.mm.voiceroom.bottomcomponent.bean.FuncItem
import com.zhy.adapter.recyclerview.MultiItemTypeAdapter
import com.zhy.adapter.recyclerview.base.ItemViewDelegate
import com.zhy.adapter.recyclerview.base.ViewHolder

class MoreFuncAdapter(context: Context, data: List<FuncItem>) : MultiItemTypeAdapter<FuncItem>(context, data)  {

    init {
        addItemViewDelegate(object :ItemViewDelegate<FuncItem>{
            override fun getItemViewLayoutId(): Int {
                return R.layout.item_voice_room_more_func
            }

            override fun isForViewType(item: FuncItem?, position: Int): Boolean {
                return true
            }

            override fun convert(holder: ViewHolder?, t: FuncItem?, position: Int) {
                holder?.getView<ImageView>(R.id.iv_more_func_icon)?.let {
                    // A null item falls back to resource 0.
                    it.setImageResource(t?.funcImageResId ?: 0)
                }
                holder?.getView<TextView>(R.id.iv_more_func_name)?.let {
                    // A null item leaves the name text null.
                    it.text = t?.funcName
                }
            }

        })
    }

    fun updateFuncList(data : List<FuncItem>) {
        // Replaces the list reference outright with the caller's list and redraws every row.
        mDatas = data
        notifyDataSetChanged()
    }
}
