/*
 * Runs the screen for withdrawing the user's commission balance to a bound bank card. onCreate
 * attaches the click handlers, then initData starts three separate loads. The bank card and the
 * security phone come back through callbacks that fill bankInfo and userPhoneNum. The balance
 * arrives through the BalanceChangeEvent subscriber, which fills userCommissionBalance.
 * commitWithDrawRequest checks all three before sending the amount and SMS code, then calls reset,
 * which clears the inputs, stops the code countdown and asks for the balance again.
 */
package com.talrevo.mm.activity

import android.annotation.SuppressLint
import android.graphics.Color
import android.os.Bundle
import android.text.Spannable
import android.text.SpannableStringBuilder
import android.text.TextUtils
import android.text.style.ForegroundColorSpan
import android.view.View
import android.widget.TextView
import android.widget.TextView.BufferType
import android.widget.Toast

import com.alibaba.fastjson.JSONObject
import com.talrevo.mm.R
import com.talrevo.mm.app.UserInfoManager
import com.talrevo.mm.bean.UserBankInfo
import com.talrevo.mm.event.Event
import com.talrevo.mm.remote.AuthService
import com.talrevo.mm.remote.BalanceService
import com.talrevo.mm.remote.RestRequestCallback
import com.talrevo.mm.remote.RoomService
import com.talrevo.mm.remote.UserService
import com.talrevo.mm.util.ActivityUtil
import com.talrevo.mm.util.CommonToast
import com.talrevo.mm.util.FP
import com.talrevo.mm.util.StringUtil
import com.orhanobut.logger.Logger

import io.reactivex.Observable
import io.reactivex.android.schedulers.AndroidSchedulers
import io.reactivex.disposables.Disposable

import java.io.IOException
import java.math.BigDecimal
import java.util.concurrent.TimeUnit

import kotlinx.android.synthetic.main.activity_with_draw.*

import org.greenrobot.eventbus.Subscribe
import org.greenrobot.eventbus.ThreadMode

class WithDrawActivity : UmengBaseActivity() {

    /**
     * Holds the one running countdown subscription; startCountDown and clearCountDown dispose it
     * before starting another or restoring the button.
     */
    private var disposable: Disposable? = null

    private var userPhoneNum = ""
    /**
     * Stays zero until the first balance event arrives, so until then every positive amount fails
     * the maximum check in commitWithDrawRequest.
     */
    private var userCommissionBalance = BigDecimal(0.0)
    /**
     * Set only by updateBankInfo after getMyBankInfo succeeds; while it is null,
     * commitWithDrawRequest refuses to submit.
     */
    private var bankInfo: UserBankInfo? = null

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_with_draw)
        initView()
        initData()
    }

    override fun onDestroy() {
        disposable?.dispose()
        super.onDestroy()
    }

    /**
     * Runs after every withdraw response, success or failure, so the user must request a new code
     * and the shown balance is fetched again.
     */
    private fun reset() {
        et_phone_verify_code?.setText("", BufferType.EDITABLE)
        et_withdraw_value?.setText("", BufferType.EDITABLE)
        clearCountDown()
        UserInfoManager.getInstance().initUserBalance()
    }

    /**
     * Checks run in a fixed order: bank card, phone, code, amount present, amount positive, amount
     * within balance; the first failing check shows its toast and stops.
     */
    private fun commitWithDrawRequest() {
        if (bankInfo == null){
            CommonToast.show("无绑定银卡信息")
            return
        }
        if (FP.empty(userPhoneNum)) {
            CommonToast.show("未绑定密保手机")
            return
        }
        val verifyCode = et_phone_verify_code?.editableText.toString()
        if (FP.empty(verifyCode)) {
            CommonToast.show("请输入验证码")
            return
        }
        val withDrawValue = et_withdraw_value?.editableText.toString()
        if (FP.empty(withDrawValue)) {
            CommonToast.show("请输入提现金额")
            return
        }
        // Parses the text as typed, so "0.5" passes the next two checks while "0" or "0.00" is
        // rejected as not positive.
        val withDrawValueBigDecimal = try {
            BigDecimal(withDrawValue)
        } catch (e: NumberFormatException) {
            CommonToast.show("请输入有效金额")
            return
        }
        if (withDrawValueBigDecimal.toDouble() <= 0) {
            CommonToast.show("请输入有效金额")
            return
        }
        // Comparison is done in doubles and equality is allowed: with balance 100.00, entering 100
        // passes and 100.5 is rejected.
        if (withDrawValueBigDecimal.toDouble() > userCommissionBalance.toDouble()) {
            CommonToast.show("超过最大提现金额")
            return
        }
        Logger.i("withDraw value=$withDrawValue")
        // The raw input string, not the BigDecimal, is what gets sent with the code.
        BalanceService.withDraw(withDrawValue, verifyCode, object : RestRequestCallback {
            override fun onFailure(e: IOException?) {
                Logger.e(e, "withDraw error")
                CommonToast.show("服务器异常，提现失败")
                reset()
            }

            override fun onSuccess(responseBody: JSONObject?) {
                Logger.json(responseBody?.toJSONString())
                // Only a body with code 200 counts as success; any other body shows its "desc"
                // text instead.
                if (responseBody != null && responseBody.getIntValue("code") == 200) {
                    CommonToast.show("提现成功")
                    reset()
                } else {
                    CommonToast.show(responseBody?.getString("desc"))
                    reset()
                }
            }
        })
    }

    private fun withDrawAll() {
        // toInt drops the fraction, so a balance of 123.75 fills the field with "123".
        et_withdraw_value?.setText(userCommissionBalance.toInt().toString(), BufferType.EDITABLE)
    }

    /**
     * 开始计算倒数倒数
     */
    private fun startCountDown(tv: TextView?) {
        // Stops any countdown still running so two timers never write to the same button.
        if (disposable != null && !disposable!!.isDisposed) {
            disposable!!.dispose()
        }
        // Emits 0 through 60 one second apart, starting after one second, so the label reads
        // 等待(60) down to 等待(0); one second after the last tick the text is restored and the button
        // enabled again.
        disposable = Observable.interval(1, 1, TimeUnit.SECONDS)
            .observeOn(AndroidSchedulers.mainThread())
            .take(61)
            .subscribe { aLong ->
                tv?.let {
                    it.text = String.format("等待(%d)", (60 - aLong))
                    if (aLong == 60L) {
                        it.postDelayed(object : Runnable {
                            override fun run() {
                                it.text = getString(R.string.get_code)
                                it.isEnabled = true
                            }
                        }, 1000)

                    }
                }
            }
    }

    /**
     * 清除倒数计时
     */
    private fun clearCountDown() {
        // Ends the countdown early and re-enables the button right away, which lets a new code be
        // requested after reset.
        if (disposable != null && !disposable!!.isDisposed) {
            disposable!!.dispose()
        }
        tv_phone_verify_code_button.text = getString(R.string.get_code)
        tv_phone_verify_code_button.isEnabled = true
    }

    private fun doGetCodeForWithdraw() {
        // The number comes from getMySecMobile; if it is still empty, checkMobile shows the
        // missing-phone toast.
        if (!checkMobile(userPhoneNum)) {
            return
        }
        // Disabled while the request is in flight. It is re-enabled on failure or on a non-200
        // response; after success it comes back only when the countdown ends.
        tv_phone_verify_code_button?.isEnabled = false
        Logger.i("doGetCodeForWithdraw phoneNum = $userPhoneNum")
        AuthService.sendNumberCode(userPhoneNum, object : RestRequestCallback {
            override fun onFailure(e: IOException) {
                Logger.e(e, "sendNumberCode error")
                CommonToast.show(getString(R.string.get_validcode_error))
                tv_phone_verify_code_button?.isEnabled = true
                tv_phone_verify_code_button?.text = getString(R.string.get_code)
            }

            override fun onSuccess(response: JSONObject) {
                Logger.json(response.toJSONString())
                val code = response.getIntValue("code")
                if (code == 200) {
                    CommonToast.show("验证码发送成功")
                    startCountDown(tv_phone_verify_code_button)
                } else {
                    CommonToast.show(getString(R.string.get_validcode_error))
                    tv_phone_verify_code_button?.isEnabled = true
                    tv_phone_verify_code_button?.text = getString(R.string.get_code)
                }
            }
        })
    }

    /**
     * Accepts only a non-empty, 11-character, all-digit string; each failing rule shows its own
     * toast and returns false.
     */
    private fun checkMobile(account: String): Boolean {
        if (TextUtils.isEmpty(account)) {
            Toast.makeText(this, getString(R.string.no_mobile_error), Toast.LENGTH_SHORT).show()
            return false
        }
        if (account.length != 11) {
            Toast.makeText(this, getString(R.string.mobile_length_error), Toast.LENGTH_SHORT).show()
            return false
        }
        if (!StringUtil.isDigital(account)) {
            Toast.makeText(this, getString(R.string.mobile_char_error), Toast.LENGTH_SHORT).show()
            return false
        }
        return true
    }

    /**
     * Delivered on the main thread, so the balance field and the label are only touched there.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    fun onUserBanlance(event: Event.BalanceChangeEvent) {
        userCommissionBalance = event.commissionBalance
        updateWithdrawValue()
    }

    private fun updateWithdrawValue() {
        // Falls back to zero so the label never prints a missing value.
        if (userCommissionBalance == null) {
            userCommissionBalance = BigDecimal(0.0)
        }
        val preTips = "可提现金额："
        val moneyShow = "RMB"
        // toPlainString keeps the amount out of exponent form, e.g. 1E+3 is shown as 1000.
        val stringBuilder = SpannableStringBuilder(preTips + userCommissionBalance.toPlainString() + moneyShow)
        tv_remain_money_value?.text = stringBuilder
    }

    private fun updateSecMobile() {
        if (FP.empty(userPhoneNum)) {
            return
        }
        val len = userPhoneNum.length
        // Keeps the first three and last four digits: 13812345678 becomes 138******5678.
        val smartPhoneNum = userPhoneNum.substring(0, 3) + "******" + userPhoneNum.substring(len - 4, len)
        val targetStr = "密保手机：$smartPhoneNum"
        val stringBuilder = SpannableStringBuilder(targetStr)
        // Colors only the masked number, from where it starts in the label to the end of the text.
        stringBuilder.setSpan(
                ForegroundColorSpan(Color.parseColor("#FFFFFF")),
                targetStr.indexOf(smartPhoneNum),
                targetStr.length,
                Spannable.SPAN_INCLUSIVE_EXCLUSIVE
        )
        tv_security_phone_num?.text = stringBuilder
    }

    @SuppressLint("SetTextI18n")
    private fun updateBankInfo(bank: UserBankInfo) {
        bankInfo = bank
        tv_bank_name?.text = bank.bankName

        val len = bank.account.length
        // Shows only the last three characters of the account: an account ending in ...890123 is
        // displayed as **** **** **** 123.
        val bankCode = bank.account.substring(len - 3, len)
        tv_bank_account_num?.text = "**** **** **** $bankCode"
        tv_bank_account_owner_real_name?.text = "持卡人：${bank.userName}"
    }

    /**
     * The three requests run independently and may answer in any order; each callback updates only
     * its own field and views.
     */
    private fun initData() {
        //获取银行卡信息
        UserService.getMyBankInfo(object : RestRequestCallback {
            override fun onFailure(e: IOException?) {
                Logger.e(e, "getMyBankInfo error")
                CommonToast.show("查询绑定银行卡信息失败")
            }

            override fun onSuccess(responseBody: JSONObject?) {
                Logger.json(responseBody?.toJSONString())
                if (responseBody != null && responseBody.getIntValue("code") == 200) {
                    var innerJson = responseBody.getJSONObject("data")
                    // Maps the "userBank" object inside "data" onto UserBankInfo with fastjson,
                    // and updateBankInfo stores it as the gate for withdrawing.
                    val userBankInfo = innerJson.getObject("userBank", UserBankInfo::class.java)
                    updateBankInfo(userBankInfo)
                } else {
                    CommonToast.show("查询绑定银行卡信息失败")
                }
            }
        })

        //获取用户密保手机
        RoomService.request("user/getMySecMobile", object : RestRequestCallback {
            override fun onFailure(e: IOException) {
                Logger.e(e, "getMySecMobile error")
                CommonToast.show("查询密保手机信息失败")
            }

            override fun onSuccess(responseBody: JSONObject?) {
                Logger.json(responseBody?.toJSONString())
                if (responseBody != null && responseBody.getIntValue("code") == 200) {
                    val innerObj = responseBody.getJSONObject("data")
                    // Stored before the label is drawn because doGetCodeForWithdraw and
                    // commitWithDrawRequest read this field later.
                    userPhoneNum = innerObj.getString("userMobile")
                    updateSecMobile()
                } else {
                    CommonToast.show("未绑定密保手机")
                }
            }
        })

        //查询可提现
        UserInfoManager.getInstance().initUserBalance()
    }

    /**
     * Only wires listeners; all network work starts from these clicks or from initData.
     */
    private fun initView() {
        iv_button_back?.setOnClickListener(object : View.OnClickListener {
            override fun onClick(v: View) {
                finish()
            }
        })

        tv_button_withdraw_history?.setOnClickListener(object : View.OnClickListener {
            override fun onClick(v: View) {
                ActivityUtil.gotoWithDrawHistoryActivity(this@WithDrawActivity)
            }
        })

        tv_phone_verify_code_button?.setOnClickListener(object : View.OnClickListener {
            override fun onClick(v: View) {
                doGetCodeForWithdraw()
            }
        })

        tv_edit_bank_info_button?.setOnClickListener(object :View.OnClickListener{
            override fun onClick(v: View) {
                ActivityUtil.gotoBindBankInfoActivity(this@WithDrawActivity)
            }
        })

        // Fills the amount field from the last received balance; nothing is sent until the commit
        // button is pressed.
        tv_button_withdraw_all?.setOnClickListener(object : View.OnClickListener {
            override fun onClick(v: View) {
                withDrawAll()
            }
        })

        // 提交提现申请
        tv_button_commit_withdraw_request?.setOnClickListener(object:View.OnClickListener{
            override fun onClick(v: View) {
                commitWithDrawRequest()
            }
        })
    }
}
