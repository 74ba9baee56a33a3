/*
 * Lets the user bind a bank card for withdrawals, with a check by a code sent to the phone number
 * fetched in onCreate. onCreate builds the listeners, then loads that number into userPhoneNum,
 * which updateSecMobile shows masked and doGetCodeForWithdraw uses to request a code. The province
 * and city pickers send their choices back through onActivityResult into curSelectedProvinceInfo
 * and curSelectedCityInfo. commitBankInfo checks every field in turn and then sends them in one
 * call. The code-button countdown runs on a shared Disposable that is replaced on each start and
 * disposed in onDestroy.
 */
package com.talrevo.mm.activity

import android.graphics.Color
import android.os.Bundle
import android.content.Intent
import android.text.Spannable
import android.text.SpannableStringBuilder
import android.text.TextUtils
import android.text.style.ForegroundColorSpan
import android.view.View
import android.widget.ImageView
import android.widget.TextView
import android.widget.Toast
import com.alibaba.fastjson.JSONObject
import com.talrevo.mm.R
import com.talrevo.mm.bean.CityInfo
import com.talrevo.mm.bean.ProvinceInfo
import com.talrevo.mm.remote.AuthService
import com.talrevo.mm.remote.RestRequestCallback
import com.talrevo.mm.remote.RoomService
import com.talrevo.mm.remote.UserService
import com.talrevo.mm.util.ActivityUtil
import com.talrevo.mm.util.CommonToast
import com.talrevo.mm.util.FP
import com.talrevo.mm.util.StringUtil
import com.talrevo.mm.widgt.CustomEditText
import com.orhanobut.logger.Logger
import io.reactivex.Observable
import io.reactivex.android.schedulers.AndroidSchedulers
import io.reactivex.disposables.Disposable
import java.io.IOException
import java.util.concurrent.TimeUnit

class BindBankInfoActivity : UmengBaseActivity() {

    /**
     * Stays empty until the getMySecMobile request succeeds, so checkMobile rejects a code request
     * made before then.
     */
    private var userPhoneNum: String = ""

    /**
     * Holds the running countdown subscription so a new countdown or onDestroy can stop it.
     */
    private var disposable: Disposable? = null

    companion object {
        const val TAG = "BindBankInfo"

        /**
         * Request codes for the picker screen; onActivityResult also needs result code 201 or 202
         * to match them.
         */
        const val CHOOSE_PROVINCE_CODE = 101
        const val CHOOSE_CITY_CODE = 102
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_bind_bank_info)

        initView()

        // This runs after initView, so the listeners already exist and the phone text is filled in
        // later, on success.
        RoomService.request("user/getMySecMobile", object : RestRequestCallback {
            override fun onFailure(e: IOException) {
                Logger.e(e, "getMySecMobile error")
                CommonToast.show("查询密保手机信息失败")
            }

            override fun onSuccess(responseBody: JSONObject?) {
                Logger.json(responseBody?.toJSONString())
                // The safe call makes a null body compare as not equal to 200, so it ends in the
                // "not bound" toast.
                if (responseBody?.getIntValue("code") == 200) {

                    var data = responseBody.getJSONObject("data")
                    userPhoneNum = data.getString("userMobile")
                    updateSecMobile()

                } else {
                    CommonToast.show("未绑定密保手机")
                }
            }
        })
    }

    override fun onDestroy() {
        super.onDestroy()
        clearCountDown()
    }

    private fun updateSecMobile() {

        // With an empty number the label keeps its layout text.
        if (!FP.empty(userPhoneNum)) {

            val len = userPhoneNum.length
            // The number is masked to its first three and last four digits, so 13812345678 becomes
            // 138******5678 after the label prefix.
            val securityPhoneStr = "密保手机：" + userPhoneNum.substring(0, 3) + "******" + userPhoneNum.substring(len - 4, len)
            val securityPhoneStrVi = userPhoneNum.substring(0, 3) + "******" + userPhoneNum.substring(len - 4, len)

            val spannableAllString = SpannableStringBuilder(securityPhoneStr)

            val whiteSpan = ForegroundColorSpan(Color.parseColor("#FFFFFF"))
            // The span starts where the masked number begins inside the full string, which is just
            // after the five-character label. Only the number turns white.
            spannableAllString.setSpan(whiteSpan, securityPhoneStr.indexOf(securityPhoneStrVi), securityPhoneStr.length, Spannable.SPAN_INCLUSIVE_EXCLUSIVE)

            findViewById<TextView>(R.id.tv_security_phone_num)?.text = spannableAllString
        }
    }

    /**
     * Filled only from picker results; commitBankInfo refuses to submit while either one is null.
     */
    private var curSelectedProvinceInfo: ProvinceInfo? = null
    private var curSelectedCityInfo: CityInfo? = null

    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)
        // A match needs both the request code and the picker's own result code, so a cancelled or
        // different result leaves the current choice as it is.
        if (requestCode == CHOOSE_PROVINCE_CODE && resultCode == 201) {
            val newProvinceInfo = data?.getSerializableExtra("province_info_key") as ProvinceInfo?
            if (newProvinceInfo?.pid != curSelectedProvinceInfo?.pid) {
                // 省份变化后清空已选城市
                curSelectedCityInfo = null
                findViewById<CustomEditText>(R.id.et_bank_open_city)?.setText("", TextView.BufferType.EDITABLE)
            }
            curSelectedProvinceInfo = newProvinceInfo
            // 继续设置值
            findViewById<CustomEditText>(R.id.et_bank_open_province)?.setText(curSelectedProvinceInfo?.shortName, TextView.BufferType.EDITABLE)
        } else if (requestCode == CHOOSE_CITY_CODE && resultCode == 202) {
            curSelectedCityInfo = data?.getSerializableExtra("city_info_key") as CityInfo?
            findViewById<CustomEditText>(R.id.et_bank_open_city)?.setText(curSelectedCityInfo?.city, TextView.BufferType.EDITABLE)
        }
    }

    private fun initView() {
        findViewById<ImageView>(R.id.iv_button_back)?.setOnClickListener {
            finish()
        }

        findViewById<TextView>(R.id.tv_agreement_selected)?.isSelected = false

        findViewById<TextView>(R.id.tv_agreement_selected)?.setOnClickListener {
            val isSelected: Boolean = findViewById<TextView>(R.id.tv_agreement_selected).isSelected
            findViewById<TextView>(R.id.tv_agreement_selected)?.isSelected = !isSelected
        }

        findViewById<TextView>(R.id.tv_agreement)?.setOnClickListener {
        }

        // Mode 1 picks a province. The current short name and pid, or 0 if none, are passed so the
        // picker can show the current choice.
        findViewById<View>(R.id.bank_open_province_area)?.setOnClickListener {
            // 选择省份
            ActivityUtil.gotoChooseProvinceCity(this, 1, curSelectedProvinceInfo?.shortName, curSelectedProvinceInfo?.pid
                    ?: 0, CHOOSE_PROVINCE_CODE)
        }

        // Mode 2 picks a city. It passes the selected province so the picker can scope the list,
        // or pid 0 when no province is chosen yet.
        findViewById<View>(R.id.bank_open_city_area)?.setOnClickListener {
            ActivityUtil.gotoChooseProvinceCity(this, 2, curSelectedProvinceInfo?.shortName, curSelectedProvinceInfo?.pid
                    ?: 0, CHOOSE_CITY_CODE)
        }

        findViewById<TextView>(R.id.tv_button_commit_bank_info)?.setOnClickListener {
            commitBankInfo()
        }

        findViewById<TextView>(R.id.tv_phone_verify_code_button)?.setOnClickListener {
            doGetCodeForWithdraw()
        }

    }

    private fun doGetCodeForWithdraw() {
        // checkMobile shows its own toast for an empty, non-11-character or non-digit number.
        if (!checkMobile(userPhoneNum)) {
            return
        }

        // The button is disabled before the request so repeat taps can't send more codes. Each
        // failure path enables it again.
        findViewById<TextView>(R.id.tv_phone_verify_code_button)?.setEnabled(false)
        Logger.i("doGetCodeForWithdraw phoneNum = $userPhoneNum")

        AuthService.sendNumberCode(userPhoneNum, object : RestRequestCallback {
            override fun onFailure(e: IOException) {
                Logger.e(e, "sendNumberCode error")
                CommonToast.show(getString(R.string.get_validcode_error))

                findViewById<TextView>(R.id.tv_phone_verify_code_button)?.setEnabled(true)
                findViewById<TextView>(R.id.tv_phone_verify_code_button)?.text = getString(R.string.get_code)
            }

            override fun onSuccess(response: JSONObject) {
                Logger.json(response.toJSONString())
                if (response.getIntValue("code") == 200) {

                    CommonToast.show("验证码发送成功")
                    // The button stays disabled here; the countdown enables it again when it ends.
                    startCountDown(findViewById<TextView>(R.id.tv_phone_verify_code_button))
                    return
                } else {
                    CommonToast.show(getString(R.string.get_validcode_error))
                    findViewById<TextView>(R.id.tv_phone_verify_code_button)?.setEnabled(true)
                    findViewById<TextView>(R.id.tv_phone_verify_code_button)?.text = getString(R.string.get_code)
                }
            }
        })
    }

    private fun clearCountDown() {
        // Disposing stops further ticks, so the delayed reset inside startCountDown never gets
        // scheduled after this.
        if (disposable != null && !disposable!!.isDisposed) {
            disposable!!.dispose()
        }
        findViewById<TextView>(R.id.tv_phone_verify_code_button).text = getString(R.string.get_code)
        findViewById<TextView>(R.id.tv_phone_verify_code_button).isEnabled = true
    }

    private fun startCountDown(tv: TextView?) {
        // Any earlier countdown is cancelled first, so two timers never write to the same button.
        if (disposable != null && !disposable!!.isDisposed) {
            disposable!!.dispose()
        }
        // interval emits 0, 1, 2, and so on, one second apart. take(61) keeps values 0 to 60 and
        // then completes. Ticks are moved to the main thread because they touch views.
        disposable = Observable.interval(1L, 1L, TimeUnit.SECONDS)
                .observeOn(AndroidSchedulers.mainThread())
                .take(61L)
                .subscribe { aLong ->
                    tv?.let {
                        // The label counts down from "等待(60)" one second after the start to
                        // "等待(0)" at value 60, about 61 seconds in.
                        tv.text = String.format("等待(%d)", 60L - aLong!!)
                        if (aLong!! == 60L) {
                            // On the last value the label is reset and the button enabled one
                            // second later, so "等待(0)" stays visible for that second.
                            tv.postDelayed({
                                tv.text = getString(R.string.get_code)
                                tv.setEnabled(true)
                            }, 1000)
                        }
                    }
                }
    }

    //手机号校验
    private fun checkMobile(account: String): Boolean {
        // Checks run in order and stop at the first failure, so only one toast is shown.
        return if (TextUtils.isEmpty(account)) {
            Toast.makeText(this, getString(R.string.no_mobile_error), Toast.LENGTH_SHORT).show()
            false
        } else if (account.length != 11) {
            Toast.makeText(this, getString(R.string.mobile_length_error), Toast.LENGTH_SHORT).show()
            false
        } else if (!StringUtil.isDigital(account)) {
            Toast.makeText(this, getString(R.string.mobile_char_error), Toast.LENGTH_SHORT).show()
            false
        } else {
            true
        }
    }

    private fun commitBankInfo() {

        val userName = findViewById<CustomEditText>(R.id.et_bank_userName)?.editableText.toString()
        if (FP.empty(userName)) {
            CommonToast.show("开户人姓名不能为空")
            return
        }

        val bankAccountStr = findViewById<CustomEditText>(R.id.et_bank_account)?.editableText.toString()
        if (FP.empty(bankAccountStr)) {
            CommonToast.show("银行卡号不能为空")
            return
        }

        val bankName = findViewById<CustomEditText>(R.id.et_bank_name)?.editableText.toString()
        if (FP.empty(bankName)) {
            CommonToast.show("开户银行不能为空")
            return
        }

        // Both picker results must exist; their shortName and city are sent below with !!, which
        // this check keeps from failing.
        if (curSelectedProvinceInfo == null || curSelectedCityInfo == null) {
            CommonToast.show("开户地省市不能为空")
            return
        }

        val bankBranchName = findViewById<CustomEditText>(R.id.et_bank_open_subbranch)?.editableText.toString()
        if (FP.empty(bankBranchName)) {
            CommonToast.show("支行名称不能为空")
            return
        }

        val msgAuthCodeStr = findViewById<CustomEditText>(R.id.et_phone_verify_code).editableText.toString()
        if (FP.empty(msgAuthCodeStr)) {
            CommonToast.show("请输入密保手机验证码")
            return
        }

        // The agreement toggle starts unselected in initView, so the user must tap it at least
        // once.
        val isAgreementSelected = findViewById<TextView>(R.id.tv_agreement_selected).isSelected
        if (!isAgreementSelected) {
            CommonToast.show("请勾选兼职劳务协议")
            return
        }

        // Arguments go in this order: card number, holder name, bank, branch, province, city,
        // code. They are not in the order the fields were checked.
        UserService.saveMyBankInfo(bankAccountStr, userName, bankName, bankBranchName, curSelectedProvinceInfo!!.shortName, curSelectedCityInfo!!.city, msgAuthCodeStr, object : RestRequestCallback {
            override fun onFailure(e: IOException?) {
                Logger.e(e, "saveMyBankInfo error")
                CommonToast.show("绑定银行卡失败")
            }

            override fun onSuccess(responseBody: JSONObject?) {
                Logger.json(responseBody?.toJSONString())
                // Only code 200 closes the screen. Any other response leaves the form filled in so
                // the user can try again.
                if (responseBody?.getIntValue("code") == 200) {
                    CommonToast.show("绑定银行卡成功")
                    // 直接关闭
                    finish()

                } else {
                    CommonToast.show("绑定银行卡失败")
                }
            }
        })
    }

}
