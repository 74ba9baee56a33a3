/*
 * Fetches paged follow records for an IMessageView. The caller supplies a format string and a
 * start position. On the first request the empty view is shown when no records arrive, except for
 * friend lists. loadNextPage shows the no-more footer instead.
 */
package com.talrevo.mm.fragment.room

import android.content.Context

import com.alibaba.fastjson.JSONObject
import com.talrevo.mm.bean.FollowDataBean
import com.talrevo.mm.fragment.message.IMessageView

private const val TAG = "FollowPresenter"

class FollowPresenter(context: Context, view: IMessageView) :
    BaseRequestPresenter<FollowDataBean>(context) {

    private var view: IMessageView? = view

    override fun onParse(responseBody: JSONObject): FollowDataBean {
        // The records are read from the data.page object of the response.
        return responseBody.getJSONObject("data").getJSONObject("page")
            .toJavaObject<FollowDataBean>(FollowDataBean::class.java)
    }

    override fun createEmptyData(): FollowDataBean {
        return FollowDataBean()
    }

    fun request(startPos: Int, param: String) {
        requestFromServer(String.format(param, startPos)) {
            view?.setRefreshing(false)

            // A format string containing "friend" is passed to update even when it has no records,
            // so the view decides how an empty friend list looks.
            if (param.contains("friend")) {

                view?.update(it)

            } else {
                if (it.records.isNullOrEmpty()) {
                    view?.showEmptyView()

                } else {
                    view?.update(it)
                }
            }
        }
    }

    /**
     * Results go to update rather than an append method, so merging them with earlier pages is
     * left to the view.
     */
    fun loadNextPage(startPos: Int, param: String) {

        val target = String.format(param, startPos)
        requestFromServer(target) {

            if (it.records.isNullOrEmpty()) {
                view?.showNoMoreView()

            } else {
                view?.update(it)

            }
        }
    }
}
