/*
 * Shows city names in a single-layout list with alternating row backgrounds and replaces its whole
 * list through updateData.
 */
package com.talrevo.mm.adapter

import android.content.Context
import android.graphics.Color
import android.widget.TextView
import com.talrevo.mm.R
import com.talrevo.mm.bean.CityInfo
import com.zhy.adapter.recyclerview.MultiItemTypeAdapter
import com.zhy.adapter.recyclerview.base.ItemViewDelegate
import com.zhy.adapter.recyclerview.base.ViewHolder

class CityListAdapter(context: Context, data: List<CityInfo>) : MultiItemTypeAdapter<CityInfo>(context, data) {

    init {
        addItemViewDelegate(object : ItemViewDelegate<CityInfo> {
            override fun isForViewType(item: CityInfo?, position: Int): Boolean {
                return true
            }

            override fun getItemViewLayoutId(): Int {
                return R.layout.item_province_city
            }

            override fun convert(holder: ViewHolder?, t: CityInfo?, position: Int) {
                updateView(holder, t, position)
            }
        })
    }

    fun updateData(data: List<CityInfo>) {
        mDatas = data
        notifyDataSetChanged()
    }

    private fun updateView(holder: ViewHolder?, cityInfo: CityInfo?, position: Int) {
        // Even positions get a dark fill and odd ones a fully transparent colour with alpha 00.
        // Positions 0, 2 and 4 are striped, while 1 and 3 show the parent behind them. Both
        // branches set a colour because a recycled row may still carry the other one.
        if (position % 2 == 0) {
            holder?.itemView?.setBackgroundColor(Color.parseColor("#1C1A28"))
        } else {
            holder?.itemView?.setBackgroundColor(Color.parseColor("#00000000"))
        }
        holder?.getView<TextView>(R.id.tv_province_city_name)?.text = cityInfo?.city
    }
}
