/*
 * Shows a balance and a commission breakdown, and checks the user's account before a withdrawal.
 * Tapping withdraw opens one blocking progress dialog and starts three server checks in turn:
 * bound security phone, then real-name verification, then bound bank card. Each check starts the
 * next only on success. A failed request or an unmet condition dismisses the dialog, shows a toast
 * and usually opens the screen that resolves it. The loadingProgress field is the only state
 * shared along this chain; balance numbers arrive separately through updateValue and
 * updateSecValue.
 */
package com.talrevo.mm.fragment

import android.app.ProgressDialog
import android.os.Bundle
import android.util.Log
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.LinearLayout
import android.widget.TextView
import com.alibaba.fastjson.JSONObject
import com.talrevo.mm.R
import com.talrevo.mm.bean.FollowDataBean
import com.talrevo.mm.bean.RealAuth
import com.talrevo.mm.bean.UserBankInfo
import com.talrevo.mm.fragment.message.IBalanceView
import com.talrevo.mm.fragment.room.BaseFragment
import com.talrevo.mm.remote.RealAuthService
import com.talrevo.mm.remote.RestRequestCallback
import com.talrevo.mm.remote.RoomService
import com.talrevo.mm.remote.UserService
import com.talrevo.mm.util.ActivityUtil
import com.talrevo.mm.util.CommonToast
import java.io.IOException

class CharmValueFragment : BaseFragment(), IBalanceView {
    /**
     * This is a no-op; numbers reach this fragment only through updateValue and updateSecValue.
     */
    override fun update(dataBean: FollowDataBean?) = Unit

    override fun setRefreshing(refresh: Boolean) {

    }

    override fun showNoMoreView() {
    }

    override fun getTitle(): String {
        return "红钻"
    }

    /**
     * The single dialog shared by the withdraw chain: created in gotoWithDraw, dismissed by
     * whichever callback ends the chain, and dismissed and cleared in onDestroy.
     */
    private var loadingProgress: ProgressDialog? = null

    /**
     * This is an instance method, so a caller needs an existing CharmValueFragment; it returns a
     * fresh one with no arguments set.
     */
    fun newInstance() : CharmValueFragment {
        return CharmValueFragment()
    }

    /**
     * A null inflater throws here instead of producing a null view.
     */
    override fun onCreateView(inflater: LayoutInflater?, container: ViewGroup?): View {
        return inflater?.inflate(R.layout.charm_value_layout, container, false)
            ?: throw NullPointerException()
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        // The safe calls mean a layout without this button just gets no listener.
        view.findViewById<TextView>(R.id.tv_button_goto_withdraw)?.setOnClickListener(object : View.OnClickListener {
            override fun onClick(v: View?) {
                gotoWithDraw()
            }
        })
        view.findViewById<TextView>(R.id.tv_button_goto_excharge)?.setOnClickListener(object : View.OnClickListener {
            override fun onClick(v: View?) {
                gotoExchange()
            }

        })
    }

    private fun gotoExchange() {
        ActivityUtil.gotoExchangeActivity(this@CharmValueFragment.activity)
    }

    private fun gotoWithDraw() {
        // Dismissing any earlier dialog first keeps repeated taps from leaving an unreferenced
        // dialog on screen.
        this.loadingProgress?.dismiss()
        // The dialog is indeterminate with an empty title and stays up until a callback in the
        // chain dismisses it.
        this.loadingProgress = ProgressDialog.show(this.activity, "", "加载中...", true)
        hasBindPhone()
    }

    override fun updateValue(value: String) {
        // Once the view is gone, view is null and the value is dropped.
        view?.findViewById<TextView>(R.id.count_tv)?.text = value
    }

    override fun onDestroy() {
        this.loadingProgress?.dismiss()
        // After this, late callbacks that call loadingProgress?.dismiss() do nothing.
        this.loadingProgress = null
        super.onDestroy()
    }

    /**
     * Step one of the withdraw chain: only response code 200 counts as a bound phone; any other
     * code opens the security phone editor.
     */
    private fun hasBindPhone() {
        RoomService.request("user/getMySecMobile", object : RestRequestCallback {
            override fun onFailure(e: IOException) {
                Log.i("gotoWithDraw", e.toString())
                CommonToast.show("查询绑定手机信息失败")
                this@CharmValueFragment.loadingProgress?.dismiss()
            }

            override fun onSuccess(responseBody: JSONObject) {
                Log.i("gotoWithDraw", responseBody.toJSONString())
                // A null activity means the fragment is detached, so the callback returns without
                // UI work and leaves the dialog to onDestroy.
                if (this@CharmValueFragment.activity == null) return
                if (responseBody.getInteger("code")!! == 200) {
                    Log.i("gotoWithDraw", "has")
                    hasRealNameAuth()
                } else {
                    Log.i("gotoWithDraw", "no")
                    this@CharmValueFragment.loadingProgress?.dismiss()
                    CommonToast.show("提现需要绑定密保手机")
                    ActivityUtil.gotoEditSecNumberActivity(this@CharmValueFragment.activity, false, "")
                }
            }
        })
    }

    /**
     * Step two: reads the real-name record and advances to the bank check only when its status is
     * verified.
     */
    private fun hasRealNameAuth() {
        RealAuthService.getAuthInfo(object : RestRequestCallback {
            override fun onFailure(e: IOException?) {
                Log.e("gotoWithDraw", "queryCertificationState onFailure", e)
                CommonToast.show("查询实名认证信息失败")
                this@CharmValueFragment.loadingProgress?.dismiss()
            }

            override fun onSuccess(responseBody: JSONObject?) {
                Log.d("gotoWithDraw", "queryCertificationState onSuccess=" + responseBody?.toJSONString())
                if (this@CharmValueFragment.activity == null) return

                // A null body gives a null code; fastjson's getIntValue gives 0 for a missing key,
                // so that also takes the failure branch.
                val code = responseBody?.getIntValue("code")
                if (code == null || code != 200) {
                    CommonToast.show("查询实名认证信息失败")
                    this@CharmValueFragment.loadingProgress?.dismiss()
                    return
                }

                try {
                    // A missing data object or a missing realAuth both give null and are handled
                    // as not yet verified.
                    val realAuth = responseBody.getJSONObject("data")?.getObject("realAuth", RealAuth::class.java)
                    if (realAuth == null) {
                        this@CharmValueFragment.loadingProgress?.dismiss()
                        CommonToast.show("提现前需要实名认证")
                        ActivityUtil.gotoIDCertificationActivity(this@CharmValueFragment.activity)
                        return
                    }

                    // Only status 1 continues the chain; statuses 0, -1 and 2 each show their own
                    // toast and open the verification screen. Any other value matches no branch,
                    // so the dialog stays up.
                    when(realAuth.verifyStatus) {
                        0 -> {
                            this@CharmValueFragment.loadingProgress?.dismiss()
                            CommonToast.show("实名认证审核中")
                            ActivityUtil.gotoIDCertificationActivity(this@CharmValueFragment.activity)
                        }
                        1 -> { //已验证
                            hasBindBank()
                        }
                        -1 -> {
                            this@CharmValueFragment.loadingProgress?.dismiss()
                            CommonToast.show("提现前需要实名认证")
                            ActivityUtil.gotoIDCertificationActivity(this@CharmValueFragment.activity)
                        }
                        2 -> {
                            this@CharmValueFragment.loadingProgress?.dismiss()
                            CommonToast.show("实名认证失败，请重新提交审核")
                            ActivityUtil.gotoIDCertificationActivity(this@CharmValueFragment.activity)
                        }
                    }
                } catch (e: Exception) {
                    Log.e("gotoWithDraw", "queryCertificationState onFailure", e)
                    CommonToast.show("查询实名认证信息失败")
                    this@CharmValueFragment.loadingProgress?.dismiss()
                }
            }
        })
    }

    /**
     * Step three: response code 200 counts as a bound card and opens the withdraw screen; any
     * other code or a null body opens the bank binding screen.
     */
    private fun hasBindBank() {
        UserService.getMyBankInfo(object : RestRequestCallback {
            override fun onFailure(e: IOException?) {
                Log.e("gotoWithDraw", "getMyBankInfo error", e);
                CommonToast.show("查询绑定银行卡信息失败")
                this@CharmValueFragment.loadingProgress?.dismiss()
            }

            override fun onSuccess(responseBody: JSONObject?) {
                Log.d("gotoWithDraw", "getMyBankInfo onSuccess result = $responseBody")
                if (this@CharmValueFragment.activity == null) return
                if (responseBody?.getIntValue("code") == 200) {
                    val bankInfo = responseBody.getJSONObject("data").getObject("userBank", UserBankInfo::class.java)
                    this@CharmValueFragment.loadingProgress?.dismiss()
                    ActivityUtil.gotoWithDrawActivity(this@CharmValueFragment.activity)
                } else {
                    this@CharmValueFragment.loadingProgress?.dismiss()
                    CommonToast.show("请先绑定银行卡")
                    ActivityUtil.gotoBindBankInfoActivity(this@CharmValueFragment.activity)
                }
            }

        })
    }

    /**
     * The gift balance is always written. The invite and room rows are only ever made visible
     * here, and only when their balance is above 0. For example, roomCommissionBalance 12.5 and
     * roomGiftCommission 300.0 show "12.5" and a label ending in "300.0".
     */
    override fun updateSecValue(
        giftCommissionBalance: Double,
        inviteCommissionBalance: Double,
        roomCommissionBalance: Double,
        roomGiftCommission: Double
    ) {
        view?.findViewById<TextView>(R.id.tv_giftCommissionBalance)?.text = giftCommissionBalance.toString()
        if (inviteCommissionBalance > 0) {
            view!!.findViewById<LinearLayout>(R.id.ll_inviteCommissionBalance).visibility = View.VISIBLE
            view!!.findViewById<TextView>(R.id.tv_inviteCommissionBalance).text = inviteCommissionBalance.toString()
        }
        if (roomCommissionBalance > 0) {
            view!!.findViewById<LinearLayout>(R.id.ll_roomCommissionBalance).visibility = View.VISIBLE
            view!!.findViewById<TextView>(R.id.tv_roomCommissionBalance).text = roomCommissionBalance.toString()
            view!!.findViewById<TextView>(R.id.tv_roomGiftCommission).text = "本月房间流水: $roomGiftCommission"
        }
    }
}
