/*
 * Shows the user's withdrawal history as a paged list with pull-to-refresh and load-more. onCreate
 * builds the views and then calls refreshHistory, which asks BalanceService for page 1 and
 * replaces the adapter's data. When the adapter reports that the end of the list was reached,
 * onLoadNextPage bumps the shared loadPage counter and loadMoreRecord appends that page. Both
 * request paths stop the refresh spinner and parse the "transferOrders" array under "data".
 */
package com.talrevo.mm.activity

import android.os.Bundle
import android.support.v4.widget.SwipeRefreshLayout
import android.support.v7.widget.LinearLayoutManager
import android.view.View
import com.alibaba.fastjson.JSONObject
import com.talrevo.mm.R
import com.talrevo.mm.adapter.AbstractListAdapter
import com.talrevo.mm.adapter.WithDrawHistoryAdapter
import com.talrevo.mm.bean.WithDrawHistoryInfo
import com.talrevo.mm.fragment.room.LoadMoreLayout
import com.talrevo.mm.remote.BalanceService
import com.talrevo.mm.remote.RestRequestCallback
import com.talrevo.mm.util.CommonToast
import com.talrevo.mm.util.FP
import com.orhanobut.logger.Logger
import kotlinx.android.synthetic.main.activity_with_draw_history.*
import java.io.IOException

class WithDrawHistoryActivity : UmengBaseActivity(),
    AbstractListAdapter.OnLoadMoreListener {

    private var withDrawHistoryAdapter: WithDrawHistoryAdapter? = null


    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_with_draw_history)
        initView()
        refreshHistory()

    }

    private fun initView() {
        iv_button_back?.setOnClickListener(object :View.OnClickListener{
            override fun onClick(view: View?) {
                finish()
            }
        })
        swipe_layout.isNestedScrollingEnabled = true
        swipe_layout.setOnRefreshListener(object : SwipeRefreshLayout.OnRefreshListener {
            override fun onRefresh() {
                setRefreshing(true)
                refreshHistory()
            }
        })
        // The offsets are in pixels: the spinner starts 90 above the top edge and settles 100
        // below it, scaling as it appears.
        swipe_layout.setProgressViewOffset(true, -90, 100)
        swipe_layout.setColorSchemeResources(R.color.select_color)

        recycler_view.setHasFixedSize(true)
        val linearLayoutManager = LinearLayoutManager(this)
        recycler_view.layoutManager = linearLayoutManager
        withDrawHistoryAdapter = WithDrawHistoryAdapter(this)
        // The activity registers itself, so reaching the end of the list calls back into
        // onLoadNextPage.
        withDrawHistoryAdapter?.setLoadMoreListener(this)
        recycler_view.adapter = withDrawHistoryAdapter
    }

    /**
     * This is the last page requested; it starts at 1, is reset by refreshHistory and advanced by
     * onLoadNextPage.
     */
    private var loadPage = 1
    private var loadMoreGeneration = 0
    private var isLoadingMore = false
    private fun refreshHistory() {
        loadPage = 1
        loadMoreGeneration++
        isLoadingMore = false
        BalanceService.queryWithDrawHistroy(loadPage, 1, object : RestRequestCallback {
            override fun onFailure(e: IOException?) {
                Logger.e(e, "queryWithDrawHistroy error")
                setRefreshing(false)
                CommonToast.show("服务器异常，获取提现记录失败")
            }

            override fun onSuccess(responseBody: JSONObject?) {
                Logger.json(responseBody?.toJSONString())
                setRefreshing(false)
                // Only a numeric code equal to 200 passes this check; any other code, a missing
                // code or a null body goes to the else branch.
                if (responseBody?.get("code") == 200) {
                    val list: MutableList<WithDrawHistoryInfo?> = ArrayList()
                    val data = responseBody.getJSONObject("data")
                    val jsArr = data.getJSONArray("transferOrders")
                    for (i in 0 until jsArr.size) {
                        // Each record is parsed on its own, so a malformed entry is logged and
                        // skipped while the rest of the page still shows.
                        try {
                            val temp = jsArr.getObject(i, WithDrawHistoryInfo::class.java)
                            list.add(temp)
                        } catch (e: Exception) {
                            Logger.e(e, "parseGiftInfo error")
                        }

                    }
                    // A null entry is appended after the parsed records, so 3 records reach the
                    // adapter as 4 entries; this happens even when the page is empty.
                    list.add(null)
                    // setData replaces any earlier pages, which is what a refresh must do.
                    withDrawHistoryAdapter?.setData(list)
                    withDrawHistoryAdapter?.notifyDataSetChanged()
                    withDrawHistoryAdapter?.showLoading()
                } else {
                    CommonToast.show(responseBody?.getString("desc"))
                }
            }
        })
    }

    /**
     * Network callbacks call this, and the null check keeps it from touching the layout when the
     * view lookup returns nothing.
     */
    private fun setRefreshing(refreshing: Boolean) {
        if (swipe_layout != null) {
            swipe_layout.isRefreshing = refreshing
        }
    }

    /**
     * The arguments are not used; the page to fetch comes only from loadPage.
     */
    override fun onLoadNextPage(startPos: Int, view: LoadMoreLayout?) {
        if (isLoadingMore) return
        isLoadingMore = true
        loadPage++
        loadMoreRecord()
    }

    private fun loadMoreRecord() {
        val generation = loadMoreGeneration
        BalanceService.queryWithDrawHistroy(loadPage, 1, object : RestRequestCallback {
            override fun onFailure(e: IOException?) {
                Logger.e(e, "queryWithDrawHistroy error")
                if (generation != loadMoreGeneration) return
                isLoadingMore = false
                loadPage--
                setRefreshing(false)
                CommonToast.show("服务器异常，获取提现记录失败")
            }

            override fun onSuccess(responseBody: JSONObject?) {
                Logger.json(responseBody?.toJSONString())
                if (generation != loadMoreGeneration) return
                isLoadingMore = false
                setRefreshing(false)
                if (responseBody?.get("code") == 200) {
                    val list: MutableList<WithDrawHistoryInfo?> = ArrayList()
                    val data = responseBody.getJSONObject("data")
                    val jsArr = data.getJSONArray("transferOrders")
                    for (i in 0 until jsArr.size) {
                        try {
                            val temp = jsArr.getObject(i, WithDrawHistoryInfo::class.java)
                            list.add(temp)
                        } catch (e: Exception) {
                            Logger.e(e, "parseGiftInfo error")
                        }

                    }
                    // The emptiness check runs before the null entry is added, so it sees only the
                    // parsed records.
                    if (FP.empty(list)) {
                        // Rolling back means the next load-more asks for the same page again; for
                        // example 2 becomes 3 here and drops back to 2.
                        loadPage--;
                        withDrawHistoryAdapter?.showNoMore()
                    } else {
                        list.add(null)
                        withDrawHistoryAdapter?.addData(list)
                        withDrawHistoryAdapter?.notifyDataSetChanged()
                    }
                } else {
                    // A non-200 reply is handled like an empty page: the counter is rolled back
                    // and the adapter is told there is no more.
                    loadPage--
                    withDrawHistoryAdapter?.showNoMore()
                }
            }
        })
    }
}
