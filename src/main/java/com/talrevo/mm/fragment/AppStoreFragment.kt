/*
 * Store page of AppShareActivity: the privileges that can be exchanged
 * (AppShareCore.queryExchangeGiftList, AppStoreItemAdapter, whose exchange button confirms and
 * buys) and the user's own rewards (AppShareCore.queryMyExchangeGifts, AppMyRewardItemAdapter,
 * whose button turns a reward on or off). A successful exchange reloads the user's rewards.
 */
package com.talrevo.mm.fragment

import android.os.Bundle
import android.support.v7.widget.LinearLayoutManager
import android.support.v7.widget.RecyclerView
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import com.talrevo.mm.R
import com.talrevo.mm.adapter.AppMyRewardItemAdapter
import com.talrevo.mm.adapter.AppStoreItemAdapter
import com.talrevo.mm.core.AppShareCore
import com.talrevo.mm.core.event.QueryExchangeGiftListResultEvent
import com.talrevo.mm.core.event.QueryMyExchangeItemEvent
import com.talrevo.mm.event.ExchangePrivilegesSuccessEvent
import org.greenrobot.eventbus.Subscribe
import org.greenrobot.eventbus.ThreadMode

class AppStoreFragment : UmengBaseFragment() {

    private var storeAdapter: AppStoreItemAdapter? = null
    private var myRewardAdapter: AppMyRewardItemAdapter? = null

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? {
        return inflater.inflate(R.layout.fragment_app_store, container, false)
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        // The store adapter opens its confirm dialog on the hosting activity, so it gets the activity.
        storeAdapter = AppStoreItemAdapter(requireActivity(), ArrayList())
        val storeList = view.findViewById<RecyclerView>(R.id.rv_app_store_products)
        storeList.layoutManager = LinearLayoutManager(context)
        storeList.adapter = storeAdapter

        myRewardAdapter = AppMyRewardItemAdapter(requireActivity(), ArrayList())
        val myRewardList = view.findViewById<RecyclerView>(R.id.rv_app_store_my_rewards)
        myRewardList.layoutManager = LinearLayoutManager(context)
        myRewardList.adapter = myRewardAdapter

        AppShareCore.queryExchangeGiftList(1)
        AppShareCore.queryMyExchangeGifts(1)
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    fun onQueryExchangeGiftList(event: QueryExchangeGiftListResultEvent) {
        if (event.result == 200) {
            storeAdapter?.updateData(event.exchangeGiftList ?: emptyList())
        }
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    fun onQueryMyExchangeItems(event: QueryMyExchangeItemEvent) {
        if (event.result == 200) {
            myRewardAdapter?.updateData(event.myExchangeItemList ?: emptyList())
        }
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    fun onExchangePrivilegesSuccess(event: ExchangePrivilegesSuccessEvent) {
        AppShareCore.queryMyExchangeGifts(1)
    }
}
