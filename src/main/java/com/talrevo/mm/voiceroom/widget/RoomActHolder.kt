/*
 * Supplies banner pages to a ConvenientBanner. createView inflates the image and keeps it in
 * imgView. UpdateUI then loads the data's image into that kept view and opens the data's link on
 * click, so createView must run before UpdateUI for the same holder.
 */
package com.talrevo.mm.voiceroom.widget

import android.content.Context
import android.view.LayoutInflater
import android.view.View
import android.widget.ImageView

import com.bigkoo.convenientbanner.holder.Holder
import com.talrevo.mm.R
import com.talrevo.mm.util.BannerUtil
import com.talrevo.mm.util.ImageUtil
import com.talrevo.mm.voiceroom.bean.RoomActInfoBean

class RoomActHolder : Holder<RoomActInfoBean>{

    private var imgView: ImageView ?= null

    override fun UpdateUI(context: Context?, position: Int, data: RoomActInfoBean?) {
        ImageUtil.loadImage(context, data?.img, -1, imgView)
        imgView?.setOnClickListener {
            BannerUtil.click(context, data?.link)
        }
    }

    override fun createView(context: Context?): View {
        // The layout is shared with RoomActAdapter, and its root must be an ImageView for this
        // cast.
        imgView = LayoutInflater.from(context).inflate(R.layout.item_room_act, null, false) as ImageView
        return imgView!!
    }
}
