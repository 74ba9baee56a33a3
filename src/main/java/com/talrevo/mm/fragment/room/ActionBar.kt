/*
 * A top navigation bar for rooms that builds its children by inflating action_bar_layout into
 * itself once XML inflation finishes. The right side switches between an image button and a text
 * button. Every method looks its child up by id on each call, and uses safe calls, so before that
 * inflation has happened the calls find nothing and do nothing.
 */
package com.talrevo.mm.fragment.room

import android.content.Context
import android.util.AttributeSet
import android.view.LayoutInflater
import android.view.View
import android.widget.FrameLayout
import android.widget.ImageView
import android.widget.RelativeLayout
import android.widget.TextView

import com.talrevo.mm.R

/**
 * 房间顶部导航
 *
 */
class ActionBar : RelativeLayout {
    private var rightIv: ImageView? = null

    constructor(context: Context?) : super(context)

    constructor(context: Context?, attrs: AttributeSet?) : super(context, attrs)

    override fun onFinishInflate() {
        super.onFinishInflate()
        // Inflating with this as the root attaches the layout's views as direct children of the
        // bar.
        rightIv = LayoutInflater.from(context).inflate(R.layout.action_bar_layout, this).findViewById(R.id.right_iv)
    }

    fun showRrightTv(content: String) {
        findViewById<ImageView>(R.id.right_iv)?.visibility = View.GONE
        findViewById<TextView>(R.id.right_tv)?.visibility = View.VISIBLE
        findViewById<TextView>(R.id.right_tv)?.text = content
    }

    fun showMoreItem() {
        findViewById<ImageView>(R.id.right_iv)?.visibility = View.VISIBLE
        findViewById<TextView>(R.id.right_tv)?.visibility = View.GONE
    }

    fun hideRightNav() {
        // INVISIBLE keeps the space of both right-hand views, so the title does not shift, unlike
        // GONE, which the other two toggles use.
        findViewById<ImageView>(R.id.right_iv)?.visibility = View.INVISIBLE
        findViewById<TextView>(R.id.right_tv)?.visibility = View.INVISIBLE
    }

    fun updateTitle(title: String) {
        findViewById<TextView>(R.id.action_bar_title)?.text = title
    }

    fun setPressBackListener(listener: View.OnClickListener) {
        // The back target is a FrameLayout, so the click listener goes on the container rather
        // than on an image.
        findViewById<FrameLayout>(R.id.left_iv)?.setOnClickListener(listener)
    }

    fun setMoreItemClick(listener: View.OnClickListener) {
        findViewById<ImageView>(R.id.right_iv)?.setOnClickListener(listener)
    }

    fun setRrightTvClick(listener: View.OnClickListener) {
        findViewById<TextView>(R.id.right_tv)?.setOnClickListener(listener)
    }
}
