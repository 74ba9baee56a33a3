/*
 * Fetches the room tab data from /room/index and passes it to the view, handing it to saveCache
 * under KEY when the response has code 200 and non-empty data, and otherwise showing what
 * requestFromCache returns for KEY.
 */
package com.talrevo.mm.fragment.room

import android.content.Context

import com.alibaba.fastjson.JSONObject
import com.talrevo.mm.bean.room.RoomTabBean

private var KEY = "roomAll_cache"
private var requestParam = "/room/index"

class RoomFragmentPresenter<V : IRoomFragment>(context: Context, view: V) : BaseRequestPresenter<RoomTabBean>(context) {

    private var view: V? = view

    override fun onParse(responseBody: JSONObject): RoomTabBean {
        // The whole response body is mapped to RoomTabBean, so errorCode and data are read
        // straight from its top level.
        return responseBody.toJavaObject(RoomTabBean::class.java)
    }

    override fun createEmptyData(): RoomTabBean {
        return RoomTabBean()
    }

    fun request() {
        requestFromServer(requestParam) {
            if (it.errorCode == 200 && it.data != null && it.data!!.isNotEmpty()) {
                view?.updateTabView(it)
                saveCache(KEY, it)
            } else {
                // Fall back to the cached tabs when the server gives nothing usable
                requestFromCache(KEY) {
                    view?.updateTabView(it)
                }
            }
        }
    }

}
