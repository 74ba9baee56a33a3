/*
 * A footer for paged lists that switches between a spinning progress bar and a load_more text. It
 * records in isNoMore which of the two is shown, and callers can read that flag.
 */
package com.talrevo.mm.fragment.room

import android.content.Context
import android.util.AttributeSet
import android.view.View
import android.widget.FrameLayout
import android.widget.ProgressBar
import android.widget.TextView

import com.talrevo.mm.R

class LoadMoreLayout : FrameLayout {

    /**
     * Both showNoMore variants set this to true, and showLoading sets it back to false.
     */
    var isNoMore: Boolean = false

    constructor(context: Context?) : super(context)

    constructor(context: Context?, attrs: AttributeSet?) : super(context, attrs)

    fun showNoMore() {
        val progressBar = findViewById<ProgressBar>(R.id.progressBar)
        progressBar.visibility = View.GONE

        findViewById<TextView>(R.id.load_more)?.visibility = View.VISIBLE
        isNoMore = true
    }

    /**
     * Works like showNoMore() but also replaces the footer text with the given content, such as a
     * custom end-of-list message.
     */
    fun showNoMore(content: String) {
        val progressBar = findViewById<ProgressBar>(R.id.progressBar)
        progressBar.visibility = View.GONE

        findViewById<TextView>(R.id.load_more)?.visibility = View.VISIBLE
        isNoMore = true

        findViewById<TextView>(R.id.load_more)?.text = content
    }

    fun showLoading() {
        val progressBar = findViewById<ProgressBar>(R.id.progressBar)
        // The bar is indeterminate because the footer shows no amount of progress.
        progressBar.isIndeterminate = true
        progressBar.visibility = View.VISIBLE

        findViewById<TextView>(R.id.load_more)?.visibility = View.GONE
        isNoMore = false
    }
}
