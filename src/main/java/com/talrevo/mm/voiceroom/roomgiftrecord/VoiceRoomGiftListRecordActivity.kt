/*
 * Shows the current voice room's gift records, with pull-to-refresh and paging. Refresh resets
 * paging and replaces the list, and the adapter's load-more callback appends the next batch. Both
 * paths call RoomService.queryGiftRecord and read data.giftList when the response code is 200.
 * loadPage is the only shared state, and every failed or empty load-more rolls it back by one.
 */
package com.talrevo.mm.voiceroom.roomgiftrecord

import android.os.Bundle
import android.support.v7.widget.LinearLayoutManager
import android.util.Log
import android.widget.ImageView
import android.widget.TextView

import com.alibaba.fastjson.JSONObject
import com.talrevo.mm.R
import com.talrevo.mm.activity.UmengBaseActivity
import com.talrevo.mm.adapter.AbstractListAdapter
import com.talrevo.mm.core.room.VoiceRoomCore
import com.talrevo.mm.core.room.bean.VoiceRoomGiftRecordInfo
import com.talrevo.mm.fragment.room.LoadMoreLayout
import com.talrevo.mm.remote.RestRequestCallback
import com.talrevo.mm.remote.RoomService
import com.talrevo.mm.util.FP

import kotlinx.android.synthetic.main.activity_voice_room_gift_record.*

import java.io.IOException

class VoiceRoomGiftListRecordActivity : UmengBaseActivity(), AbstractListAdapter.OnLoadMoreListener {

    companion object {
        private val TAG = "GiftListRecord"
    }

    private lateinit var giftRecordAdapter: RoomGiftRecordAdapter
    /**
     * Page number for load-more requests; refresh resets it to 1, and each next-page call raises
     * it before the request goes out.
     */
    private var loadPage: Int = 1

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // The layout must be set before initView, because the synthetic swipe_layout and
        // recycler_view properties look up views in it. initView must run before refreshGiftRecord
        // so the lateinit adapter exists when the response arrives.
        setContentView(R.layout.activity_voice_room_gift_record)
        initView()
        refreshGiftRecord()
    }

    override fun onLoadNextPage(startPos: Int, view: LoadMoreLayout?) {
        Log.i(TAG, "onLoadNextPage startPos=" + startPos)
        // It is raised before the request, and loadMoreGiftRecord lowers it again on any failure,
        // so the next attempt asks for the same page.
        loadPage++
        loadMoreGiftRecord()
    }

    private fun initView() {
        findViewById<ImageView>(R.id.iv_button_close)?.setOnClickListener { finish() }
        findViewById<TextView>(R.id.tv_gift_record_page_title)?.text = VoiceRoomCore.cacheRoomInfo?.title
        swipe_layout.isNestedScrollingEnabled = true
        swipe_layout.setOnRefreshListener {
            setRefreshing(true)
            refreshGiftRecord()
        }
        swipe_layout.setProgressViewOffset(true, -90, 100)
        swipe_layout.setColorSchemeResources(R.color.select_color)
        recycler_view.setHasFixedSize(true)
        val layoutManager = LinearLayoutManager(this)
        recycler_view.layoutManager = layoutManager
        giftRecordAdapter = RoomGiftRecordAdapter(this)
        giftRecordAdapter.setLoadMoreListener(this)
        recycler_view.adapter = giftRecordAdapter
    }

    private fun setRefreshing(refreshing: Boolean) {
        if (swipe_layout != null) {
            swipe_layout.isRefreshing = refreshing
        }
    }

    private fun refreshGiftRecord() {
        loadPage = 1
        // The request passes 0 as the page while loadPage is set to 1, so the first load-more
        // after a refresh requests page 2.
        RoomService.queryGiftRecord(VoiceRoomCore.currentRoomId, 0, object : RestRequestCallback {
            override fun onSuccess(responseBody: JSONObject?) {
                Log.i(TAG, "queryGiftRecord result = " + responseBody?.toJSONString())
                setRefreshing(false)

                val code = responseBody?.getIntValue("code")
                // fastjson's getIntValue returns a plain int, so code is null only when the body
                // is null. Any code other than 200 just stops the spinner and leaves the list as
                // it was.
                if (code != null && code == 200) {
                    val recordList = ArrayList<VoiceRoomGiftRecordInfo?>()
                    val jsonGiftList = responseBody!!.getJSONObject("data").getJSONArray("giftList")
                    val count = jsonGiftList.size
                    for (i in 0 until count) {
                        try {
                            // Each entry is parsed on its own, so a malformed record is logged and
                            // skipped without dropping the rest.
                            recordList.add(jsonGiftList.getObject(i, VoiceRoomGiftRecordInfo::class.java))
                        } catch (e: Exception) {
                            Log.e(TAG, "parseGiftInfo error", e)
                        }
                    }

                    // A null entry is appended after each batch, here and in loadMoreGiftRecord.
                    // setData then replaces the whole list, and showLoading is called on the
                    // adapter.
                    recordList.add(null)
                    giftRecordAdapter.setData(recordList)
                    giftRecordAdapter.notifyDataSetChanged()
                    giftRecordAdapter.showLoading()
                }

            }

            override fun onFailure(e: IOException?) {
                setRefreshing(false)
            }

        })
    }

    private fun loadMoreGiftRecord() {
        RoomService.queryGiftRecord(VoiceRoomCore.currentRoomId, loadPage, object : RestRequestCallback {
            override fun onSuccess(responseBody: JSONObject?) {
                Log.i(TAG, "loadMoreGiftRecord result = " + responseBody?.toJSONString())

                val code = responseBody?.getIntValue("code")
                // Any non-200 response, or a null body, ends paging through showNoMore and undoes
                // the page increment.
                if (code == null || code != 200) {
                    loadPage--
                    giftRecordAdapter.showNoMore()
                } else {
                    val recordList = ArrayList<VoiceRoomGiftRecordInfo?>()
                    val jsonGiftList = responseBody?.getJSONObject("data")?.getJSONArray("giftList")
                    val count = jsonGiftList!!.size
                    for (i in 0 until count) {
                        try {
                            recordList.add(jsonGiftList.getObject(i, VoiceRoomGiftRecordInfo::class.java))
                        } catch (e: Exception) {
                            Log.e(TAG, "parseGiftInfo error", e)
                        }

                    }

                    // An empty result, whether from an empty giftList or from every entry failing
                    // to parse, counts as the end of the data and rolls the page back.
                    if (FP.empty(recordList)) { // 没有更多数据
                        loadPage--
                        giftRecordAdapter.showNoMore()
                    } else {
                        recordList.add(null)
                        // addData appends to the existing rows instead of replacing them, unlike
                        // setData in refreshGiftRecord.
                        giftRecordAdapter.addData(recordList)
                        giftRecordAdapter.notifyDataSetChanged()
                    }
                }

            }

            override fun onFailure(e: IOException?) {
                giftRecordAdapter.showNoMore()
                loadPage--
            }

        })
    }
}
