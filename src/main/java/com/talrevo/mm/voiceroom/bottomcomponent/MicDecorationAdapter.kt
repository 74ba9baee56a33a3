/*
 * Binds mic decoration entries, each showing an image and a name, with one view type for every
 * item. A click applies that decoration to the seat stored in currentEditSeatIndex through
 * VoiceRoomCore, then posts an event carrying the seat and item and another that closes the bottom
 * area, so setCurrentEditSeatIndex must be called before the list is used.
 */
package com.talrevo.mm.voiceroom.bottomcomponent

import android.content.Context
import android.view.View
import android.widget.ImageView
import android.widget.TextView

import com.talrevo.mm.R
import com.talrevo.mm.core.room.VoiceRoomCore
import com.talrevo.mm.core.room.bean.VoiceRoomMicDecDetailInfo
import com.talrevo.mm.util.ImageUtil
import com.talrevo.mm.voiceroom.event.CloseBottomExtensionAreaEvent
import com.talrevo.mm.voiceroom.event.SetEditMicDecorationInfoEvent
import com.zhy.adapter.recyclerview.MultiItemTypeAdapter
import com.zhy.adapter.recyclerview.base.ItemViewDelegate
import com.zhy.adapter.recyclerview.base.ViewHolder

import org.greenrobot.eventbus.EventBus

class MicDecorationAdapter(context: Context, data: List<VoiceRoomMicDecDetailInfo>) : MultiItemTypeAdapter<VoiceRoomMicDecDetailInfo>(context, data) {
    /**
     * Stays -1 until setCurrentEditSeatIndex is called; a click before that passes -1 on.
     */
    private var currentEditSeatIndex = -1
    init {
        addItemViewDelegate(object:ItemViewDelegate<VoiceRoomMicDecDetailInfo>{
            override fun getItemViewLayoutId(): Int {
                return R.layout.item_room_mic_decoration
            }

            override fun isForViewType(item: VoiceRoomMicDecDetailInfo?, position: Int): Boolean {
                return true
            }

            override fun convert(holder: ViewHolder?, t: VoiceRoomMicDecDetailInfo?, position: Int) {
                updateView(holder, t)
            }
        })
    }

    fun setCurrentEditSeatIndex(index: Int){
        this.currentEditSeatIndex = index

    }

    private fun updateView(holder: ViewHolder?, item: VoiceRoomMicDecDetailInfo?) {
        //麦位装饰图标
        val icon = holder?.getView<ImageView>(R.id.iv_room_mic_decoration_icon)
        ImageUtil.loadImage(icon?.context, item?.img, 0, icon)
        //麦位装饰名称
        holder?.getView<TextView>(R.id.tv_mic_decoration_name)?.let {
            it.text = item?.name
        }

        // The index is read when the click happens, not at bind time, so a later
        // setCurrentEditSeatIndex applies to rows already on screen.
        holder?.itemView?.setOnClickListener(object: View.OnClickListener{
            override fun onClick(v: View?) {
                // The !! requires both the item and its id to be non-null; otherwise the click
                // throws before any event is posted.
                VoiceRoomCore.setEditMicDecorationInfo(currentEditSeatIndex, item?.id!!)
                EventBus.getDefault().post(SetEditMicDecorationInfoEvent(currentEditSeatIndex, item))
                EventBus.getDefault().post(CloseBottomExtensionAreaEvent())
            }

        })
    }
}
