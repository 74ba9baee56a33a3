/*
 * Shows a profile's gift wall and lets the viewer sort it or open a gift's details. Once inflated,
 * the header text and icon open a sort menu. update() stores the user and the own-profile flag,
 * then shows either the gift wall or the empty view. The sort menu redraws the stored list by
 * count or by value. A gift tap opens a detail dialog whose send action opens the gift page for
 * that user. update() has to run before any gift tap or sort, since those read mUser, mIsSelf and
 * data.
 */
package com.talrevo.mm.fragment.room

import android.app.Activity
import android.content.Context
import android.util.AttributeSet
import android.view.View
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.TextView
import com.talrevo.mm.R
import com.talrevo.mm.activity.UmengBaseActivity
import com.talrevo.mm.bean.User
import com.talrevo.mm.bean.room.UserGiftInfoItem
import com.talrevo.mm.component.GiftDetailDialog
import com.talrevo.mm.component.GiftSortMenuDialog
import com.talrevo.mm.gift.BasicGiftPageDialog

class ProfileGiftContainer : LinearLayout, View.OnClickListener {
    private var detailDialog: GiftDetailDialog? = null
    private var sortDialog: GiftSortMenuDialog? = null
    /**
     * Only a non-empty list is stored here, so an empty update leaves the earlier list in place.
     */
    var data: List<UserGiftInfoItem>? = null
    private var mUser: User? = null
    private var mIsSelf: Boolean = false

    constructor(context: Context?):super(context){}
    constructor(context: Context?, attrs: AttributeSet?) : super(context, attrs) {

    }

    override fun onFinishInflate() {
        super.onFinishInflate()
        // Children are added only here, so the lookups in update() and the sort handlers find
        // nothing until inflation has finished.
        inflate(context, R.layout.gift_wall_layout,this)
        findViewById<TextView>(R.id.gift_tv)?.setOnClickListener(object :OnClickListener{
            override fun onClick(v: View?) {
                showDialog()
            }
        })
        findViewById<ImageView>(R.id.gift_im)?.setOnClickListener(object :OnClickListener{
            override fun onClick(v: View?) {
                showDialog()
            }
        })
    }

    fun update(data: List<UserGiftInfoItem>?, isSelf: Boolean, user: User) {
        mUser = user
        mIsSelf = isSelf
        // A null or empty list hides the wall and shows the empty view with its text hidden.
        if(data.isNullOrEmpty()){
            findViewById<SelfAdapterRelateLayout>(R.id.gift_wall_layout)?.visibility= View.GONE
            findViewById<ErrorView>(R.id.empty_layout)?.visibility=View.VISIBLE
            findViewById<ErrorView>(R.id.empty_layout)?.hideText()
        }else{
            this.data = data
            findViewById<SelfAdapterRelateLayout>(R.id.gift_wall_layout)?.visibility= View.VISIBLE
            // Own profile: gifts are not clickable
            findViewById<SelfAdapterRelateLayout>(R.id.gift_wall_layout)?.showGiftWall(data,if(isSelf) null else this)
            findViewById<ErrorView>(R.id.empty_layout)?.visibility=View.GONE
        }
    }

    override fun onClick(v: View?) {
        // The gift item is read from the tapped view's tag, and a tap on a view with any other tag
        // does nothing.
        val tag = v?.tag
        if(tag is UserGiftInfoItem){
            // An open dialog is dismissed before the reference is replaced, so this view keeps at
            // most one detail dialog open.
            if(detailDialog?.isShowing==true)
                detailDialog?.dismiss()
            detailDialog= GiftDetailDialog(context,tag)
            detailDialog?.setItemClickListener(object : GiftDetailDialog.ItemClickListener {
                override fun onSendClick() {
                    detailDialog?.dismiss()
                    // The context is cast to UmengBaseActivity, and mUser must already be set by
                    // update().
                    BasicGiftPageDialog.show(context as Activity, (context as UmengBaseActivity).supportFragmentManager, mUser!!.uid, mUser!!, v!!.tag as UserGiftInfoItem)
                }

            })
            detailDialog?.show()
        }
    }
    fun showDialog(){
        if(sortDialog?.isShowing==true)
            sortDialog?.dismiss()
        sortDialog= GiftSortMenuDialog(context)
        sortDialog?.setItemClickListener(object : GiftSortMenuDialog.ItemClickListener {
            override fun onCountSortClick() {
                findViewById<TextView>(R.id.gift_tv).setText("礼物件数排序")
                data?.let {
                    // The sort builds a new list, so data keeps the order it had from update();
                    // counts 3, 10, 5 are shown as 10, 5, 3.
                    val list= it.sortedByDescending {
                        it.count
                    }
                    // The same own-profile check as in update() decides whether gifts get this
                    // click listener.
                    findViewById<SelfAdapterRelateLayout>(R.id.gift_wall_layout)?.showGiftWall(list,if(mIsSelf) null else this@ProfileGiftContainer)
                }
            }

            override fun onValueSortClick() {
                findViewById<TextView>(R.id.gift_tv).setText("价值排序")
                data?.let {
                    val list= it.sortedByDescending {
                        it.allamount
                    }
                    findViewById<SelfAdapterRelateLayout>(R.id.gift_wall_layout)?.showGiftWall(list,if(mIsSelf) null else this@ProfileGiftContainer)
                }
            }

        })
        sortDialog?.show()
    }


}
