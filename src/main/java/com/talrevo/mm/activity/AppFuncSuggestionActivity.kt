/*
 * Sends a free-text feature suggestion. The toolbar is set up the same way as on the bug-report
 * screen, and the submit button checks the text, shows a loading state and sends one report
 * through AuthService.report. No images or contact details are collected, so the shared template
 * gets empty strings for those values. A 200 reply closes the screen, while any other reply or a
 * network failure hides the loading state and keeps the text for another try.
 */
package com.talrevo.mm.activity

import android.graphics.Color
import android.net.Uri
import android.os.Bundle
import android.util.Log
import android.view.View
import android.widget.TextView
import android.support.v7.widget.Toolbar
import com.alibaba.fastjson.JSONObject
import com.talrevo.mm.R
import com.talrevo.mm.remote.AuthService
import com.talrevo.mm.remote.RestRequestCallback
import com.talrevo.mm.util.CommonToast
import com.talrevo.mm.util.FP
import com.talrevo.mm.widgt.CustomEditText
import java.io.IOException

class AppFuncSuggestionActivity : UmengBaseActivity() {

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)

        setContentView(R.layout.activity_app_func_suggestion)

        val toolbar = findViewById<Toolbar>(R.id.toolbar)

        setSupportActionBar(toolbar)
        supportActionBar!!.title = getString(R.string.app_func_suggestion_feedback)

        toolbar.setNavigationIcon(R.drawable.icon_voice_room_back)
        toolbar.setTitleTextColor(Color.parseColor("#FFFFFF"))

        supportActionBar!!.setHomeButtonEnabled(false)
        supportActionBar!!.setDisplayHomeAsUpEnabled(true)

        val submitBtn = findViewById<TextView>(R.id.tv_button_submit)
        submitBtn?.setOnClickListener(object : View.OnClickListener {
            override fun onClick(v: View?) {
                submitSuggestion()
            }
        })
    }

    /**
     * The empty check runs before showLoadingProcess, so an early return leaves no loading state
     * behind.
     */
    private fun submitSuggestion() {
        val suggestion = findViewById<CustomEditText>(R.id.et_app_func_suggestion)?.editableText?.toString()
        if (FP.empty(suggestion)) {
            CommonToast.show("建议不能为空")
            return
        }
        showLoadingProcess()
        // Uses the same template as the bug report, but the second integer is 3 rather than 2;
        // images, phone, QQ and time are passed as empty strings.
        val param = String.format(
                ReportActivity.reportParam,
                Integer.valueOf(6), Integer.valueOf(3), Integer.valueOf(0),
                Uri.encode(suggestion), "", "", "", "")
        Log.i("submitSuggestion", "param = " + param)
        AuthService.report(param, object : RestRequestCallback {
            override fun onFailure(e: IOException) {
                hideLoadingProcess()
                Log.i("bgl", "exception:" + e.message)
                CommonToast.show("服务器异常，反馈建议失败")
            }

            // The loading state is hidden before the code is checked, so both outcomes clear it.
            override fun onSuccess(responseBody: JSONObject) {
                hideLoadingProcess()
                val response = responseBody
                Log.i("bgl", "response:" + response.toJSONString())
                if (response.getIntValue("code") == 200) {
                    CommonToast.show("感谢您的建议，我们会尽快处理")
                    finish()
                } else {
                    CommonToast.show(response.getString("desc"))
                }
            }
        })
    }
}
