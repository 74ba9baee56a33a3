/*
 * Rankings opened from the room tab: the charm rank (diamonds received) and the wealth rank
 * (diamonds sent), each a DiamondRankContainerFragment with its weekly and total lists.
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
import com.talrevo.mm.fragment.DiamondRankContainerFragment

/**
 * Like the gift screen, but on a recreation it reuses the fragments the FragmentManager restored,
 * so visibility calls reach the pages actually on screen.
 */
class RankTopInfoActivity : UmengBaseActivity() {

    // rank_type 0 lists received diamonds, 1 lists sent diamonds.
    private val pages = arrayListOf(
        DiamondRankContainerFragment.newInstance(0),
        DiamondRankContainerFragment.newInstance(1)
    )
    /**
     * These are string resources for the tab titles, indexed by the same positions as pages: charm
     * for 0, wealth for 1.
     */
    private val titles = intArrayOf(R.string.screens_rank_charm, R.string.screens_rank_wealth)
    /**
     * This is the page last told it is visible. It is set only after the restored fragments are
     * swapped in, so it refers to the shown fragment.
     */
    private var visiblePage: DiamondRankContainerFragment? = null

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_rank_top_info)

        val toolbar = findViewById<Toolbar>(R.id.tb_rank_top_info)
        setSupportActionBar(toolbar)
        supportActionBar!!.title = getString(R.string.screens_title_rank)
        toolbar.setNavigationIcon(R.drawable.icon_voice_room_back)
        toolbar.setNavigationOnClickListener { finish() }

        // FragmentPagerAdapter tags each fragment "android:switcher:" plus the pager id and
        // position. For example, position 1 is found under "android:switcher:<pager id>:1". A
        // fragment found there replaces the new instance in pages. On a first start nothing is
        // found and the new instances stay.
        pages.indices.forEach { position ->
            (supportFragmentManager.findFragmentByTag("android:switcher:${R.id.vp_rank_top_info_pages}:$position")
                    as? DiamondRankContainerFragment)?.let { pages[position] = it }
        }
        // This must come after the swap above; otherwise it would keep a fresh fragment that is
        // never attached.
        visiblePage = pages[0]
        val viewPager = findViewById<ViewPager>(R.id.vp_rank_top_info_pages)
        viewPager.adapter = PagesAdapter(supportFragmentManager)
        viewPager.addOnPageChangeListener(object : ViewPager.SimpleOnPageChangeListener() {
            override fun onPageSelected(position: Int) {
                visiblePage?.onInvisible()
                visiblePage = pages[position]
                visiblePage?.onVisible()
            }
        })
        findViewById<TabLayout>(R.id.tl_rank_top_info_tabs).setupWithViewPager(viewPager)
    }

    inner class PagesAdapter(fm: FragmentManager) : FragmentPagerAdapter(fm) {
        /**
         * Returns the list entry as it is. After the lookup in onCreate, this is the same object
         * the manager restored.
         */
        override fun getItem(position: Int): Fragment = pages[position]

        override fun getCount(): Int = pages.size

        override fun getPageTitle(position: Int): CharSequence? = getString(titles[position])
    }
}
