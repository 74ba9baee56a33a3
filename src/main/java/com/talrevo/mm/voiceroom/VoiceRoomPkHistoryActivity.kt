/*
 * Lists the current room's PK history in pages of 30: pull-to-refresh reloads page 1, and the
 * adapter's load-more callback fetches each following page. loadPage is the shared page cursor.
 * refreshPkHistory resets it to 1, while onLoadNextPage advances it before requesting and rolls it
 * back on failure, an empty page or a non-200 code, so the next attempt asks for the same page.
 * Each non-empty page is passed to the adapter with a trailing null entry.
 */
package com.talrevo.mm.voiceroom

import android.os.Bundle
import android.support.v4.widget.SwipeRefreshLayout
import android.support.v7.widget.LinearLayoutManager
import android.support.v7.widget.RecyclerView
import android.widget.ImageView
import com.alibaba.fastjson.JSONObject
import com.talrevo.mm.R
import com.talrevo.mm.activity.UmengBaseActivity
import com.talrevo.mm.adapter.AbstractListAdapter
import com.talrevo.mm.core.room.VoiceRoomCore
import com.talrevo.mm.core.room.bean.VoiceRoomPkInfo
import com.talrevo.mm.fragment.room.LoadMoreLayout
import com.talrevo.mm.remote.RestRequestCallback
import com.talrevo.mm.remote.RoomService
import com.talrevo.mm.util.FP
import com.orhanobut.logger.Logger
import java.io.IOException

class VoiceRoomPkHistoryActivity : UmengBaseActivity(), AbstractListAdapter.OnLoadMoreListener {
    private var pkHistoryListAdapter: PkHistoryListAdapter? = null

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_voice_room_pk_history)
        initView()
    }

    /**
     * Page most recently requested; it is reset only by refreshPkHistory.
     */
    private var loadPage = 1
    private var loadMoreGeneration = 0
    private var isLoadingMore = false

    override fun onLoadNextPage(startPos: Int, view: LoadMoreLayout?) {
        // Advanced before the request so the new page is the one asked for; after a refresh the
        // first load-more asks for page 2, and a failure puts the cursor back to 1.
        if (isLoadingMore) return
        isLoadingMore = true
        ++loadPage
        val generation = loadMoreGeneration
        RoomService.queryRoomPkHistory(VoiceRoomCore.getCurrentRoomId(), loadPage, 30, object: RestRequestCallback{
            override fun onFailure(e: IOException?) {
                Logger.e("onLoadNextPage onFailure", e)
                if (generation != loadMoreGeneration) return
                isLoadingMore = false
                loadPage--
                setRefreshing(false)

            }

            override fun onSuccess(response: JSONObject?) {
                Logger.json(response?.toJSONString())
                if (generation != loadMoreGeneration) return
                isLoadingMore = false
                if (response?.getIntValue("code") == 200) {
                    val data = response.getJSONObject("data")
                    val pks = data.getJSONArray("roomPks")
                    val list = mutableListOf<VoiceRoomPkInfo?>()

                    (0 until pks.size).forEach { idx ->
                        val pkInfo = pks.getObject(idx, VoiceRoomPkInfo::class.java)
                        list.add(pkInfo)
                    }
                    // An empty page means the history is exhausted, so the footer shows no more
                    // and the cursor goes back to the last page that had data.
                    if (FP.empty(list)) {
                        pkHistoryListAdapter?.showNoMore()
                        loadPage--
                    } else {
                        // Ends each appended batch with a null entry, the same marker
                        // refreshPkHistory adds after its first page.
                        list.add(null)
                        pkHistoryListAdapter?.addData(list)
                        pkHistoryListAdapter?.notifyDataSetChanged()
                    }
                } else {
                    pkHistoryListAdapter?.showNoMore()
                    loadPage--
                }
                setRefreshing(false)

            }
        })
    }

    private fun initView() {
        findViewById<ImageView>(R.id.iv_button_back)?.setOnClickListener {
            finish()
        }

        findViewById<SwipeRefreshLayout>(R.id.swipe_layout).isNestedScrollingEnabled = true
        findViewById<SwipeRefreshLayout>(R.id.swipe_layout).setOnRefreshListener {
            setRefreshing(true)
            refreshPkHistory()
        }
        findViewById<SwipeRefreshLayout>(R.id.swipe_layout).setProgressViewOffset(true, -90, 100)
        findViewById<SwipeRefreshLayout>(R.id.swipe_layout).setColorSchemeResources(R.color.select_color)
        pkHistoryListAdapter = PkHistoryListAdapter(this, emptyList())
        pkHistoryListAdapter?.setLoadMoreListener(this)
        findViewById<RecyclerView>(R.id.pk_history_list)?.apply {
            adapter = pkHistoryListAdapter
        }
        findViewById<RecyclerView>(R.id.pk_history_list)?.layoutManager = LinearLayoutManager(this)
        // The first load runs directly, without showing the refresh spinner.
        refreshPkHistory()
    }

    private fun refreshPkHistory() {
        // Reset so the next load-more continues from page 2 after a refresh.
        loadPage = 1
        loadMoreGeneration++
        isLoadingMore = false
        RoomService.queryRoomPkHistory(VoiceRoomCore.getCurrentRoomId(), loadPage, 30, object: RestRequestCallback{
            override fun onFailure(e: IOException?) {
                Logger.e("refreshPkHistory onFailure", e)
                setRefreshing(false)
            }

            override fun onSuccess(response: JSONObject?) {
                Logger.json(response?.toJSONString())
                if (response?.getIntValue("code") == 200) {
                    val data = response.getJSONObject("data")
                    val pks = data.getJSONArray("roomPks")
                    val list = mutableListOf<VoiceRoomPkInfo?>()

                    (0 until pks.size).forEach { idx ->
                        val pkInfo = pks.getObject(idx, VoiceRoomPkInfo::class.java)
                        list.add(pkInfo)
                    }
                    // An empty first page gets no null marker, so the adapter is given an empty
                    // list.
                    if (!FP.empty(list)) {
                        list.add(null)
                    }
                    // Replaces all earlier pages, unlike addData in onLoadNextPage; a non-200 code
                    // skips this block and leaves the old list on screen.
                    pkHistoryListAdapter?.setData(list)
                    pkHistoryListAdapter?.notifyDataSetChanged()
                    pkHistoryListAdapter?.showLoading()
                }

                setRefreshing(false)
            }
        })
    }

    private fun setRefreshing(refreshing: Boolean) {
        findViewById<SwipeRefreshLayout>(R.id.swipe_layout)?.apply {
            isRefreshing = refreshing
        }
    }
}
