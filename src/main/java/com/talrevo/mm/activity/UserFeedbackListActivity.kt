/*
 * Feedback menu screen with a back-navigable toolbar, holding two rows that open separate screens
 * for bug reports and feature suggestions.
 */
package com.talrevo.mm.activity

import android.content.Intent
import android.graphics.Color
import android.os.Bundle
import android.support.v7.widget.Toolbar
import android.widget.LinearLayout
import com.talrevo.mm.R

class UserFeedbackListActivity : UmengBaseActivity() {

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_user_feedback_list)
        val toolbar = findViewById<Toolbar>(R.id.toolbar)
        setSupportActionBar(toolbar)
        // setSupportActionBar has just installed the toolbar, so the support action bar is
        // non-null here.
        supportActionBar!!.title = getString(R.string.app_user_feedback)
        toolbar.setNavigationIcon(R.drawable.icon_voice_room_back)
        toolbar.setTitleTextColor(Color.parseColor("#FFFFFF"))
        supportActionBar!!.setHomeButtonEnabled(false)
        supportActionBar!!.setDisplayHomeAsUpEnabled(true)

        // The rows are looked up as nullable; if a row is missing from the layout, it simply gets
        // no click listener.
        val llAppBug: LinearLayout? = findViewById<LinearLayout>(R.id.ll_app_bug_feedback)
        llAppBug?.setOnClickListener {
            val intent = Intent(this@UserFeedbackListActivity, AppBugFeedbackActivity::class.java)
            startActivity(intent)
        }

        val llAppFuncSuggestion: LinearLayout? = findViewById<LinearLayout>(R.id.ll_app_func_suggestion_feedback)
        llAppFuncSuggestion?.setOnClickListener {
            val intent = Intent(this@UserFeedbackListActivity, AppFuncSuggestionActivity::class.java)
            startActivity(intent)
        }
    }

}
