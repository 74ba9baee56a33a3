/*
 * Shows mic expressions as swipeable pages of up to 10 items each. Each page is a RecyclerView in
 * a 5-column grid. A VoiceRoomMicExpressionListEvent rebuilds every page from the event's list,
 * and the ViewPager adapter then serves those views from micExpRecyclerViewList. The EventBus
 * subscription starts in the constructor, is restored on re-attach and ends on detach.
 */
package com.talrevo.mm.voiceroom.bottomcomponent

import android.content.Context
import android.support.constraint.ConstraintLayout
import android.support.v4.view.PagerAdapter
import android.support.v4.view.ViewPager
import android.support.v7.widget.GridLayoutManager
import android.support.v7.widget.RecyclerView
import android.util.AttributeSet
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import com.talrevo.mm.R
import com.talrevo.mm.core.room.bean.VoiceRoomMicExpressionInfo
import com.talrevo.mm.core.room.event.VoiceRoomMicExpressionListEvent
import com.talrevo.mm.util.FP
import com.talrevo.mm.widgt.viewpagerindicator.CirclePageIndicator
import org.greenrobot.eventbus.EventBus
import org.greenrobot.eventbus.Subscribe
import org.greenrobot.eventbus.ThreadMode

class VoiceRoomMicExpressionComponent : ConstraintLayout {

    private lateinit var micExpVpAdapter: MicExpressionVPAdapter
    /**
     * Kept in step with micExpRecyclerViewList: the entry at index i belongs to page i.
     */
    private val micExpAdapterList: ArrayList<MicExpressionAdapter> = arrayListOf()
    private val micExpRecyclerViewList = arrayListOf<RecyclerView>()

    constructor(context: Context?) : this(context, null)

    constructor(context: Context?, attrs: AttributeSet?) : this(context, attrs, 0)

    constructor(context: Context?, attrs: AttributeSet?, defStyleAttr: Int) : super(context, attrs, defStyleAttr) {
        EventBus.getDefault().register(this)
        LayoutInflater.from(context).inflate(R.layout.layout_voice_room_mic_expression_component, this, true)
        micExpVpAdapter = MicExpressionVPAdapter()
        findViewById<ViewPager>(R.id.room_mic_expression_viewpager)?.adapter = micExpVpAdapter
        findViewById<CirclePageIndicator>(R.id.page_indicator)?.setViewPager(findViewById(R.id.room_mic_expression_viewpager))
    }

    override fun onAttachedToWindow() {
        super.onAttachedToWindow()
        // The constructor has already registered, so this check avoids a second registration. It
        // only registers again after a detach has unregistered the view.
        if (!EventBus.getDefault().isRegistered(this)) {
            EventBus.getDefault().register(this)
        }
    }

    override fun onDetachedFromWindow() {
        super.onDetachedFromWindow()
        EventBus.getDefault().unregister(this)
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    fun onMicExpressionList(event: VoiceRoomMicExpressionListEvent) {
        // Both lists are cleared first, so each event replaces every page. An empty list leaves
        // zero pages.
        micExpAdapterList.clear()
        micExpRecyclerViewList.clear()
        val micExpInfoList = event.micExpressionList
        if (!FP.empty(micExpInfoList)) {
            val maxSize = 10
            // Ceiling division, for example 23 items give (23 + 9) / 10 = 3 pages.
            val pageSize = (micExpInfoList.size + maxSize - 1) / maxSize
            for (i in 0 until pageSize) addMicExpView(i, micExpInfoList)
        }
        // Without this call the ViewPager keeps showing the old pages and the old count.
        micExpVpAdapter.notifyDataSetChanged()
    }

    private fun addMicExpView(i: Int, micExpInfoList: List<VoiceRoomMicExpressionInfo>) {
        val maxSize = 10
        val from = i * maxSize
        var to = from + maxSize
        // Clamps the last page: for page 2 of 23 items, from is 20 and to drops from 30 to 23,
        // giving 3 items.
        if (to > micExpInfoList.size) {
            to = micExpInfoList.size
        }
        // The subList is a view over the event's list, so it depends on that list not being
        // changed later.
        val micExpAdapter = MicExpressionAdapter(context, micExpInfoList.subList(from, to))
        val micExpRecyclerView = RecyclerView(context)
        micExpRecyclerView.adapter = micExpAdapter
        // Five columns lay out a full page of 10 as two rows.
        micExpRecyclerView.layoutManager = GridLayoutManager(context, 5)
        micExpAdapterList.add(micExpAdapter)
        micExpRecyclerViewList.add(micExpRecyclerView)
    }

    inner class MicExpressionVPAdapter : PagerAdapter() {
        override fun instantiateItem(container: ViewGroup, position: Int): Any {
            container.addView(micExpRecyclerViewList[position])
            // The view itself is the page key, which isViewFromObject matches by identity.
            return micExpRecyclerViewList[position]
        }

        override fun getItemPosition(`object`: Any): Int {
            // POSITION_NONE makes the ViewPager destroy and rebuild every page on
            // notifyDataSetChanged. This is needed because each event replaces the views.
            return PagerAdapter.POSITION_NONE
        }

        override fun destroyItem(container: ViewGroup, position: Int, pageItem: Any) {
            container.removeView(pageItem as View)
        }

        override fun getCount(): Int {
            // The count equals the number of pages built by the last event.
            return FP.size(micExpRecyclerViewList)
        }

        override fun isViewFromObject(view: View, pageItem: Any): Boolean {
            return view === pageItem
        }
    }
}
