/*
 * Displays a room's gift records in a list. The adapter starts with an empty list and builds one
 * GiftRecordViewHolder per row from item_room_gift_record. On bind, it passes the record at that
 * position to the holder, which fills in the gift image, the sender and receiver nicknames, the
 * count and the send time.
 */
package com.talrevo.mm.voiceroom.roomgiftrecord

import android.annotation.SuppressLint
import android.content.Context
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.TextView

import com.talrevo.mm.R
import com.talrevo.mm.adapter.AbstractListAdapter
import com.talrevo.mm.core.room.bean.VoiceRoomGiftRecordInfo
import com.talrevo.mm.util.ImageUtil
import com.talrevo.mm.util.TimeUtils

/**
 *语音房间礼物记录列表
 */
class RoomGiftRecordAdapter(context: Context) :
    AbstractListAdapter<VoiceRoomGiftRecordInfo>(context, emptyList<VoiceRoomGiftRecordInfo>()) {

    override fun createCustomViewHolder(viewGroup: ViewGroup?): GiftRecordViewHolder {
        val v = LayoutInflater.from(viewGroup?.context).inflate(R.layout.item_room_gift_record, viewGroup, false)
        return GiftRecordViewHolder(v)
    }

    /**
     * Only GiftRecordViewHolder instances are filled in; any other holder type, or a null holder,
     * falls through the when and is left unchanged.
     */
    override fun bindCustomViewHolder(holder: AbstractListAdapter.ItemViewHolder<VoiceRoomGiftRecordInfo>?, position: Int) {
        when (holder) {
            is GiftRecordViewHolder -> holder.updateView(list[position] as VoiceRoomGiftRecordInfo)
        }
    }

    class GiftRecordViewHolder(itemView: View) : ItemViewHolder<VoiceRoomGiftRecordInfo>(itemView) {
        @SuppressLint("SetTextI18n")
        fun updateView(recordInfo: VoiceRoomGiftRecordInfo) {
            val ivGift: ImageView = rootView.findViewById(R.id.iv_gift)
            // The gift may be absent, in which case a null image source is passed on to the
            // loader.
            ImageUtil.loadImage(rootView.context, recordInfo.gift?.image, 0, ivGift)

            val tvUserSend: TextView = rootView.findViewById(R.id.tv_from_user_nick)
            tvUserSend.text = recordInfo.fromUser?.nick

            val tvUserReceive: TextView = rootView.findViewById(R.id.tv_to_user_nick)
            tvUserReceive.text = recordInfo.toUser?.nick

            val tvGiftCount: TextView = rootView.findViewById(R.id.tv_gift_count)
            // The amount gets a leading X, so an amount of 3 reads "X3".
            tvGiftCount.text = "X" + recordInfo.amount

            val tvSendTime: TextView = rootView.findViewById(R.id.tv_gift_send_time)
            tvSendTime.text = TimeUtils.getPostTimeString(recordInfo.createTime)
        }

    }
}
