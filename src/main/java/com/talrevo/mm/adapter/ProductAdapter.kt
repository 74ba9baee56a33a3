/*
 * Shows charge products in a list whose selection lives in the row views, not in the data.
 * Clicking a row clears the selected flag on every attached child of the RecyclerView and sets it
 * on the clicked one. Each bind stores the row's ProductItem as the tag of its price view, and
 * getSelectedProduct reads that tag back from the selected child. Only rows currently attached to
 * the RecyclerView are scanned or cleared.
 */
package com.talrevo.mm.adapter

import android.content.Context
import android.support.v7.widget.RecyclerView
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.TextView
import com.talrevo.mm.R
import com.talrevo.mm.bean.ProductItem

class ProductAdapter(context: Context?, list: MutableList<ProductItem>?, private val recyclerView: RecyclerView)
    : AbstractListAdapter<ProductItem>(context, list) {

    override fun bindCustomViewHolder(holder: ItemViewHolder<ProductItem>?, position: Int) {
        (holder as ProductItemViewHolder).bind(getItemData(position))
    }

    override fun createCustomViewHolder(viewGroup: ViewGroup?): ItemViewHolder<*> {
        val view = LayoutInflater.from(context).inflate(R.layout.charge_item, viewGroup, false)
        return ProductItemViewHolder(view)
    }

    /**
     * Returns the first attached child that is selected and whose price view tag is a ProductItem,
     * or null when none matches, including when the list has no children.
     */
    fun getSelectedProduct(): ProductItem? {
        val childCount = recyclerView.childCount
        for (i in 0 until childCount) {
            val childAt = recyclerView.getChildAt(i)
            val pieceTv = childAt.findViewById<View>(R.id.piece_tv)
            if (childAt.isSelected && pieceTv.tag is ProductItem) {
                return pieceTv.tag as ProductItem
            }
        }
        return null
    }

    fun updateAllUnselect() {
        val childCount = recyclerView.childCount
        for (i in 0 until childCount) {
            val childAt = recyclerView.getChildAt(i)
            childAt.isSelected = false
        }
    }

    /**
     * Declared inner so the click handler can call the adapter's updateAllUnselect.
     */
    inner class ProductItemViewHolder(itemView: View?) : AbstractListAdapter.ItemViewHolder<ProductItem>(itemView) {
        var pieceTv: TextView? = null
        var countTv: TextView? = null
        var freeCoinTv: TextView? = null

        init {
            pieceTv = itemView?.findViewById(R.id.piece_tv)
            countTv = itemView?.findViewById(R.id.count_tv)
            freeCoinTv = itemView?.findViewById(R.id.free_coin_tv)
            itemView?.setOnClickListener(object : View.OnClickListener {
                override fun onClick(view: View?) {
                    updateAllUnselect()
                    view?.isSelected = true
                }
            })
        }

        override fun bind(data: ProductItem?) {
            super.bind(data)
            pieceTv?.text = "¥${data?.chargeMoney}"
            countTv?.text = data?.name
            freeCoinTv?.text = data?.freeCoin.toString()
            // getSelectedProduct returns this tag, so it must be set on every bind to match the
            // row's current item.
            pieceTv?.tag = data
        }
    }
}
