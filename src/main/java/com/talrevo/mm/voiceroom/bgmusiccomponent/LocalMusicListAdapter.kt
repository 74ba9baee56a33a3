/*
 * Lists songs found on the device and lets the user add one to the background music by tapping its
 * row. Each row shows the title, a singer/album string and the formatted duration. The holder
 * keeps the last bound song, so the click listener, installed once per holder, always saves the
 * song currently shown. Saving builds a VoiceRoomBgMusicInfo marked ready to play, passes it to
 * BgMusicCore.saveMusic and shows a toast.
 */
package com.talrevo.mm.voiceroom.bgmusiccomponent

import android.annotation.SuppressLint
import android.content.Context
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.TextView

import com.talrevo.mm.R
import com.talrevo.mm.adapter.AbstractListAdapter
import com.talrevo.mm.app.UserInfoManager
import com.talrevo.mm.core.room.BgMusicCore
import com.talrevo.mm.core.room.bean.VoiceRoomBgMusicInfo
import com.talrevo.mm.core.room.bean.VoiceRoomBgMusicState
import com.talrevo.mm.util.CommonToast

class LocalMusicListAdapter(context: Context, data: List<LocalMusicUtils.Song>) :
    AbstractListAdapter<LocalMusicUtils.Song>(context, data) {

    override fun createCustomViewHolder(viewGroup: ViewGroup?): LocalMusicViewHolder {
        return LocalMusicViewHolder(
            LayoutInflater.from(viewGroup?.context).inflate(
                R.layout.item_local_music, viewGroup, false
            )
        )
    }

    override fun bindCustomViewHolder(
        viewHolder: ItemViewHolder<LocalMusicUtils.Song>?, position: Int
    ) {
        // A holder of any other type is left unbound.
        if (viewHolder is LocalMusicViewHolder) {
            viewHolder.updateView(list[position])
        }
    }

    class LocalMusicViewHolder(itemView: View) :
        ItemViewHolder<LocalMusicUtils.Song>(itemView) {
        /**
         * Holders are recycled, so this is overwritten on each bind. Until the first bind it is
         * null, and a tap then does nothing because of song?.let.
         */
        private var song: LocalMusicUtils.Song? = null
        @SuppressLint("SetTextI18n")
        fun updateView(song: LocalMusicUtils.Song?) {
            this.song = song
            // 标题
            rootView?.findViewById<TextView>(R.id.tv_bg_music_title)?.apply {
                this.text = song?.song
            }
            // 艺术家 + 专辑
            rootView?.findViewById<TextView>(R.id.tv_bg_music_author_album)?.apply {
                this.text = this@LocalMusicViewHolder.rootView?.context?.resources?.getString(
                    R.string.local_music_singer_album, song?.singer, song?.album
                )
            }
            // 时长
            rootView?.findViewById<TextView>(R.id.tv_bg_music_duration)?.apply {
                // A null song falls back to 0, so formatTime(0) is shown.
                this.text = LocalMusicUtils.formatTime(song?.duration ?: 0)
            }
        }

        private fun addMusic() {
            song?.let {
                // One timestamp fills both time fields, so they start out equal. The record also
                // takes the file path, an empty string and the current user's nick, which may be
                // null.
                val date = System.currentTimeMillis()
                BgMusicCore.saveMusic(
                    VoiceRoomBgMusicInfo(
                        it.musicId,
                        it.song,
                        LocalMusicUtils.formatSize(it.size),
                        it.singer,
                        UserInfoManager.getInstance().user?.nick,
                        date,
                        date,
                        it.path,
                        "",
                        VoiceRoomBgMusicState.STATE_DOWNLOADED_READY_TO_PLAY
                    )
                )
                // The toast follows the save call directly.
                CommonToast.show("添加成功")
            }
        }

        /**
         * 当前条目被点击
         */
        init {
            itemView.setOnClickListener { v: View? -> addMusic() }
        }
    }

}
