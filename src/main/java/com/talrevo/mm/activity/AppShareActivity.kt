/*
 * Hosts a share fragment and a store fragment in separate containers and switches between them
 * with two tab labels. Both fragments are added once, in one transaction, at creation. The tabs
 * only change container visibility and the labels' selected state, so each fragment keeps its
 * views and state while hidden.
 */
package com.talrevo.mm.activity

import android.os.Bundle
import android.view.View
import android.widget.FrameLayout
import android.widget.ImageView
import android.widget.TextView
import com.talrevo.mm.R
import com.talrevo.mm.fragment.AppShareFragment
import com.talrevo.mm.fragment.AppStoreFragment

class AppShareActivity: UmengBaseActivity() {

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_app_share)
        initView()
    }

    private fun initView() {
        val fm = supportFragmentManager
        val ft = fm.beginTransaction()
        if (fm.findFragmentById(R.id.fl_share_fragment_container) == null) {
            val shareFragment = AppShareFragment()
            ft.add(R.id.fl_share_fragment_container, shareFragment)
        }
        if (fm.findFragmentById(R.id.fl_store_fragment_container) == null) {
            val storeFragment = AppStoreFragment()
            ft.add(R.id.fl_store_fragment_container, storeFragment)
        }
        // Runs the transaction right away, so both fragments are attached before the listeners
        // below are set. It also does not throw if the activity state was already saved.
        ft.commitNowAllowingStateLoss()

        findViewById<ImageView>(R.id.iv_button_back)?.setOnClickListener(object : View.OnClickListener {
            override fun onClick(v: View?) {
                finish()
            }
        })

        // Only the share label is marked at start; the containers' starting visibility comes from
        // the layout.
        findViewById<TextView>(R.id.tv_page_select_share)?.isSelected = true

        // Each tab sets both containers and both labels, so exactly one page shows whatever the
        // previous state was.
        findViewById<TextView>(R.id.tv_page_select_share)?.setOnClickListener(object: View.OnClickListener {
            override fun onClick(v: View?) {
                findViewById<FrameLayout>(R.id.fl_share_fragment_container)?.visibility = View.VISIBLE
                findViewById<FrameLayout>(R.id.fl_store_fragment_container)?.visibility = View.GONE
                findViewById<TextView>(R.id.tv_page_select_share)?.isSelected = true
                findViewById<TextView>(R.id.tv_page_select_store)?.isSelected = false
            }

        })

        findViewById<TextView>(R.id.tv_page_select_store)?.setOnClickListener(object: View.OnClickListener {
            override fun onClick(v: View?) {
                findViewById<TextView>(R.id.tv_page_select_share)?.isSelected = false
                findViewById<TextView>(R.id.tv_page_select_store)?.isSelected = true
                findViewById<FrameLayout>(R.id.fl_share_fragment_container)?.visibility = View.GONE
                findViewById<FrameLayout>(R.id.fl_store_fragment_container)?.visibility = View.VISIBLE
            }
        })
    }
}
