/*
 * Pages a list of room activity banners in a ViewPager. updateAct replaces the list and refreshes
 * the pager. instantiateItem inflates one image per page, loads the bean's picture into it and
 * opens the bean's link on click. destroyItem takes the page back out of the container.
 */
package com.talrevo.mm.voiceroom.widget

import android.support.v4.view.PagerAdapter
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView

import com.talrevo.mm.R
import com.talrevo.mm.util.BannerUtil
import com.talrevo.mm.util.ImageUtil
import com.talrevo.mm.voiceroom.bean.RoomActInfoBean

class RoomActAdapter : PagerAdapter() {

    /**
     * Null until updateAct is first called; getCount then reports 0 pages.
     */
    private var mActDatas: List<RoomActInfoBean>? = null

    fun updateAct(datas: List<RoomActInfoBean>) {
        mActDatas = datas
        notifyDataSetChanged()
    }


    override fun instantiateItem(container : ViewGroup, position : Int): Any {

        val view: View = LayoutInflater.from(container.getContext()).inflate(R.layout.item_room_act, container,false)

        val bean = mActDatas!![position]
        // The root of item_room_act must be an ImageView, or this cast throws.
        ImageUtil.loadImage(container.context, bean.img, -1, view as ImageView)

        container.addView(view)
        view.setOnClickListener {
            BannerUtil.click(container.context, bean.link)
        }
        return view
    }


    override fun destroyItem(container : ViewGroup, position : Int, view : Any) {
        container.removeView(view as View)
    }

    /**
     * 判断看到的view和创建的view是否一样
     */
    override fun isViewFromObject(itemView : View, key : Any) : Boolean {
        // A page matches its key because instantiateItem returns the inflated view itself as the
        // key.
        return itemView == key
    }

    override fun getCount(): Int {
        return mActDatas?.size ?: 0
    }

}
