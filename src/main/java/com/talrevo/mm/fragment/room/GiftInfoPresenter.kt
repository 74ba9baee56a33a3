/*
 * Fetches a paged gift list for a GiftListFragment from a caller-supplied format string and start
 * position. request stops refreshing, then either shows the empty view or calls update.
 * loadNextPage appends non-empty pages or shows the no-more footer.
 */
package com.talrevo.mm.fragment.room

import android.content.Context

import com.alibaba.fastjson.JSONObject
import com.talrevo.mm.bean.GiftListDataBean
import com.talrevo.mm.fragment.message.GiftListFragment

private const val TAG = "GiftInfoPresenter"

class GiftInfoPresenter(context: Context, view: GiftListFragment) :
    BaseRequestPresenter<GiftListDataBean>(context) {

    private var view: GiftListFragment? = view

    override fun onParse(responseBody: JSONObject): GiftListDataBean {
        // The gift list sits under the top-level data object.
        return responseBody.getJSONObject("data")
            .toJavaObject<GiftListDataBean>(GiftListDataBean::class.java)
    }

    override fun createEmptyData(): GiftListDataBean {
        return GiftListDataBean()
    }

    fun request(startPos: Int, param: String) {

        // param is a format string that takes startPos as its only argument, so "?start=%d" with
        // 20 gives "?start=20".
        val target = String.format(param, startPos)

        requestFromServer(target) {

            view?.setRefreshing(false)

            if (it.giftList.isNullOrEmpty()) {
                view?.showEmptyView()

            } else {
                view?.update(it)
            }

        }
    }

    fun loadNextPage(startPos: Int, param: String) {

        val target = String.format(param, startPos)
        requestFromServer(target) {

            // A null list and an empty list both end paging.
            if (it.giftList.isNullOrEmpty()) {
                view?.showNoMoreView()

            } else {
                view?.appendData(it)

            }
        }
    }
}
