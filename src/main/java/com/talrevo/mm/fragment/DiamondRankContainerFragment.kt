/*
 * Shows two diamond rank lists in a ViewPager, weekly at page 0 and total at page 1. The rank_type
 * argument chooses between received-rank and sent-rank endpoints. Tab clicks only move the pager,
 * and the pager's page-change callback restyles the tabs, so both paths share one styling method.
 * The page list is filled after the adapter is attached, and notifyDataSetChanged makes the pager
 * pick it up.
 */
package com.talrevo.mm.fragment

import android.os.Bundle
import android.support.v4.app.Fragment
import android.support.v4.app.FragmentManager
import android.support.v4.app.FragmentPagerAdapter
import android.support.v4.view.ViewPager
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.TextView
import com.talrevo.mm.R
import com.talrevo.mm.bean.FollowDataBean
import com.talrevo.mm.fragment.message.IMessageView
import com.talrevo.mm.fragment.message.RankListFragment

class DiamondRankContainerFragment : UmengBaseFragment(), IMessageView {
    companion object {
        @JvmStatic
        fun newInstance(type: Int): DiamondRankContainerFragment {
            return DiamondRankContainerFragment().apply {
                arguments = Bundle().apply {
                    putInt("rank_type", type)
                }
            }
        }
    }

    private var pagerAdapter: ContentPagerAdapter? = null
    /**
     * The pages the adapter reads; index 0 is weekly and index 1 is total, matching the tab and
     * indicator indices.
     */
    private val subFragmentList = arrayListOf<IMessageView>()

    private var type = 0

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // Missing arguments or a missing key both give 0, which selects the received-rank lists.
        type = arguments?.getInt("rank_type") ?: 0
    }

    override fun onCreateView(
        inflater: LayoutInflater,
        container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View? {
        return inflater.inflate(R.layout.fragment_receive_diamond_rank_container, container, false)
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        // This runs before the pager exists, so the weekly tab is highlighted from the start,
        // matching the pager's default page 0.
        onRankListSelected(0)
        view.findViewById<View>(R.id.v_weekly_tab)?.setOnClickListener {
            view.findViewById<ViewPager>(R.id.vp_receive_rank_list)?.apply {
                // Changing currentItem fires onPageSelected below, which restyles the tabs.
                currentItem = 0
            }
        }
        view.findViewById<View>(R.id.v_total_tab)?.setOnClickListener {
            view.findViewById<ViewPager>(R.id.vp_receive_rank_list)?.apply {
                currentItem = 1
            }
        }
        // The child fragment manager ties the page fragments to this fragment's lifecycle.
        pagerAdapter = ContentPagerAdapter(childFragmentManager)
        view.findViewById<ViewPager>(R.id.vp_receive_rank_list)?.apply {
            adapter = pagerAdapter
        }
        view.findViewById<ViewPager>(R.id.vp_receive_rank_list)
                ?.addOnPageChangeListener(object : ViewPager.OnPageChangeListener {
                    override fun onPageScrolled(
                        position: Int,
                        positionOffset: Float,
                        positionOffsetPixels: Int
                    ) {
                    }

                    override fun onPageSelected(position: Int) {
                        onRankListSelected(position)
                    }

                    override fun onPageScrollStateChanged(state: Int) {
                    }

                })


        // Clearing first means a view created again on the same instance still ends up with
        // exactly two pages.
        subFragmentList.clear()
        // Type 0 uses the received endpoints and any other value uses the sent ones; for example,
        // newInstance(1) loads weeklySendDiamonRank and sendDiamonRank.
        if (type == 0) {
            subFragmentList.add(RankListFragment.newInstance("diamonrank/weeklyReceiveDiamonRank", true))
            subFragmentList.add(RankListFragment.newInstance("diamonrank/receiveDiamonRank", true))
        } else {
            subFragmentList.add(RankListFragment.newInstance("diamonrank/weeklySendDiamonRank", true))
            subFragmentList.add(RankListFragment.newInstance("diamonrank/sendDiamonRank", true))
        }

        // The adapter was attached while the list was empty, so getCount returned 0; this makes
        // the pager query it again and get 2.
        pagerAdapter?.notifyDataSetChanged()
    }

    /**
     * Indices other than 0 and 1 leave the tabs unchanged.
     */
    private fun onRankListSelected(index: Int) {
        when (index) {
            0 -> {
                view?.findViewById<TextView>(R.id.tv_tab_weekly_rank)?.isSelected = true
                view?.findViewById<TextView>(R.id.tv_tab_total_rank)?.isSelected = false
                view?.findViewById<View>(R.id.v_weekly_bottom_indicator)?.visibility = View.VISIBLE
                view?.findViewById<View>(R.id.v_total_bottom_indicator)?.visibility = View.INVISIBLE
            }
            1 -> {
                view?.findViewById<TextView>(R.id.tv_tab_weekly_rank)?.isSelected = false
                view?.findViewById<TextView>(R.id.tv_tab_total_rank)?.isSelected = true
                view?.findViewById<View>(R.id.v_weekly_bottom_indicator)?.visibility = View.INVISIBLE
                view?.findViewById<View>(R.id.v_total_bottom_indicator)?.visibility = View.VISIBLE
            }
        }
    }

    override fun getTitle(): String {
        return ""
    }

    override fun setRefreshing(refresh: Boolean) {
    }

    override fun showEmptyView() {
    }

    override fun showNoMoreView() {
    }

    override fun update(dataBean: FollowDataBean?) {
    }

    inner class ContentPagerAdapter(fm: FragmentManager) : FragmentPagerAdapter(fm) {
        override fun getItem(position: Int): Fragment {
            // Each position returns the fragment form of the IMessageView at that index in
            // subFragmentList.
            return subFragmentList[position].asFragment()
        }

        override fun getCount(): Int {
            return subFragmentList.size
        }

        override fun getPageTitle(position: Int): CharSequence? {
            return subFragmentList[position].getTitle()
        }
    }
}
