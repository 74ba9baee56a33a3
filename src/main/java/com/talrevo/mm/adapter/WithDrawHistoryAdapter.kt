/*
 * Binds WithDrawHistoryInfo records into item_with_draw_history rows on top of
 * AbstractListAdapter, which starts with an empty list. createCustomViewHolder inflates a row and
 * wraps it in HistoryViewHolder; bindCustomViewHolder takes the record at the position from list
 * and hands it to updateView, which colours the amount and shows or hides the second arrow and the
 * result text by status.
 */
package com.talrevo.mm.adapter

import android.content.Context
import android.graphics.Color
import android.text.Spannable
import android.text.SpannableStringBuilder
import android.text.style.ForegroundColorSpan
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.TextView
import com.talrevo.mm.R
import com.talrevo.mm.bean.WithDrawHistoryInfo

class WithDrawHistoryAdapter(context: Context) :
    AbstractListAdapter<WithDrawHistoryInfo>(context, emptyList<WithDrawHistoryInfo>()) {

    class HistoryViewHolder(itemView: View) :
        AbstractListAdapter.ItemViewHolder<WithDrawHistoryInfo>(itemView) {

        fun updateView(info: WithDrawHistoryInfo) {
            // The span starts at index 3 because the prefix before the amount is three characters,
            // so only the amount is coloured; e.g. amount 50 gives a five-character string with
            // indexes 3 and 4 coloured.
            var amount = "金额：${info.amount}"
            var amountSpan = SpannableStringBuilder(amount)
            amountSpan.setSpan(
                ForegroundColorSpan(Color.parseColor("#C800FF")),
                3,
                amount.length,
                Spannable.SPAN_INCLUSIVE_EXCLUSIVE
            )
            itemView.findViewById<TextView>(R.id.tv_withdraw_value)?.setText(amountSpan)

            val arraw2View: View = itemView.findViewById(R.id.iv_withdraw_arrow_2)
            val resultView: TextView = itemView.findViewById(R.id.tv_withdraw_result)
            // Status 0 hides the second arrow and the result; 1 and 2 show the reason as plain
            // text; 3 shows it fully coloured. Any other value matches no branch and leaves both
            // views as they were.
            when (info.status) {
                0 -> {
                    arraw2View.visibility = View.GONE
                    resultView.visibility = View.GONE
                }
                1 -> {
                    arraw2View.visibility = View.VISIBLE
                    resultView.visibility = View.VISIBLE
                    resultView.text = info.reason
                }
                2 -> {
                    arraw2View.visibility = View.VISIBLE
                    resultView.visibility = View.VISIBLE
                    resultView.text = info.reason
                }
                3 -> {
                    arraw2View.visibility = View.VISIBLE
                    resultView.visibility = View.VISIBLE
                    var reason = info.reason
                    // the reason is shown in red for this status
                    var reasonSpan = SpannableStringBuilder(reason)
                    reasonSpan.setSpan(
                        ForegroundColorSpan(Color.parseColor("#FF4B4B")),
                        0,
                        reasonSpan.length,
                        Spannable.SPAN_INCLUSIVE_EXCLUSIVE
                    )
                    resultView.text = reasonSpan
                }
            }
        }

    }

    override fun createCustomViewHolder(viewGroup: ViewGroup?): HistoryViewHolder {  //创建自定义的ViewHolder
        // Inflating with the parent and attachToRoot false gives the row the parent's layout
        // params without adding it to the parent.
        val view = LayoutInflater.from(viewGroup?.context).inflate(R.layout.item_with_draw_history, viewGroup, false)
        return HistoryViewHolder(view)
    }

    override fun bindCustomViewHolder(holder: ItemViewHolder<WithDrawHistoryInfo>?, position: Int) {   //绑定自定义的ViewHolder
        // Holders of any other ItemViewHolder type are left unbound.
        if (holder is HistoryViewHolder) {
            val history: WithDrawHistoryInfo = list[position]
            holder.updateView(history)
        }
    }
}
