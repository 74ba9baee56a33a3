/*
 * "我的账户": three balance pages, diamonds, gold coins and red diamonds (commission). The
 * figures come from user/myMoney (UserInfoManager.initUserBalance, answered by a
 * BalanceChangeEvent) and the commission breakdown of the red-diamond page from balance/income;
 * both are asked for again each time the screen comes back, e.g. after a charge or a withdrawal.
 * The last answers are kept and shown on a page as soon as it has its views, since the ViewPager
 * makes its pages only at its first layout, which an answer can come before.
 */
package com.talrevo.mm.activity

import android.os.Bundle
import android.view.View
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

    private var diamondsPage = DiamondsFragment()
    private var goldCoinPage = GoldCoinFragment()
    private var charmValuePage = CharmValueFragment()
    private val pages = arrayListOf<IBalanceView>(diamondsPage, goldCoinPage, charmValuePage)
    private var visiblePage: IBalanceView? = null
    private var balance: Event.BalanceChangeEvent? = null
    private var income: JSONObject? = null

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // After a recreation the pager shows the restored pages, so those are the ones written on.
        supportFragmentManager.fragments.forEach {
            when (it) {
                is DiamondsFragment -> { diamondsPage = it; pages[0] = it }
                is GoldCoinFragment -> { goldCoinPage = it; pages[1] = it }
                is CharmValueFragment -> { charmValuePage = it; pages[2] = it }
            }
        }
        setContentView(R.layout.activity_my_balance)

        val toolbar = findViewById<Toolbar>(R.id.tb_my_balance)
        setSupportActionBar(toolbar)
        supportActionBar!!.title = getString(R.string.screens_title_my_balance)
        toolbar.setNavigationIcon(R.drawable.icon_voice_room_back)
        toolbar.setNavigationOnClickListener { finish() }

        supportFragmentManager.registerFragmentLifecycleCallbacks(object : FragmentManager.FragmentLifecycleCallbacks() {
            override fun onFragmentViewCreated(fm: FragmentManager, f: Fragment, v: View, savedInstanceState: Bundle?) {
                pages.firstOrNull { it.asFragment() === f }?.let { show(it) }
            }
        }, false)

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
        balance = event
        pages.forEach { show(it) }
    }

    /** Writes the kept figures on a page that has its views. */
    private fun show(page: IBalanceView) {
        if (page.asFragment().view == null) {
            return
        }
        balance?.let { event ->
            // Diamonds are the charged and the free diamonds together, as in the gift dialog.
            val value = when (page) {
                diamondsPage -> event.userBalance?.let { (it.chargeBalance + it.freeBalance).toString() }
                goldCoinPage -> event.userFreeBalance?.let { it.balance.toString() }
                else -> event.commissionBalance?.toPlainString()
            }
            value?.let { page.updateValue(it) }
        }
        income?.let { data ->
            page.updateSecValue(
                data.getDoubleValue("giftCommissionBalance"),
                data.getDoubleValue("inviteCommissionBalance"),
                data.getDoubleValue("roomCommissionBalance"),
                data.getDoubleValue("roomGiftCommission")
            )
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
                income = response.getJSONObject("data") ?: return
                pages.forEach { show(it) }
            }
        })
    }

    inner class PagesAdapter(fm: FragmentManager) : FragmentPagerAdapter(fm) {
        override fun getItem(position: Int): Fragment = pages[position].asFragment()

        override fun getCount(): Int = pages.size

        override fun getPageTitle(position: Int): CharSequence? = pages[position].title
    }
}
