/*
 * A two-tab switcher that, once inflated from XML, loads the slide_tab layout into itself, wires
 * click handlers on the receive and contribution TextViews, and starts with receive selected.
 * Clicks and select() both go through switchTabStatus, which highlights one tab and dims the
 * other. Clicks also report index 0 or 1 to the listener, while select() changes only the look.
 */
package com.talrevo.mm.fragment.room

import android.content.Context
import android.graphics.Color
import android.util.AttributeSet
import android.view.View
import android.widget.RelativeLayout
import android.widget.TextView
import com.talrevo.mm.R

class SlidetabRelateLayout : RelativeLayout {
    /**
     * Null until set; clicks then still restyle the tabs but notify no one.
     */
    var listener: TabClickListener? = null

    constructor(context: Context?) : super(context) {}
    constructor(context: Context?, attrs: AttributeSet?) : super(context, attrs) {}

    override fun onFinishInflate() {
        super.onFinishInflate()
        View.inflate(getContext(), R.layout.slide_tab, this)
        findViewById<TextView>(R.id.receive_tab)?.apply {
            setOnClickListener(object : View.OnClickListener {
                override fun onClick(v: View?) {
                    switchTabStatus(this@SlidetabRelateLayout.findViewById<TextView>(R.id.receive_tab), true)
                    switchTabStatus(this@SlidetabRelateLayout.findViewById<TextView>(R.id.contribution_tab), false)
                    // Index 0 stands for the receive tab and 1 for contribution, the same
                    // numbering select() accepts.
                    listener?.onTabClick(0)
                }
            })
        }
        findViewById<TextView>(R.id.contribution_tab)?.apply {
            setOnClickListener(object : View.OnClickListener {
                override fun onClick(v: View?) {
                    switchTabStatus(this@SlidetabRelateLayout.findViewById<TextView>(R.id.receive_tab), false)
                    switchTabStatus(this@SlidetabRelateLayout.findViewById<TextView>(R.id.contribution_tab), true)
                    listener?.onTabClick(1)
                }
            })
        }
        // Sets the starting state so receive looks active before any click.
        switchTabStatus(findViewById<TextView>(R.id.receive_tab), true)
        switchTabStatus(findViewById<TextView>(R.id.contribution_tab), false)
    }

    private fun switchTabStatus(textView: TextView, select: Boolean) {
        if (select) {
            textView.setBackgroundResource(R.drawable.slide_bg)
            textView.setTextColor(Color.parseColor("#ffffff"))
        } else {
            textView.background = null
            textView.setTextColor(Color.parseColor("#999999"))
        }
    }

    /**
     * Any position other than 0, such as 1 or -1, selects the contribution tab. No listener call
     * is made, so a programmatic change does not echo back as a click.
     */
    fun select(position: Int) {
        if (position == 0) {
            switchTabStatus(findViewById<TextView>(R.id.receive_tab), true)
            switchTabStatus(findViewById<TextView>(R.id.contribution_tab), false)
        } else {
            switchTabStatus(findViewById<TextView>(R.id.receive_tab), false)
            switchTabStatus(findViewById<TextView>(R.id.contribution_tab), true)
        }
    }

    /**
     * Replaces any earlier listener, since only one is held.
     */
    fun addTabClickListenr(listener: TabClickListener) {
        this.listener = listener
    }

    interface TabClickListener {
        fun onTabClick(index: Int)
    }
}
