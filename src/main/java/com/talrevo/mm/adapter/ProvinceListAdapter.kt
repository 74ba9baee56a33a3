/*
 * Binds a list of ProvinceInfo into one row layout, showing each short name over a background that
 * alternates by position; updateData swaps the whole list and rebinds every row.
 */
package com.talrevo.mm.adapter

import android.content.Context
import android.graphics.Color
import android.widget.TextView
import com.talrevo.mm.R
import com.talrevo.mm.bean.ProvinceInfo
import com.zhy.adapter.recyclerview.MultiItemTypeAdapter
import com.zhy.adapter.recyclerview.base.ItemViewDelegate
import com.zhy.adapter.recyclerview.base.ViewHolder

class ProvinceListAdapter(context: Context, data: List<ProvinceInfo>) :
    MultiItemTypeAdapter<ProvinceInfo>(context, data) {

    /**
     * One delegate whose isForViewType accepts every item, so all rows use item_province_city and
     * pass through updateView.
     */
    init {
        addItemViewDelegate(object : ItemViewDelegate<ProvinceInfo> {
            override fun getItemViewLayoutId(): Int {
                return R.layout.item_province_city
            }

            override fun isForViewType(item: ProvinceInfo?, position: Int): Boolean {
                return true
            }

            override fun convert(holder: ViewHolder?, t: ProvinceInfo?, position: Int) {
                updateView(holder, t, position)
            }
        })
    }

    fun updateData(data: List<ProvinceInfo>) {
        mDatas = data
        notifyDataSetChanged()
    }

    private fun updateView(holder: ViewHolder?, provinceInfo: ProvinceInfo?, position: Int) {
        // Even positions (0, 2, 4…) get the fixed colour and odd ones the zero-alpha colour; both
        // branches set a value so a recycled row never keeps the other parity's background.
        if (position % 2 == 0) {
            holder?.itemView?.setBackgroundColor(Color.parseColor("#1C1A28"))
        } else {
            holder?.itemView?.setBackgroundColor(Color.parseColor("#00000000"))
        }

        holder?.getView<TextView>(R.id.tv_province_city_name)?.text = provinceInfo?.shortName
    }


}
