/*
 * Shows voice room seats in a RecyclerView with one item delegate that inflates the seat layout
 * for every row and passes each position and seat to the row's RoomSeatView.
 */
package com.talrevo.mm.voiceroom.seatcomponent

import android.content.Context
import com.talrevo.mm.R
import com.zhy.adapter.recyclerview.MultiItemTypeAdapter
import com.zhy.adapter.recyclerview.base.ItemViewDelegate
import com.zhy.adapter.recyclerview.base.ViewHolder

class VoiceRoomSeatAdapter(context: Context?, datas: List<RoomSeatInfo>?) :
    MultiItemTypeAdapter<RoomSeatInfo>(context, datas) {

    init {
        addItemViewDelegate(object : ItemViewDelegate<RoomSeatInfo> {
            override fun getItemViewLayoutId(): Int {
                return R.layout.item_voice_room_seat
            }

            // Every item matches this delegate, so the adapter has a single view type.
            override fun isForViewType(item: RoomSeatInfo?, position: Int): Boolean {
                return true
            }

            override fun convert(holder: ViewHolder?, t: RoomSeatInfo?, position: Int) {
                // Rows whose root view is not a RoomSeatView are left unbound, and a null seat is
                // passed on unchanged.
                if (holder?.convertView is RoomSeatView) {
                    (holder.itemView as RoomSeatView).updateRoomSeatInfo(position, t)
                }
            }
        })
    }
}
