/*
 * Shows mic expressions as image-and-name rows, sends the tapped one through VoiceRoomCore and
 * then posts an event that closes the bottom area. Sends are throttled by one timestamp shared by
 * every instance, and updateData swaps the whole list.
 */
package com.talrevo.mm.voiceroom.bottomcomponent

import android.content.Context
import android.view.View
import android.widget.ImageView
import android.widget.TextView

import com.talrevo.mm.R
import com.talrevo.mm.core.room.VoiceRoomCore
import com.talrevo.mm.core.room.bean.VoiceRoomMicExpressionInfo
import com.talrevo.mm.util.ImageUtil
import com.talrevo.mm.voiceroom.event.CloseBottomExtensionAreaEvent
import com.zhy.adapter.recyclerview.MultiItemTypeAdapter
import com.zhy.adapter.recyclerview.base.ItemViewDelegate
import com.zhy.adapter.recyclerview.base.ViewHolder

import org.greenrobot.eventbus.EventBus

//表情
class MicExpressionAdapter (context: Context, data: List<VoiceRoomMicExpressionInfo>) : MultiItemTypeAdapter<VoiceRoomMicExpressionInfo>(context, data)  {
    companion object {
        /**
         * Held in the companion, so the 5-second limit spans all adapters; starting at 0 lets the
         * first tap through.
         */
        private var lastSendTime:Long= 0
    }
    init {
        addItemViewDelegate(object : ItemViewDelegate<VoiceRoomMicExpressionInfo> {

            override fun getItemViewLayoutId(): Int {
                return R.layout.item_room_mic_expression
            }

            override fun isForViewType(item: VoiceRoomMicExpressionInfo?, position: Int): Boolean {
                return true
            }

            override fun convert(holder: ViewHolder?, t: VoiceRoomMicExpressionInfo?, position: Int) {
                //麦上表情
                val icon = holder?.getView<ImageView>(R.id.iv_room_mic_expression_icon)
                ImageUtil.loadImage(icon?.context, t?.img, 0, icon)
                //表情名称
                holder?.getView<TextView>(R.id.tv_room_mic_expression_name)?.let {
                    it.text = t?.name
                }
                holder?.convertView?.setOnClickListener(object :View.OnClickListener{
                    override fun onClick(v: View?) {
                        // Example: a send at 10000 ms blocks a tap at 13000 (gap 3000), while a
                        // tap at 15000 (gap 5000, not below 5000) goes through; a blocked tap
                        // neither sends nor closes the area.
                        val time = System.currentTimeMillis()-lastSendTime
                        if (time < 5000L) {
                            return
                        }
                        // The time is recorded before sending, so every send that gets past the
                        // check starts a new 5-second wait.
                        lastSendTime = System.currentTimeMillis()
                        //发送表情
                        VoiceRoomCore.sendMicExpression(t?.id ?: 0)
                        EventBus.getDefault().post(CloseBottomExtensionAreaEvent())
                    }

                })

            }


        })
    }

    fun updateData(data: List<VoiceRoomMicExpressionInfo>){
        mDatas = data
        notifyDataSetChanged()
    }

}
