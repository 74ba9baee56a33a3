/*
 * Shows the locally saved background music in a pull-to-refresh list, keeps each row's play state
 * in step with audio mixing, and filters the list through a T9 search index. A reload calls
 * BgMusicCore.getLocalMusicList(true). The list then arrives as a QueryLocalMusicListResultEvent
 * on the main thread, which rebuilds both the search index and the adapter data. Typing looks up
 * music ids in the index and maps them back through musicListTemp, which is filled from that same
 * list. Add and delete events trigger a reload, and mixing events only repaint row states.
 */
package com.talrevo.mm.voiceroom.bgmusiccomponent

import android.annotation.SuppressLint
import android.os.Bundle
import android.support.constraint.ConstraintLayout
import android.support.v4.util.SparseArrayCompat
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
import com.talrevo.mm.core.agora.channel.AgoraChannelCore
import com.talrevo.mm.core.agora.event.AudioMixingPauseEvent
import com.talrevo.mm.core.agora.event.AudioMixingStartEvent
import com.talrevo.mm.core.room.BgMusicCore
import com.talrevo.mm.core.room.bean.VoiceRoomBgMusicInfo
import com.talrevo.mm.core.room.bean.VoiceRoomBgMusicState
import com.talrevo.mm.core.room.event.LocalMusicDeleteSuccessEvent
import com.talrevo.mm.core.room.event.MusicAddToLocalSuccessEvent
import com.talrevo.mm.core.room.event.QueryLocalMusicListResultEvent
import com.talrevo.mm.fragment.UmengBaseFragment
import com.talrevo.mm.util.FP
import com.talrevo.mm.widgt.CustomEditText
import com.duowan.mobile.utils.T9SearchEngine

import org.greenrobot.eventbus.Subscribe
import org.greenrobot.eventbus.ThreadMode

class LocalBgMusicListFragment : UmengBaseFragment() {
    /**
     * 本地音乐adapter
     */
    private var localMusicAdapter: BgMusicListAdapter? = null

    /**
     * 缓存本地列表音乐，用于搜索时索引使用
     */
    private val musicListTemp = SparseArrayCompat<VoiceRoomBgMusicInfo?>()

    /**
     * 搜索输入框输入监听
     */
    private val searchTextChangeListener: TextWatcher = object : TextWatcher {
        override fun afterTextChanged(editable: Editable?) {}
        override fun beforeTextChanged(
            charSequence: CharSequence?, start: Int, count: Int, after: Int
        ) {
        }

        // Runs on every change, including the deletion that empties the field, which makes
        // searchMusic reload the full list.
        override fun onTextChanged(charSequence: CharSequence?, start: Int, before: Int, count: Int) {
            searchMusic(charSequence.toString())
        }
    }

    override fun onCreateView(
        inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?
    ): View? {
        return inflater.inflate(R.layout.fragment_local_bg_music, container, false)
    }

    @SuppressLint("CheckResult")
    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        requireView().findViewById<SwipeRefreshLayout>(R.id.swipe_layout).isNestedScrollingEnabled =
            true
        requireView().findViewById<SwipeRefreshLayout>(R.id.swipe_layout)
            .setOnRefreshListener {
                // The spinner is switched off again only when onQueryLocalMusicListResult arrives.
                setRefreshing(true)
                refreshLocalMusic()
            }
        requireView().findViewById<SwipeRefreshLayout>(R.id.swipe_layout)
            .setProgressViewOffset(true, -90, 100)
        requireView().findViewById<SwipeRefreshLayout>(R.id.swipe_layout)
            .setColorSchemeResources(R.color.select_color)
        // The returned list seeds the adapter directly, while refreshLocalMusic ignores the return
        // value and relies on the result event.
        localMusicAdapter = BgMusicListAdapter(
            context!!, BgMusicCore.getLocalMusicList(true)
        )
        requireView().findViewById<RecyclerView>(R.id.local_music_list)?.apply { adapter = localMusicAdapter }
        requireView().findViewById<RecyclerView>(R.id.local_music_list)
            ?.apply { layoutManager = LinearLayoutManager(this@LocalBgMusicListFragment.context) }
        requireView().findViewById<CustomEditText>(R.id.et_local_music_search_content)
            ?.apply { addTextChangedListener(searchTextChangeListener) }
    }

    private fun setRefreshing(refreshing: Boolean) {
        requireView().findViewById<SwipeRefreshLayout>(R.id.swipe_layout)
            ?.apply { isRefreshing = refreshing }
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
     * Needs the adapter from onViewCreated because of the !! below. It walks only the adapter's
     * current data, so during a search only the matched songs are repainted. A row is PLAYING only
     * if BgMusicCore reports it playing and mixing is not paused. Every other row, whatever its
     * earlier state, becomes DOWNLOADED_READY_TO_PLAY.
     */
    private fun refreshLocalData() {
        for (voiceRoomBgMusicInfo in localMusicAdapter!!.datas) {
            if (BgMusicCore.isMusicPlaying(voiceRoomBgMusicInfo) && !AgoraChannelCore.isPauseAudioMixing()) {
                voiceRoomBgMusicInfo.musicState =
                    VoiceRoomBgMusicState.STATE_PLAYING
            } else {
                voiceRoomBgMusicInfo.musicState =
                    VoiceRoomBgMusicState.STATE_DOWNLOADED_READY_TO_PLAY
            }
        }
        localMusicAdapter?.notifyDataSetChanged()
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    fun onQueryLocalMusicListResult(event: QueryLocalMusicListResultEvent) {
        Log.i("LocalMusicList", "songListSize = " + event.musicList?.size)
        setRefreshing(false)
        // The empty view and the index follow the new list even when it is empty. The adapter is
        // replaced only for a non-empty list; for zero songs it keeps its old rows behind the
        // hidden list.
        updateEmptyView(FP.empty(event.musicList))
        updateSearchIndex(event.musicList)
        if (!FP.empty(event.musicList)) {
            localMusicAdapter?.apply {
                setData(event.musicList!!)
                notifyDataSetChanged()
            }
        }
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    fun onMusicAddToLocalSuccess(event: MusicAddToLocalSuccessEvent) {
        refreshLocalMusic()
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    fun onLocalMusicDeleteSuccess(event: LocalMusicDeleteSuccessEvent) {
        refreshLocalMusic()
    }

    /**
     * The return value is dropped; the list reaches the screen only through the
     * QueryLocalMusicListResultEvent handler.
     */
    private fun refreshLocalMusic() {
        BgMusicCore.getLocalMusicList(true)
    }

    /**
     * The list and the empty view are always toggled opposite each other. updateSearchEmptyView
     * also sets the list's visibility, so whichever runs last decides it.
     */
    private fun updateEmptyView(isEmpty: Boolean) {
        requireView().findViewById<SwipeRefreshLayout>(R.id.swipe_layout)?.apply {
            visibility = if (isEmpty) View.GONE else View.VISIBLE
        }
        requireView().findViewById<ConstraintLayout>(R.id.local_music_empty_view)?.apply {
            visibility = if (isEmpty) View.VISIBLE else View.GONE
        }
    }

    /**
     * 更新搜索索引
     */
    private fun updateSearchIndex(songList: List<VoiceRoomBgMusicInfo>?) {
        // The engine is prepared and emptied on each rebuild, and the cache is cleared with it, so
        // ids returned by a search always refer to the latest list.
        T9SearchEngine.getInstance().create(context)
        T9SearchEngine.getInstance().removeAllSentences()
        musicListTemp.clear()
        if (!FP.empty(songList)) {
            for (voiceRoomBgMusicInfo in songList!!) {
                musicListTemp.append(voiceRoomBgMusicInfo.musicId.toInt(), voiceRoomBgMusicInfo)
                // The author and the title are indexed under the same id, so a match on either one
                // returns that song.
                T9SearchEngine.getInstance().addSentence(
                    voiceRoomBgMusicInfo.musicAuthorName, 1024, voiceRoomBgMusicInfo.musicId.toInt()
                )
                T9SearchEngine.getInstance().addSentence(
                    voiceRoomBgMusicInfo.musicName, 1024, voiceRoomBgMusicInfo.musicId.toInt()
                )
            }
        }
    }

    private fun searchMusic(searchContent: String) {
        // Clearing the text hides the search-empty view and reloads from BgMusicCore rather than
        // restoring musicListTemp. The result event then shows the list again if it is non-empty.
        if (FP.empty(searchContent)) {
            requireView().findViewById<ConstraintLayout>(R.id.local_music_search_empty_view)?.apply {
                visibility = View.GONE
            }
            refreshLocalMusic()
        } else {
            val indexList = T9SearchEngine.getInstance().search(searchContent, 3)
            val result: MutableList<VoiceRoomBgMusicInfo?> = ArrayList()
            for (index in indexList) {
                // Ids with no cache entry are skipped, so the result can be shorter than
                // indexList.
                val song = musicListTemp[index]
                if (song != null) {
                    result.add(song)
                }
            }
            // With no match the list is hidden and the search-empty view shown. The adapter still
            // gets the empty result.
            updateSearchEmptyView(FP.empty(result))
            localMusicAdapter?.apply {
                setData(result)
                notifyDataSetChanged()
            }
        }
    }

    private fun updateSearchEmptyView(isEmpty: Boolean) {
        requireView().findViewById<SwipeRefreshLayout>(R.id.swipe_layout)?.apply {
            visibility = if (isEmpty) View.GONE else View.VISIBLE
        }
        requireView().findViewById<ConstraintLayout>(R.id.local_music_search_empty_view)?.apply {
            visibility = if (isEmpty) View.VISIBLE else View.GONE
        }
    }

    companion object {
        @JvmStatic
        fun instance(): LocalBgMusicListFragment {
            return LocalBgMusicListFragment()
        }
    }
}
