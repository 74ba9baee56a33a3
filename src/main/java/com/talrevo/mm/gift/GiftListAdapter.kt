/*
 * Backs a gift picker list with two row kinds chosen per item: a regular gift cell, and an empty
 * placeholder marked by an item whose giftId is -1. Each delegate's isForViewType is the
 * complement of the other, so every item, null included, matches exactly one delegate.
 * updateGiftList swaps in a new list and redraws everything, and getSpanSize lets a grid widen a
 * lone placeholder across the row.
 */
package com.talrevo.mm.gift

import android.content.Context
import android.widget.ImageView
import android.widget.TextView

import com.talrevo.mm.R
import com.talrevo.mm.core.room.bean.VoiceRoomGiftInfo
import com.talrevo.mm.util.FP
import com.talrevo.mm.util.ImageUtil
import com.zhy.adapter.recyclerview.MultiItemTypeAdapter
import com.zhy.adapter.recyclerview.base.ItemViewDelegate
import com.zhy.adapter.recyclerview.base.ViewHolder

class GiftListAdapter(context: Context?, datas: List<VoiceRoomGiftInfo>?) : MultiItemTypeAdapter<VoiceRoomGiftInfo>(context, datas) {

    companion object {
        /**
         * Keys under which the two delegates are registered; they only need to differ from each
         * other.
         */
        private const val VIEW_TYPE_NORMAL = 0x65
        private const val VIEW_TYPE_EMPTY = 0x66
    }

    init {
        addItemViewDelegate(VIEW_TYPE_NORMAL, object : ItemViewDelegate<VoiceRoomGiftInfo> {
            override fun isForViewType(item: VoiceRoomGiftInfo?, position: Int): Boolean {
                // Null items fall here too, so they are bound through convertNormalView with a
                // null gift.
                return item == null || item.giftId != -1L
            }

            override fun getItemViewLayoutId(): Int {
                return R.layout.item_voice_room_gift_cell
            }

            override fun convert(holder: ViewHolder?, t: VoiceRoomGiftInfo?, position: Int) {
                convertNormalView(holder, t, position)
            }

        })

        addItemViewDelegate(VIEW_TYPE_EMPTY, object : ItemViewDelegate<VoiceRoomGiftInfo> {
            override fun isForViewType(item: VoiceRoomGiftInfo?, position: Int): Boolean {
                return item != null && item.giftId == -1L
            }

            override fun getItemViewLayoutId(): Int {
                return R.layout.layout_package_gift_empty
            }

            override fun convert(holder: ViewHolder?, t: VoiceRoomGiftInfo?, position: Int) {
            }
        })
    }

    /**
     * Replaces the whole backing list and rebinds every row, with no item-level change
     * notifications.
     */
    fun updateGiftList(data: List<VoiceRoomGiftInfo>) {
        mDatas = data
        notifyDataSetChanged()
    }

    private fun convertNormalView(holder: ViewHolder?, giftInfo: VoiceRoomGiftInfo?, position: Int) {
        // Stores the bound gift on the row view, so it can be read back later with getTag using
        // the same id.
        holder?.convertView?.setTag(R.id.voice_room_gift_info_tag, giftInfo)
        val giftIcon = holder?.getView<ImageView>(R.id.iv_gift_icon)
        val context = holder?.convertView?.context
        ImageUtil.loadImage(context, giftInfo?.image, 0, giftIcon)
        holder?.getView<TextView>(R.id.tv_gift_name)?.text = giftInfo?.name
        holder?.getView<TextView>(R.id.tv_gift_price)?.text = giftInfo?.price.toString()
        // Type 1 picks the diamond icon; any other value, including a null gift, picks the gold
        // one.
        holder?.getView<ImageView>(R.id.iv_gift_price_tag)?.setImageResource(if (giftInfo?.type == 1) R.drawable.icon_balance_diamond else R.drawable.icon_balance_gold_icon)
    }

    // A lone empty placeholder item spans the whole row
    fun getSpanSize(position: Int): Int {
        // For a list holding only the placeholder, position 0 returns 3. With two items, or when
        // the single item is a real gift, every position returns 1.
        if (!FP.empty(mDatas) && mDatas.size == 1 && position == 0 && mDatas[0].giftId == -1L) {
            return 3
        }
        return 1
    }
}
