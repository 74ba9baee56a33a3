/*
 * Shows the gold coin balance tab: it inflates coin_layout and displays the balance string passed
 * in through updateValue, and its tab title comes from getTitle. The secondary balance, list
 * update, no-more and refresh callbacks are empty, so updateValue is the only thing that changes
 * the screen.
 */
package com.talrevo.mm.fragment

import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.TextView

import com.talrevo.mm.R
import com.talrevo.mm.bean.FollowDataBean
import com.talrevo.mm.fragment.message.IBalanceView
import com.talrevo.mm.fragment.room.BaseFragment

class GoldCoinFragment : BaseFragment(), IBalanceView {


    fun newInstance() : GoldCoinFragment{
        return GoldCoinFragment()
    }

    override fun updateValue(value: String) {
        requireView().findViewById<TextView>(R.id.count_tv)?.text = value
    }


    override fun updateSecValue(
        giftCommissionBalance: Double,
        inviteCommissionBalance: Double,
        roomCommissionBalance: Double,
        roomGiftCommission: Double
    ) {
    }

    override fun onCreateView(inflater: LayoutInflater?, container: ViewGroup?): View {
        // Throws if the inflater is null.
        return inflater?.inflate(R.layout.coin_layout, container, false)!!
    }


    override fun update(dataBean: FollowDataBean?) {

    }

    override fun getTitle(): String {
        return "金币"
    }

    override fun showNoMoreView() {

    }

    override fun setRefreshing(refresh: Boolean) {

    }
}
