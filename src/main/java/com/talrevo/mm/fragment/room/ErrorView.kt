/*
 * Shows a placeholder with an icon and a tip text. It inflates its content into itself once XML
 * inflation finishes, and callers switch it between visible and gone.
 */
package com.talrevo.mm.fragment.room

import android.content.Context
import android.util.AttributeSet
import android.view.LayoutInflater
import android.view.View
import android.widget.ImageView
import android.widget.RelativeLayout
import android.widget.TextView

import com.talrevo.mm.R

class ErrorView : RelativeLayout {

    constructor(context: Context?) : super(context)
    constructor(context: Context?, attrs: AttributeSet?) : super(context, attrs)

    override fun onFinishInflate() {
        super.onFinishInflate()

        // show and hideText look up icon_iv and tip_tv, so those calls need this inflation to have
        // run first.
        LayoutInflater.from(context).inflate(R.layout.error_layout, this)
    }

    /**
     * With no arguments it shows the empty icon with blank text.
     */
    fun show(iconRes: Int = R.drawable.empty_icn, content: String = "") {
        this.visibility = View.VISIBLE

        val icon = findViewById<ImageView>(R.id.icon_iv)
        icon.setImageResource(iconRes)

        val tipTv = findViewById<TextView>(R.id.tip_tv)
        tipTv.text = content
    }

    fun hide() {
        visibility = View.GONE
    }

    /**
     * Hides only the text; the icon and the view's own visibility stay as they are.
     */
    fun hideText() {
        val tipTv = findViewById<TextView>(R.id.tip_tv)
        tipTv.visibility = View.GONE
    }
}
