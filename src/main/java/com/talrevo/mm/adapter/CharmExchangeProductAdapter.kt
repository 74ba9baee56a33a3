/*
 * Lists charm-exchange products with a single layout and highlights one chosen product. The
 * selection is kept as an item in the adapter and compared by id on each bind. Calling
 * setSelectItem and then redrawing every row moves the highlight, and the highlight stays with the
 * same id after updateData supplies a new list.
 */
package com.talrevo.mm.adapter

import android.annotation.SuppressLint
import android.content.Context
import android.view.View
import android.widget.TextView
import com.talrevo.mm.R
import com.talrevo.mm.bean.ProductItem
import com.zhy.adapter.recyclerview.MultiItemTypeAdapter
import com.zhy.adapter.recyclerview.base.ItemViewDelegate
import com.zhy.adapter.recyclerview.base.ViewHolder

class CharmExchangeProductAdapter(context: Context, data: List<ProductItem>) : MultiItemTypeAdapter<ProductItem>(context, data){
    private var currentSelectItem: ProductItem? = null

    init {
        addItemViewDelegate(object : ItemViewDelegate<ProductItem> {
            override fun isForViewType(item: ProductItem?, position: Int): Boolean {
                return true
            }

            override fun getItemViewLayoutId(): Int {
                return R.layout.item_charm_exchange_product
            }

            override fun convert(holder: ViewHolder?, t: ProductItem?, position: Int) {
                updateView(holder, t)
            }
        })
    }

    fun setSelectItem(productItem: ProductItem?) {
        // A full notifyDataSetChanged is needed because every row's selected state depends on this
        // field, not just the old and new rows.
        this.currentSelectItem = productItem
        notifyDataSetChanged()
    }

    fun updateData(data: List<ProductItem>) {
        mDatas = data
        notifyDataSetChanged()
    }

    @SuppressLint("SetTextI18n")
    private fun updateView(holder: ViewHolder?, productItem: ProductItem?) {
        val isSelected: Boolean = productItem?.id == currentSelectItem?.id

        holder?.getView<View>(R.id.exchange_product_bg)?.isSelected = isSelected
        holder?.getView<TextView>(R.id.tv_charm_to_diamond_value)?.text = "+"+ productItem?.name
        // chargeMoney is asserted non-null with !!, so every item bound here needs it set.
        holder?.getView<TextView>(R.id.tv_charm_value)?.text = productItem?.chargeMoney!!.toString()
    }
}
