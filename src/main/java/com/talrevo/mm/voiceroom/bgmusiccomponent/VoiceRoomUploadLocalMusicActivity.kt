/*
 * Lists the songs found on the device and lets the user filter them by typing. refreshLocalMusic
 * loads songs off the main thread, then on the main thread toggles the empty view, stops the
 * spinner, rebuilds the search index and hands the list to the adapter. updateSearchIndex fills
 * the shared T9SearchEngine singleton and musicListTemp with the same Int ids, and searchMusic
 * turns the engine's ids back into songs through musicListTemp, so the two are always rebuilt
 * together. A MusicRightRemoveEvent closes the screen.
 */
package com.talrevo.mm.voiceroom.bgmusiccomponent

import android.os.Bundle
import android.support.v4.util.SparseArrayCompat
import android.support.v4.widget.SwipeRefreshLayout
import android.support.v7.widget.LinearLayoutManager
import android.text.Editable
import android.text.TextWatcher
import android.util.Log
import android.view.View

import com.talrevo.mm.R
import com.talrevo.mm.activity.UmengBaseActivity
import com.talrevo.mm.core.room.event.MusicRightRemoveEvent
import com.talrevo.mm.util.FP
import com.talrevo.mm.voiceroom.bgmusiccomponent.LocalMusicUtils.Song
import com.duowan.mobile.utils.T9SearchEngine

import io.reactivex.Observable
import io.reactivex.ObservableOnSubscribe
import io.reactivex.android.schedulers.AndroidSchedulers
import io.reactivex.schedulers.Schedulers

import kotlinx.android.synthetic.main.activity_voice_room_upload_local_music.*

import org.greenrobot.eventbus.Subscribe
import org.greenrobot.eventbus.ThreadMode

class VoiceRoomUploadLocalMusicActivity : UmengBaseActivity() {
    private var localMusicAdapter: LocalMusicListAdapter? = null
    /**
     * Maps each song's musicId, as an Int, to its Song so search hits can be turned back into
     * rows; cleared and refilled on every refresh.
     */
    private val musicListTemp = SparseArrayCompat<Song>()

    private val searchTextChangeListener = object : TextWatcher {
        override fun onTextChanged(s: CharSequence?, start: Int, before: Int, count: Int) {
            // Runs on every edit, so each keystroke replaces the adapter's list with the current
            // search result.
            searchMusic(s.toString())
        }

        override fun beforeTextChanged(s: CharSequence?, start: Int, count: Int, after: Int) {

        }

        override fun afterTextChanged(s: Editable?) {

        }

    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_voice_room_upload_local_music)

        initView()
        refreshLocalMusic()
    }


    @Subscribe(threadMode = ThreadMode.MAIN)
    fun onMusicRightRemoveEvent(event: MusicRightRemoveEvent) {
        finish()
    }


    override fun onDestroy() {
        super.onDestroy()
        // Clears the sentences this screen added to the shared engine singleton when the screen
        // goes away.
        T9SearchEngine.getInstance().removeAllSentences()
    }

    private fun initView() {
        iv_button_back?.setOnClickListener {
            finish()
        }
        swipe_layout.isNestedScrollingEnabled = true
        swipe_layout.setOnRefreshListener(object : SwipeRefreshLayout.OnRefreshListener {
            override fun onRefresh() {
                swipe_layout?.isRefreshing = true
                refreshLocalMusic()
            }
        })
        swipe_layout.setProgressViewOffset(true, -90, 100)
        swipe_layout.setColorSchemeResources(R.color.select_color)
        //歌单列表
        local_music_list?.setHasFixedSize(true)
        localMusicAdapter = LocalMusicListAdapter(this, emptyList())
        local_music_list?.adapter = localMusicAdapter
        local_music_list?.layoutManager = LinearLayoutManager(this)

        et_local_music_search_content?.addTextChangedListener(searchTextChangeListener)
    }

    private fun setRefreshing(refreshing: Boolean) {
        swipe_layout?.let {
            it.isRefreshing = refreshing
        }
    }


    private fun refreshLocalMusic() {
        // getMusicData runs on the io scheduler and the result is handled on the main thread; on
        // error only the spinner stops and the current list is kept.
        addDisposable(
                Observable.create(ObservableOnSubscribe<List<Song>> { emitter ->
                    emitter.onNext(LocalMusicUtils.getMusicData(this))
                    emitter.onComplete()
                })
                        .subscribeOn(Schedulers.io())
                        .observeOn(AndroidSchedulers.mainThread())
                        .subscribe({
                            Log.i("LocalMusicList", "songListSize = " + it.size)
                            val empty = FP.empty(it)
                            updateEmptyView(empty)
                            setRefreshing(false)
                            // The index is rebuilt before the adapter gets the new list, so a
                            // search typed after this matches the rows now shown.
                            updateSearchIndex(it)

                            localMusicAdapter?.setData(it)
                            localMusicAdapter?.notifyDataSetChanged()

                        },
                                {
                                    setRefreshing(false)
                                })
        )
    }

    private fun updateSearchIndex(songList: List<Song>) {
        T9SearchEngine.getInstance().create(this)
        T9SearchEngine.getInstance().removeAllSentences()
        musicListTemp.clear()
        if (!FP.empty(songList)) {
            for (music in songList) {
                // append falls back to put when the key is not larger than the last one, so two
                // songs with the same Int id leave only the later one here.
                musicListTemp.append(music.musicId.toInt(), music)
                // Singer and title are both indexed under the same id, so a query matching either
                // one returns the song.
                T9SearchEngine.getInstance().addSentence(music.singer, 1024, music.musicId.toInt())
                T9SearchEngine.getInstance().addSentence(music.song, 1024, music.musicId.toInt())
            }
        }
    }

    private fun updateEmptyView(isEmpty: Boolean) {
        swipe_layout?.visibility = if (isEmpty) View.GONE else View.VISIBLE
        local_music_empty_view?.visibility = if (isEmpty) View.VISIBLE else View.GONE
    }



    private fun searchMusic(searchContent: String) {
        // The engine returns ids, which are mapped back through musicListTemp; ids with no entry
        // there are skipped.
        val musicIdResultList = T9SearchEngine.getInstance().search(searchContent, 3)
        val songList = ArrayList<Song>()
        for (musicId in musicIdResultList) {
            val music = musicListTemp.get(musicId)
            if (music != null) {
                songList.add(music)
            }
        }

        val emptyView = FP.empty(songList)
        updateSearchEmptyView(emptyView)
        // The adapter now holds only the matches; the full list comes back only through a refresh
        // or a search that matches every song.
        localMusicAdapter?.setData(songList)
        localMusicAdapter?.notifyDataSetChanged()
    }



    /**
     * Shares swipe_layout's visibility with updateEmptyView, so whichever runs last decides
     * whether the list shows; neither hides the other's empty view.
     */
    private fun updateSearchEmptyView(isEmpty: Boolean) {
        swipe_layout?.visibility = if (isEmpty) View.GONE else View.VISIBLE
        local_music_search_empty_view?.visibility = if (isEmpty) View.VISIBLE else View.GONE
    }
}
