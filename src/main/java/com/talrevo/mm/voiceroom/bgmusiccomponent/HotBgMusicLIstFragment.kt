/*
 * Shows a paged list of hot background music for a voice room, with a search box that swaps in
 * filtered results. Every load goes through BgMusicCore.queryHotMusicList. A first load or
 * pull-to-refresh asks for page 1 and replaces the adapter data. The adapter's load-more callback
 * asks for the next page and appends it, and each edit in the search box asks for page 1 of that
 * text. loadPage and latestSearchContent are the shared state that keep paging and out-of-order
 * search replies consistent, while audio mixing start and pause events re-derive each item's play
 * state from BgMusicCore and AgoraChannelCore.
 */
package com.talrevo.mm.voiceroom.bgmusiccomponent

import android.os.Bundle
import android.support.constraint.ConstraintLayout
import android.support.v4.widget.SwipeRefreshLayout
import android.support.v7.widget.LinearLayoutManager
import android.support.v7.widget.RecyclerView
import android.text.Editable
import android.text.TextWatcher
import android.util.Log
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup

import com.talrevo.mm.R
import com.talrevo.mm.adapter.AbstractListAdapter
import com.talrevo.mm.core.agora.channel.AgoraChannelCore
import com.talrevo.mm.core.agora.event.AudioMixingPauseEvent
import com.talrevo.mm.core.agora.event.AudioMixingStartEvent
import com.talrevo.mm.core.room.BgMusicCore
import com.talrevo.mm.core.room.bean.VoiceRoomBgMusicInfo
import com.talrevo.mm.core.room.bean.VoiceRoomBgMusicState
import com.talrevo.mm.fragment.UmengBaseFragment
import com.talrevo.mm.fragment.room.LoadMoreLayout
import com.talrevo.mm.remote.ResultCallback
import com.talrevo.mm.util.CommonToast
import com.talrevo.mm.util.FP
import com.talrevo.mm.widgt.CustomEditText

import org.greenrobot.eventbus.Subscribe
import org.greenrobot.eventbus.ThreadMode

class HotBgMusicLIstFragment : UmengBaseFragment(),
    AbstractListAdapter.OnLoadMoreListener {
    private var hotMusicListAdapter: BgMusicListAdapter? = null
    /**
     * Last page number loaded into the list. refreshHotMusic resets it to 1, and loadMoreHotMusic
     * raises it before asking. It lowers it again when the page comes back empty or fails, so the
     * next load asks for the same page again.
     */
    private var loadPage = 1
    /**
     * Text of the most recent search request; replies for any other text are dropped.
     */
    private var latestSearchContent = ""

    companion object {
        @JvmStatic
        fun instance(): HotBgMusicLIstFragment {
            return HotBgMusicLIstFragment()
        }

        const val TAG = "HotBgMusicList"
    }

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? {
        return inflater.inflate(R.layout.fragment_hot_bg_music, container, false)
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        requireView().findViewById<SwipeRefreshLayout>(R.id.swipe_layout).isNestedScrollingEnabled = true
        // The spinner turned on here is turned off by refreshHotMusic's callbacks, on success and
        // on failure alike.
        requireView().findViewById<SwipeRefreshLayout>(R.id.swipe_layout).setOnRefreshListener {
            setRefreshing(true)
            refreshHotMusic()
        }
        requireView().findViewById<SwipeRefreshLayout>(R.id.swipe_layout).setProgressViewOffset(true,-90, 100)
        requireView().findViewById<SwipeRefreshLayout>(R.id.swipe_layout).setColorSchemeResources(R.color.select_color)

        // Starts empty; rows arrive only through the query callbacks.
        hotMusicListAdapter = BgMusicListAdapter(requireContext(), emptyList())
        hotMusicListAdapter?.setLoadMoreListener(this@HotBgMusicLIstFragment)
        requireView().findViewById<RecyclerView>(R.id.hot_music_list)?.adapter = hotMusicListAdapter
        requireView().findViewById<RecyclerView>(R.id.hot_music_list)?.layoutManager = LinearLayoutManager(requireContext())

        requireView().findViewById<CustomEditText>(R.id.et_hot_music_search_content)?.addTextChangedListener(searchTextChangeListener)
        // Initial load of page 1 with no search text.
        refreshHotMusic()
    }

    private val searchTextChangeListener = object : TextWatcher {
        override fun afterTextChanged(s: Editable?) {
        }

        override fun beforeTextChanged(s: CharSequence?, start: Int, count: Int, after: Int) {
        }

        // This fires on every edit, so each keystroke starts a new search.
        override fun onTextChanged(s: CharSequence?, start: Int, before: Int, count: Int) {
            searchMusic(s.toString())
        }
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    fun onAudioMixingPauseEvent(event: AudioMixingPauseEvent) {
        refreshLocalData()
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    fun onAudioMixingStartEvent(event: AudioMixingStartEvent) {
        refreshLocalData()
    }

    /**
     * An item counts as playing only if BgMusicCore reports it playing and mixing is not paused.
     * Otherwise items that are downloading or not downloaded keep their state, and any other state
     * becomes ready-to-play. Null entries, such as the trailing null added after each loaded page,
     * are skipped.
     */
    private fun refreshLocalData() {
        for (voiceRoomBgMusicInfo in hotMusicListAdapter!!.datas) {
            if (voiceRoomBgMusicInfo == null) {
                continue
            }
            if (BgMusicCore.isMusicPlaying(voiceRoomBgMusicInfo) && !AgoraChannelCore.isPauseAudioMixing()){
                voiceRoomBgMusicInfo.musicState = VoiceRoomBgMusicState.STATE_PLAYING
            } else {
                //判断热门列表当前状态
                if(voiceRoomBgMusicInfo.musicState != VoiceRoomBgMusicState.STATE_DOWNLOADING &&
                    voiceRoomBgMusicInfo.musicState != VoiceRoomBgMusicState.STATE_NOT_DOWNLOAD) {
                    voiceRoomBgMusicInfo.musicState = VoiceRoomBgMusicState.STATE_DOWNLOADED_READY_TO_PLAY

                }
            }
        }
        hotMusicListAdapter?.notifyDataSetChanged()
    }

    private fun refreshHotMusic() {
        loadPage = 1
        BgMusicCore.queryHotMusicList("",
            loadPage,
            object : ResultCallback<List<VoiceRoomBgMusicInfo>>() {
                override fun onSuccess(musicInfoList: List<VoiceRoomBgMusicInfo>) {
                    // A null entry is appended only to a non-empty page. The empty check below
                    // therefore still sees a non-empty list, and only a truly empty reply shows
                    // the empty view.
                    if (!FP.empty(musicInfoList)){
                        (musicInfoList as MutableList<VoiceRoomBgMusicInfo?>).add(null)
                    }
                    updateSearchEmptyView(FP.empty(musicInfoList))
                    hotMusicListAdapter?.setData(musicInfoList)
                    hotMusicListAdapter?.notifyDataSetChanged()
                    hotMusicListAdapter?.showLoading()
                    setRefreshing(false)
                }

                override fun onFail(e: Exception?) {
                    setRefreshing(false)
                    CommonToast.show(e?.message)
                }
            })
    }

    private fun setRefreshing(isRefresh: Boolean) {
        // view is null once the fragment has no view, so replies arriving then change nothing.
        if (view?.findViewById<SwipeRefreshLayout>(R.id.swipe_layout) != null) {
            view?.findViewById<SwipeRefreshLayout>(R.id.swipe_layout)
                ?.isRefreshing = isRefresh
        }
    }

    override fun onLoadNextPage(startPos: Int, view: LoadMoreLayout?) {
        Log.i(TAG, "onLoadNextPage startPos=$startPos")
        loadMoreHotMusic()
    }

    private fun loadMoreHotMusic() {
        // Example: with page 2 shown, this asks for page 3. An empty or failed reply sets loadPage
        // back to 2 and shows the no-more state.
        loadPage++
        BgMusicCore.queryHotMusicList(
            "",
            loadPage,
            object : ResultCallback<List<VoiceRoomBgMusicInfo>>() {
                override fun onSuccess(musicInfoList: List<VoiceRoomBgMusicInfo>) {
                    setRefreshing(false)
                    if (FP.empty(musicInfoList)) {
                        hotMusicListAdapter?.showNoMore()
                        loadPage--
                    } else {
                        (musicInfoList as MutableList<VoiceRoomBgMusicInfo?>).add(null)
                        hotMusicListAdapter?.addData(musicInfoList)
                        hotMusicListAdapter?.notifyDataSetChanged()
                    }
                }

                override fun onFail(e: Exception?) {
                    hotMusicListAdapter?.showNoMore()
                    loadPage--
                }
            }
        )
    }

    /**
     * Empty text falls back to the normal hot list from page 1; any other text asks for page 1 of
     * matching music.
     */
    private fun searchMusic(searchContent: String) {
        latestSearchContent = searchContent
        if (FP.empty(searchContent)) {
            refreshHotMusic()
            return
        }
        BgMusicCore.queryHotMusicList(searchContent, 1, object :
            ResultCallback<List<VoiceRoomBgMusicInfo>>() {
            override fun onSuccess(result: List<VoiceRoomBgMusicInfo>) {
                // Example: typing "a" then "ab" sends two requests. If the reply for "a" arrives
                // last, searchContent is "a" while latestSearchContent is "ab", so that reply is
                // ignored.
                if (searchContent != latestSearchContent) return
                updateSearchEmptyView(FP.empty(result))
                // An empty result hides the list but keeps the previous rows in the adapter.
                // Unlike page loads, no null entry is appended to search results.
                if (!FP.empty(result)) {
                    hotMusicListAdapter?.setData(result)
                    hotMusicListAdapter?.notifyDataSetChanged()
                }
            }

            override fun onFail(e: Exception?) {
                // A failed search is shown the same way as an empty result, unless a newer search
                // has replaced it.
                if (searchContent != latestSearchContent) return
                updateSearchEmptyView(true)
            }
        })
    }

    /**
     * The list and the empty view are always set to opposite visibility. Each one is changed only
     * if it is found in the current view.
     */
    private fun updateSearchEmptyView(isShowEmpty: Boolean) {
        if (view?.findViewById<SwipeRefreshLayout>(R.id.swipe_layout)!=null) {
            view?.findViewById<SwipeRefreshLayout>(R.id.swipe_layout)?.visibility =
                if (isShowEmpty) View.GONE else View.VISIBLE
        }
        if (view?.findViewById<ConstraintLayout>(R.id.hot_music_search_empty_view)!=null) {
            view?.findViewById<ConstraintLayout>(R.id.hot_music_search_empty_view)?.visibility =
                if (isShowEmpty) View.VISIBLE else View.GONE
        }
    }
}
