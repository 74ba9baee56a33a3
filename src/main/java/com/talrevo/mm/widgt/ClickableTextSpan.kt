/*
 * A ClickableSpan that draws its text in a fixed colour without underline and passes taps to an
 * optional listener. The colour comes either as an int or as a string run through
 * Color.parseColor. With a null listener, taps do nothing.
 */
package com.talrevo.mm.widgt

import android.graphics.Color
import android.text.TextPaint
import android.text.style.ClickableSpan
import android.view.View

class ClickableTextSpan : ClickableSpan {
    internal var color: Int
    internal var clickListener: OnTextClickListener?

    constructor(color: Int, clickListener: OnTextClickListener?) {
        this.color = color
        this.clickListener = clickListener
    }

    constructor(color: String, clickListener: OnTextClickListener?) {
        this.color = Color.parseColor(color)
        this.clickListener = clickListener
    }

    override fun updateDrawState(ds: TextPaint) {
        // The superclass call sets the link colour and underline first, and the next two lines
        // override both.
        super.updateDrawState(ds)
        ds.setColor(color)
        ds.isUnderlineText = false
    }

    override fun onClick(v: View) {
        clickListener?.onClick(v)
    }

    interface OnTextClickListener {
        fun onClick(v: View)
    }
}
