/*
 * "我的礼物": the user's gift records in two pages, gifts received and gifts sent, each a
 * GiftListFragment that pages through its own request path.
 */
package com.talrevo.mm.activity

import android.os.Bundle
import android.support.design.widget.TabLayout
import android.support.v4.app.Fragment
import android.support.v4.app.FragmentManager
import android.support.v4.app.FragmentPagerAdapter
import android.support.v4.view.ViewPager
import android.support.v7.widget.Toolbar
import com.talrevo.mm.R
import com.talrevo.mm.fragment.message.GiftListFragment
import com.talrevo.mm.fragment.message.IMessageView

/**
 * The pages list feeds both the adapter and the visibility tracking, so a position means the same
 * page to the tab strip, the pager and the onVisible/onInvisible calls.
 */
class GiftInfoActivity : UmengBaseActivity() {

    companion object {
        // GiftInfoPresenter fills %d with the page number, starting at 1.
        const val RECEIVED_GIFT_PARAM = "gift/myReceivedGiftList?pageNo=%d"
        const val SENT_GIFT_PARAM = "gift/mySentGiftList?pageNo=%d"
    }

    /**
     * Filled in onCreate with received first and sent second; this order fixes the tab order, the
     * tab titles and which page starts out visible.
     */
    private val pages = arrayListOf<IMessageView>()
    /**
     * This is the page last told it is visible. It starts as pages[0] because the pager opens on
     * position 0 and reports only later changes through onPageSelected.
     */
    private var visiblePage: IMessageView? = null

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_gift_info)

        val toolbar = findViewById<Toolbar>(R.id.tb_gift_info)
        setSupportActionBar(toolbar)
        supportActionBar!!.title = getString(R.string.screens_title_gift_info)
        toolbar.setNavigationIcon(R.drawable.icon_voice_room_back)
        toolbar.setNavigationOnClickListener { finish() }

        // Each page gets its own request path and tab title; the list position decides which tab
        // shows it.
        pages.add(GiftListFragment.newInstance(RECEIVED_GIFT_PARAM, getString(R.string.screens_gift_received), false))
        pages.add(GiftListFragment.newInstance(SENT_GIFT_PARAM, getString(R.string.screens_gift_sent), true))
        visiblePage = pages[0]

        val viewPager = findViewById<ViewPager>(R.id.vp_gift_info_pages)
        viewPager.adapter = PagesAdapter(supportFragmentManager)
        viewPager.addOnPageChangeListener(object : ViewPager.SimpleOnPageChangeListener() {
            override fun onPageSelected(position: Int) {
                // The old page hears onInvisible before the new one hears onVisible, so only one
                // page is counted visible at a time.
                visiblePage?.onInvisible()
                visiblePage = pages[position]
                visiblePage?.onVisible()
            }
        })
        // This runs after the adapter is set, so the tabs are built from getCount and
        // getPageTitle.
        findViewById<TabLayout>(R.id.tl_gift_info_tabs).setupWithViewPager(viewPager)
    }

    inner class PagesAdapter(fm: FragmentManager) : FragmentPagerAdapter(fm) {
        /**
         * Hands the pager the fragment kept at that position in pages.
         */
        override fun getItem(position: Int): Fragment = pages[position].asFragment()

        override fun getCount(): Int = pages.size

        override fun getPageTitle(position: Int): CharSequence? = pages[position].title
    }
}
