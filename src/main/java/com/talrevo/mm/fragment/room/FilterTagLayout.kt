/*
 * A LinearLayout whose addTag writes text into a child with the id tag_tv.
 */
package com.talrevo.mm.fragment.room

import android.content.Context
import android.util.AttributeSet
import android.widget.LinearLayout
import android.widget.TextView

import com.talrevo.mm.R

class FilterTagLayout : LinearLayout {
    constructor(context: Context?) : super(context)
    constructor(context: Context?, attrs: AttributeSet?) : super(context, attrs)

    fun addTag(content: String) {

        // The single tag_tv child is reused, so each call overwrites the text. When that child is
        // absent, nothing happens.
        val tagTv = findViewById<TextView>(R.id.tag_tv)
        tagTv?.text = content
    }

}
