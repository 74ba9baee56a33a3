/*
 * Shows a screen listing three agreement documents under a white-titled toolbar with a back icon;
 * tapping a row opens a web view of the matching URL from AppURLProvider. All wiring happens once
 * in onCreate, with no state kept between calls.
 */
package com.talrevo.mm.activity

import android.graphics.Color
import android.os.Bundle
import android.support.v7.widget.Toolbar
import android.widget.LinearLayout
import com.talrevo.mm.R
import com.talrevo.mm.app.AppURLProvider
import com.talrevo.mm.util.ActivityUtil

class AppUserProtocolListActivity : UmengBaseActivity() {

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_app_user_protocol)

        val toolbar = findViewById<Toolbar>(R.id.toolbar)
        setSupportActionBar(toolbar)
        // The non-null assertion holds only because setSupportActionBar ran on the line above;
        // moving this earlier would throw.
        supportActionBar!!.title = getString(R.string.app_user_protocol)
        toolbar.setNavigationIcon(R.drawable.icon_voice_room_back)
        toolbar.setTitleTextColor(Color.parseColor("#FFFFFF"))
        supportActionBar!!.setHomeButtonEnabled(false)
        supportActionBar!!.setDisplayHomeAsUpEnabled(true)

        // The safe call skips any row missing from the layout instead of crashing, so each row can
        // be removed independently.
        findViewById<LinearLayout>(R.id.ll_yhxy_area)?.setOnClickListener{
            ActivityUtil.gotoWebViewActivity(this, AppURLProvider.getUserLicenseUrl())
        }

        findViewById<LinearLayout>(R.id.ll_yszc_area)?.setOnClickListener{
            ActivityUtil.gotoWebViewActivity(this, AppURLProvider.getUserPrivacyLicenseUrl())
        }

        findViewById<LinearLayout>(R.id.ll_nrscfwxy_area)?.setOnClickListener{
            ActivityUtil.gotoWebViewActivity(this, AppURLProvider.getContentProviderLicenseUrl())
        }
    }
}
