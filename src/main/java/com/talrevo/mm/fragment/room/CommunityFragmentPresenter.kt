/*
 * Loads a paged article list for the community screen and pushes each result into a
 * CommunityFragment. refreshData and request both reset to page 1, and loadNextPage advances the
 * shared pageIndex, stepping it back when a page comes back empty or without code 200. Only
 * request falls back to the cache stored under KEY, and it passes non-empty server results to
 * saveCache under the same key.
 */
package com.talrevo.mm.fragment.room

import android.content.Context
import android.util.Log

import com.alibaba.fastjson.JSONObject
import com.talrevo.mm.bean.room.CommunityBean1
import com.talrevo.mm.fragment.CommunityFragment

private const val TAG = "CommunityPresenter"

private val KEY = "community_cache"

/**
 * The page number is filled in with String.format, so pageIndex 3 gives /article/list?pageNo=3.
 */
private val PARAM = "/article/list?pageNo=%d"

class CommunityFragmentPresenter(context: Context, view: CommunityFragment) :
    BaseRequestPresenter<CommunityBean1>(context) {

    private var view: CommunityFragment? = view

    override fun onParse(responseBody: JSONObject): CommunityBean1 {

        // The whole response body maps onto the bean, whereas the other presenters here first
        // unwrap a data object.
        return responseBody.toJavaObject<CommunityBean1>(CommunityBean1::class.java)
    }

    override fun createEmptyData(): CommunityBean1 {
        return CommunityBean1()
    }

    /**
     * Holds the page last requested; it starts at 1 and is shared by all three request methods.
     */
    var pageIndex = 1

    fun refreshData() {

        Log.i(TAG, "refreshData")
        pageIndex = 1
        val target = String.format(PARAM, pageIndex)
        requestFromServer(target) {
            view?.setRefreshing(false)
            // The list is replaced only on code 200 with at least one item; otherwise the current
            // content stays on screen.
            if (it.errorCode == 200 && it.data.isNotEmpty()) {
                view?.updateView(it)
            }
        }
    }

    fun request(useCache: Boolean) {

        Log.i(TAG, "request useCache=${useCache}")

        pageIndex = 1
        val target = String.format(PARAM, pageIndex)

        requestFromServer(target) {
            handleResult(it)

            if (it.data != null && it.data.isNotEmpty()) {
                saveCache(KEY, it)
            }
        }
    }

    fun loadNextPage() {

        // The local copy carries the new number for this request, but the field was incremented
        // too. A failed load must step the field back (2 to 1) so that the next call asks for page
        // 2 again.
        val pageIndex = ++pageIndex
        Log.i(TAG, "onLoadNextPage pageIndex=${pageIndex}")

        val target = String.format(PARAM, pageIndex)

        requestFromServer(target) {

            if (it.errorCode == 200 && it.data.isNotEmpty()) {
                view?.appendData(it)

            } else {
                view?.updateNoMoreView()
                --this.pageIndex
            }
        }
    }

    private fun handleResult(result: CommunityBean1) {
        Log.i(TAG, "${result}")

        if (result.errorCode == 200 && result.data.isNotEmpty()) {
            view?.setRefreshing(false)
            view?.hideEmptyView()
            view?.updateView(result)

        } else {

            // fall back to the cached page when the server result is unusable
            requestFromCache(KEY) {
                // On the cache path refreshing stops here; on the server-success branch it stops
                // above.
                view?.setRefreshing(false)

                Log.i(TAG, "${it}")
                if (it.errorCode == 200 && it.data.isNotEmpty()) {
                    view?.hideEmptyView()
                    view?.updateView(it)

                } else {
                    view?.showEmptyView()
                }
            }
        }
    }
}
