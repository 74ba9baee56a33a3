/*
 * "我的账户": three balance pages, diamonds, gold coins and red diamonds (commission). The
 * figures come from user/myMoney (UserInfoManager.initUserBalance, answered by a
 * BalanceChangeEvent) and the commission breakdown of the red-diamond page from balance/income;
 * both are asked for again each time the screen comes back, e.g. after a charge or a withdrawal.
 */
package com.talrevo.mm.activity

import android.os.Bundle
import android.support.design.widget.TabLayout
import android.support.v4.app.Fragment
import android.support.v4.app.FragmentManager
import android.support.v4.app.FragmentPagerAdapter
import android.support.v4.view.ViewPager
import android.support.v7.widget.Toolbar
import android.util.Log
import com.alibaba.fastjson.JSONObject
import com.talrevo.mm.R
import com.talrevo.mm.app.UserInfoManager
import com.talrevo.mm.event.Event
import com.talrevo.mm.fragment.CharmValueFragment
import com.talrevo.mm.fragment.DiamondsFragment
import com.talrevo.mm.fragment.GoldCoinFragment
import com.talrevo.mm.fragment.message.IBalanceView
import com.talrevo.mm.remote.BalanceService
import com.talrevo.mm.remote.RestRequestCallback
import org.greenrobot.eventbus.Subscribe
import org.greenrobot.eventbus.ThreadMode
import java.io.IOException

class MyBalanceActivity : UmengBaseActivity() {

    companion object {
        private const val TAG = "MyBalanceActivity"
    }

    private val diamondsPage = DiamondsFragment()
    private val goldCoinPage = GoldCoinFragment()
    private val charmValuePage = CharmValueFragment()
    private val pages = arrayListOf<IBalanceView>(diamondsPage, goldCoinPage, charmValuePage)
    private var visiblePage: IBalanceView? = null

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_my_balance)

        val toolbar = findViewById<Toolbar>(R.id.tb_my_balance)
        setSupportActionBar(toolbar)
        supportActionBar!!.title = getString(R.string.screens_title_my_balance)
        toolbar.setNavigationIcon(R.drawable.icon_voice_room_back)
        toolbar.setNavigationOnClickListener { finish() }

        visiblePage = pages[0]
        val viewPager = findViewById<ViewPager>(R.id.vp_my_balance_pages)
        // All pages keep their views, so every figure can be written when an answer arrives.
        viewPager.offscreenPageLimit = pages.size - 1
        viewPager.adapter = PagesAdapter(supportFragmentManager)
        viewPager.addOnPageChangeListener(object : ViewPager.SimpleOnPageChangeListener() {
            override fun onPageSelected(position: Int) {
                visiblePage?.onInvisible()
                visiblePage = pages[position]
                visiblePage?.onVisible()
            }
        })
        findViewById<TabLayout>(R.id.tl_my_balance_tabs).setupWithViewPager(viewPager)
    }

    override fun onResume() {
        super.onResume()
        UserInfoManager.getInstance().initUserBalance()
        queryIncome()
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    fun onBalanceChange(event: Event.BalanceChangeEvent) {
        // Diamonds are the charged and the free diamonds together, as in the gift dialog.
        event.userBalance?.let { updateValue(diamondsPage, (it.chargeBalance + it.freeBalance).toString()) }
        event.userFreeBalance?.let { updateValue(goldCoinPage, it.balance.toString()) }
        event.commissionBalance?.let { updateValue(charmValuePage, it.toPlainString()) }
    }

    private fun updateValue(page: IBalanceView, value: String) {
        if (page.asFragment().view != null) {
            page.updateValue(value)
        }
    }

    private fun queryIncome() {
        BalanceService.getLeftIncome(object : RestRequestCallback {
            override fun onFailure(e: IOException?) {
                Log.e(TAG, "getLeftIncome onFailure", e)
            }

            override fun onSuccess(response: JSONObject?) {
                Log.i(TAG, "getLeftIncome " + response?.toJSONString())
                if (response == null || response.getIntValue("code") != 200) {
                    return
                }
                val data = response.getJSONObject("data") ?: return
                for (page in pages) {
                    if (page.asFragment().view != null) {
                        page.updateSecValue(
                            data.getDoubleValue("giftCommissionBalance"),
                            data.getDoubleValue("inviteCommissionBalance"),
                            data.getDoubleValue("roomCommissionBalance"),
                            data.getDoubleValue("roomGiftCommission")
                        )
                    }
                }
            }
        })
    }

    inner class PagesAdapter(fm: FragmentManager) : FragmentPagerAdapter(fm) {
        override fun getItem(position: Int): Fragment = pages[position].asFragment()

        override fun getCount(): Int = pages.size

        override fun getPageTitle(position: Int): CharSequence? = pages[position].title
    }
}
