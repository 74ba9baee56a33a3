/*
 * Shows the room's themes as a list of rows, each with an icon and a name, and all rows use one
 * layout. Tapping a row switches the room to that theme through VoiceRoomCore. Tapping the row of
 * the current theme sets the theme to 0 instead. Either tap then posts
 * CloseBottomExtensionAreaEvent so the bottom extension area closes. The row of the current theme
 * shows a fixed label in place of its name.
 */
package com.talrevo.mm.voiceroom.bottomcomponent

import android.content.Context
import android.view.View
import android.widget.ImageView
import android.widget.TextView
import com.talrevo.mm.R
import com.talrevo.mm.core.room.VoiceRoomCore
import com.talrevo.mm.core.room.bean.VoiceRoomThemeInfo
import com.talrevo.mm.util.ImageUtil
import com.talrevo.mm.voiceroom.event.CloseBottomExtensionAreaEvent
import com.zhy.adapter.recyclerview.MultiItemTypeAdapter
import com.zhy.adapter.recyclerview.base.ItemViewDelegate
import com.zhy.adapter.recyclerview.base.ViewHolder
import org.greenrobot.eventbus.EventBus

class RoomThemeAdapter(context: Context, data: List<VoiceRoomThemeInfo>) : MultiItemTypeAdapter<VoiceRoomThemeInfo>(context, data) {

    init {
        addItemViewDelegate(object : ItemViewDelegate<VoiceRoomThemeInfo> {
            override fun getItemViewLayoutId(): Int = R.layout.item_room_theme

            // Every item matches this delegate, so the adapter has only one view type.
            override fun isForViewType(item: VoiceRoomThemeInfo?, position: Int): Boolean {
                return true
            }

            override fun convert(holder: ViewHolder?, t: VoiceRoomThemeInfo?, position: Int) {
                ImageUtil.loadImage(holder?.getView<ImageView>(R.id.iv_room_theme_icon)?.context, t?.img, 0, holder?.getView(R.id.iv_room_theme_icon))
                // The cached themeId is read at bind time, so the label only changes after a row
                // is rebound, for example through updateData.
                holder?.getView<TextView>(R.id.tv_room_theme_name)?.text = if (VoiceRoomCore.getCacheRoomInfo()?.themeId == t?.id) "关闭主题" else t?.name
                holder?.convertView?.setOnClickListener(object : View.OnClickListener{
                    override fun onClick(v: View?) {
                        // The themeId is read again at click time rather than taken from bind
                        // time, so the toggle acts on the current theme. A null item id also falls
                        // back to 0.
                        if (VoiceRoomCore.getCacheRoomInfo()?.themeId == t?.id) {
                            VoiceRoomCore.setRoomThemeId(0)
                        } else {
                            VoiceRoomCore.setRoomThemeId(t?.id ?: 0)
                        }
                        EventBus.getDefault().post(CloseBottomExtensionAreaEvent())
                    }
                })
            }

        })
    }

    fun updateData(data: List<VoiceRoomThemeInfo>) {
        mDatas = data
        // Rebinds every row, which also moves the fixed label to the newly current theme.
        notifyDataSetChanged()
    }


}
