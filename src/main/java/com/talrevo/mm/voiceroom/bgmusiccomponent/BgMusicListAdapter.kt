/*
 * Binds a list of background-music entries into rows and lets the user delete an entry by
 * long-pressing its row. The adapter inflates each row and hands its entry to BgMusicViewHolder.
 * The holder reads the playing state from BgMusicCore, fills in the title, the size and author,
 * and an uploader line whose name part is coloured, and passes the entry to the row's
 * MusicOpButton. A long press opens a confirm dialog that calls BgMusicCore.deleteMusic.
 */
package com.talrevo.mm.voiceroom.bgmusiccomponent

import android.annotation.SuppressLint
import android.content.Context
import android.graphics.Color
import android.support.v7.app.AlertDialog
import android.text.SpannableStringBuilder
import android.text.Spanned
import android.text.style.ForegroundColorSpan
import android.util.Log
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.TextView
import com.talrevo.mm.R
import com.talrevo.mm.adapter.AbstractListAdapter
import com.talrevo.mm.core.room.BgMusicCore
import com.talrevo.mm.core.room.bean.VoiceRoomBgMusicInfo

class BgMusicListAdapter(context: Context, data: List<VoiceRoomBgMusicInfo>) : AbstractListAdapter<VoiceRoomBgMusicInfo>(context, data) {

    override fun createCustomViewHolder(viewGroup: ViewGroup?): BgMusicViewHolder {
        // The parent is passed with attachToRoot false, so the row gets the parent's layout params
        // but is not attached here.
        val view = LayoutInflater.from(viewGroup?.context).inflate(R.layout.item_bg_music, viewGroup, false)
        return BgMusicViewHolder(view)
    }

    override fun bindCustomViewHolder(holder: ItemViewHolder<VoiceRoomBgMusicInfo>?, position: Int) {
        // Holders of any other type are left unbound.
        if (holder is BgMusicViewHolder) {
            holder.updateView(list[position])
        }
    }

    class BgMusicViewHolder(itemView: View) : ItemViewHolder<VoiceRoomBgMusicInfo>(itemView) {

        @SuppressLint("SetTextI18n")
        fun updateView(musicInfo: VoiceRoomBgMusicInfo?) {
            // Visibility is set on every bind, either VISIBLE or GONE, so a row never keeps a
            // playing mark from an earlier entry.
            itemView?.findViewById<View>(R.id.v_music_playing_state)?.let { stateView ->
                val visible = BgMusicCore.isMusicPlaying(musicInfo!!)
                stateView.visibility = if (visible) View.VISIBLE else View.GONE
            }

            itemView?.findViewById<TextView>(R.id.tv_bg_music_title)?.text = musicInfo!!.musicName
            // Size and author are joined by a hyphen with no spaces.
            itemView?.findViewById<TextView>(R.id.tv_bg_music_size_author)?.text = "${musicInfo!!.musicSize}-${musicInfo.musicAuthorName}"
            // A fixed placeholder name stands in when the entry has no uploader.
            val musicUploaderName = musicInfo!!.musicUploaderName ?: "未知用户"
            val text = "上传人:$musicUploaderName"
            // Highlight the uploader name part
            val spanStr = SpannableStringBuilder(text)
            // The prefix is four characters, so for the name "Ann" the text has length 7 and the
            // span covers 4 to 7.
            val startIndex = text.indexOf(musicUploaderName, 0)
            val endIndex = text.length
            val colorSpan = ForegroundColorSpan(Color.parseColor("#77ABFF"))
            // With INCLUSIVE_EXCLUSIVE, text inserted at the span's start takes the colour but
            // text appended at its end does not.
            spanStr.setSpan(colorSpan, startIndex, endIndex, Spanned.SPAN_INCLUSIVE_EXCLUSIVE)
            itemView?.findViewById<TextView>(R.id.tv_bg_music_upload_user_name)?.text = spanStr
            itemView?.findViewById<MusicOpButton>(R.id.music_op_button)?.setMusicInfo(musicInfo)
            // The listener is replaced on each bind, so it always captures the entry currently
            // shown in this row.
            itemView.setOnLongClickListener { view ->
                showDeleteMusicAlertDialog(view.context, musicInfo)
                true
            }
        }

        /**
         * The context must not be null. Cancel only logs, and confirm passes the entry to
         * BgMusicCore.deleteMusic without touching this adapter's list.
         */
        private fun showDeleteMusicAlertDialog(context: Context?, musicInfo: VoiceRoomBgMusicInfo) {
            AlertDialog.Builder(context!!)
                    .setCancelable(true)
                    .setMessage("确定删除本地音乐么？")
                    .setNegativeButton("取消") { dialog, which ->
                        Log.i("DeleteMusic", "onCancel")
                    }
                    .setPositiveButton("确定") { dialog, which ->
                        Log.i("DeleteMusic", "confirm musicInfo=$musicInfo")
                        BgMusicCore.deleteMusic(musicInfo)
                    }
                    .create()
                    .show()
        }
    }


}
