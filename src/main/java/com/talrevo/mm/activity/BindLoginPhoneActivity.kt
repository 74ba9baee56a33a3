/*
 * Lets the user bind a phone number to their account. They first request a verification code,
 * which starts a 60-second countdown on the code button, then submit the number together with the
 * code. Both buttons are wired in initView. Each handler checks the number with checkMobile,
 * stores it in currentBindPhone and calls a remote service whose callback treats a response "code"
 * of 200 as success. A successful bind records the number and the bound state in UserInfoManager
 * and closes the screen. The countdown subscription is kept in disposable so that a new countdown
 * can cancel the running one.
 */
package com.talrevo.mm.activity

import android.graphics.Color
import android.os.Bundle
import android.view.View
import android.widget.EditText
import android.widget.LinearLayout
import android.widget.TextView
import android.widget.Toast

import com.alibaba.fastjson.JSONObject
import com.talrevo.mm.R
import com.talrevo.mm.app.UserInfoManager
import com.talrevo.mm.remote.AuthService
import com.talrevo.mm.remote.RestRequestCallback
import com.talrevo.mm.remote.UserService
import com.talrevo.mm.util.CommonToast
import com.talrevo.mm.util.StringUtil
import com.talrevo.mm.util.VersionUtil
import com.orhanobut.logger.Logger

import io.reactivex.Observable
import io.reactivex.android.schedulers.AndroidSchedulers
import io.reactivex.disposables.Disposable
import io.reactivex.functions.Consumer

import java.io.IOException
import java.util.concurrent.TimeUnit

import kotlinx.android.synthetic.main.activity_bind_login_phone.*

class BindLoginPhoneActivity : UmengBaseActivity() {
    // Number last accepted by checkMobile. bindLoginPhone overwrites it with the field's content
    // at submit time, so the number saved on success is the one sent with the bind request, not
    // necessarily the one the code was sent to.
    private var currentBindPhone: String = ""
    // Countdown subscription from startCountDown; null until the first code has been sent
    // successfully.
    private var disposable: Disposable? = null

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_bind_login_phone)
        setSupportActionBar(toolbar)
        toolbar.setNavigationIcon(R.drawable.icon_voice_room_back)
        toolbar.setTitleTextColor(Color.parseColor("#FFFFFF"))
        supportActionBar!!.setHomeButtonEnabled(false)
        supportActionBar!!.setDisplayHomeAsUpEnabled(true)
        toolbar.setNavigationOnClickListener(object : View.OnClickListener {
            override fun onClick(view: View?) {
                finish()
            }
        })
        supportActionBar?.setTitle("绑定手机")
        initView()
    }

    override fun onDestroy() {
        disposable?.dispose()
        super.onDestroy()
    }

    // Looks up the two buttons by id and attaches the code-request and bind handlers.
    private fun initView() {
        var code_btn = findViewById<TextView>(R.id.getcode_btn1)
        code_btn?.setOnClickListener {
            getLoginCode()
        }
        var bind_btn = findViewById<LinearLayout>(R.id.bind_btn)
        bind_btn?.setOnClickListener {
            bindLoginPhone()
        }
    }

    // Validates the number and a non-empty code before calling UserService. Any non-200 reply
    // shows the server's "desc" text and leaves the screen open for another try.
    private fun bindLoginPhone() {
        var phone_txt = findViewById<EditText>(R.id.phone_bind)
        val mobile = phone_txt?.text?.toString() ?: ""
        if (checkMobile(mobile)) {
            currentBindPhone = mobile
            var code_txt = findViewById<EditText>(R.id.code_bind)
            val code = code_txt?.text?.toString() ?: ""
            if (code.length == 0) {
                CommonToast.show("请输入验证码")
                return
            }
            // The app version from VersionUtil is sent with the number and code. The callback's
            // toasts and finish() run wherever RestRequestCallback delivers them.
            UserService.bindLoginPhone(currentBindPhone, code, VersionUtil.getVersion(this),
                object : RestRequestCallback {
                    override fun onFailure(e: IOException?) {
                        Logger.e("bindLoginPhone onFailure", e)
                        CommonToast.show("服务器异常，绑定手机失败")
                    }

                    override fun onSuccess(responseBody: JSONObject?) {
                        Logger.json(responseBody?.toJSONString())
                        // Only code 200 counts as bound; the local user state is updated before
                        // finish() so the next screen sees it.
                        if (responseBody != null && responseBody.getIntValue("code") == 200) {
                            CommonToast.show("绑定成功")
                            UserInfoManager.getInstance().setHasBindLoginPhone(true)
                            UserInfoManager.getInstance().setLoginPhone(currentBindPhone)
                            finish()
                        } else {
                            CommonToast.show(if (responseBody != null) responseBody.getString("desc") else null)
                        }
                    }
                })
        }
    }

    // Requests a login code for the entered number. The button stays disabled until the countdown
    // ends or the request fails.
    private fun getLoginCode() {
        var phone_txt = findViewById<EditText>(R.id.phone_bind)
        val mobile = phone_txt?.text?.toString() ?: ""
        if (checkMobile(mobile)) {
            var code_btn = findViewById<TextView>(R.id.getcode_btn1)
            // Disabled before the request so repeated taps cannot send several codes while the
            // first is pending.
            code_btn?.setEnabled(false)
            currentBindPhone = mobile
            AuthService.sendLoginCode(mobile, object : RestRequestCallback {
                override fun onFailure(e: IOException?) {
                    var code_btn = findViewById<TextView>(R.id.getcode_btn1)
                    code_btn?.setEnabled(true)
                    CommonToast.show("获取验证码失败")
                }

                override fun onSuccess(responseBody: JSONObject?) {
                    Logger.json(responseBody?.toJSONString())
                    if (responseBody != null && responseBody.getIntValue("code") == 200) {
                        // A successful send hands re-enabling of the button over to the countdown.
                        startCountDown(findViewById<TextView>(R.id.getcode_btn1))
                    } else {
                        // On a rejected request the button is re-enabled at once so the user can
                        // retry.
                        var code_btn = findViewById<TextView>(R.id.getcode_btn1)
                        code_btn?.setEnabled(true)
                        CommonToast.show(if (responseBody != null) responseBody.getString("desc") else null)
                    }
                }
            })
        }
    }

    // Shows a countdown on tv and re-enables it at the end. tv may be null, in which case ticks do
    // nothing.
    private fun startCountDown(tv: TextView?) {
        // Cancels any earlier countdown so two timers never write to the same button.
        disposable?.let {
            if (!it.isDisposed()) {
                disposable!!.dispose()
            }
        }
        // The first tick arrives after one second with value 0, and take(61) keeps values 0 to 60.
        // The button is therefore restored about 62 seconds after the code is sent.
        disposable = Observable.interval(1, 1, TimeUnit.SECONDS)
            .observeOn(AndroidSchedulers.mainThread())
            .take(61)
            .subscribe(object : Consumer<Long> {
                override fun accept(aLong: Long?) {
                    tv?.run {
                        // Shows the remaining seconds: tick 0 displays 60, tick 59 displays 1 and
                        // tick 60 displays 0.
                        text = String.format("等待(%d)", 60 - aLong!!)
                        // Restore the button one second after the countdown reaches zero
                        if (aLong == 60L) {
                            postDelayed(object : Runnable {
                                override fun run() {
                                    text = getString(R.string.get_code)
                                    isEnabled = true
                                }
                            }, 1000)
                        }
                    }
                }
            })
    }

    // Returns true only for an 11-character string that StringUtil.isDigital accepts. Each failing
    // case shows its own toast from string resources, checked in order: empty, wrong length,
    // non-digit.
    private fun checkMobile(account: String): Boolean {
        var correct = false
        if (account.length == 0) {
            Toast.makeText(this, getString(R.string.no_mobile_error), Toast.LENGTH_SHORT)
                .show()
        } else if (account.length != 11) {
            Toast.makeText(
                this,
                getString(R.string.mobile_length_error),
                Toast.LENGTH_SHORT
            ).show()
        } else if (!StringUtil.isDigital(account)) {
            Toast.makeText(this, getString(R.string.mobile_char_error), Toast.LENGTH_SHORT)
                .show()
        } else {
            correct = true
        }
        return correct
    }
}
