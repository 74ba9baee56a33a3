/*
 * Loads a paged list of second-level tabs: request replaces the view's data and always stops its
 * refresh indicator, while loadNextPage appends a page and shows the no-more view when a page
 * fails or is empty.
 */
package com.talrevo.mm.fragment.room

import android.content.Context

import com.alibaba.fastjson.JSONObject
import com.talrevo.mm.bean.room.SecondTabBean

class RoomListFragmentPresenter(context: Context, view: IRoomListView) :
        BaseRequestPresenter<SecondTabBean>(context) {

    private var view: IRoomListView? = view

    override fun onParse(responseBody: JSONObject): SecondTabBean {
        // Only data.pageData is mapped to the bean, so the top-level errorCode is copied in by
        // hand for the callbacks to check.
        val data = responseBody.getJSONObject("data").getJSONObject("pageData")
                .toJavaObject(SecondTabBean::class.java)
        val errorCode = responseBody.getInteger("errorCode")
        data.errorCode = errorCode
        return data
    }

    override fun createEmptyData(): SecondTabBean {
        return SecondTabBean()
    }

    fun request(startPos: Int, param: String) {
        // param is a format string with a slot that receives startPos.
        val currentPos = String.format(param, startPos)
        requestFromServer(currentPos) {
            view?.setRefreshing(false)
            if (it.errorCode == 200 && it.subTabs.isNotEmpty()) {
                view?.updateData(it)
            }
        }
    }

    fun loadNextPage(startPos: Int, param: String) {
        val currentPos = String.format(param, startPos)
        requestFromServer(currentPos) {
            if (it.errorCode == 200 && it.subTabs.isNotEmpty()) {
                view?.appendData(it)
            } else {
                view?.showNoMoreView()
            }

        }
    }
}
