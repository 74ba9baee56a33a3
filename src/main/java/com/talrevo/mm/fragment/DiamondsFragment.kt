/*
 * Runs a diamond recharge tab. It loads the product list from "recharge/products" into a
 * three-column grid. The user picks WeChat or Alipay and ticks the agreement icon. The charge
 * button then goes through a bound-phone check, gotoPay's agreement and product checks, and an
 * order request to the server before handing the order to the chosen payment SDK. The Alipay
 * result comes back through mHandler, and the WeChat result arrives as a WXPayResultEvent in
 * onWXPayResult. The fields select, selectWeChat, the adapter's selected product and the charge
 * button's enabled state are shared between the click handlers and the payment callbacks.
 */
package com.talrevo.mm.fragment

import android.annotation.SuppressLint
import android.app.ProgressDialog
import android.os.Bundle
import android.os.Handler
import android.os.Message
import android.support.v7.widget.GridLayoutManager
import android.support.v7.widget.RecyclerView
import android.text.TextUtils
import android.util.Log
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.TextView
import android.widget.Toast

import com.alibaba.fastjson.JSONObject
import com.alipay.sdk.app.PayTask
import com.talrevo.mm.R
import com.talrevo.mm.adapter.ProductAdapter
import com.talrevo.mm.app.AppURLProvider
import com.talrevo.mm.app.UserInfoManager
import com.talrevo.mm.bean.FollowDataBean
import com.talrevo.mm.bean.ProductDataBean
import com.talrevo.mm.bean.ProductItem
import com.talrevo.mm.fragment.message.IBalanceView
import com.talrevo.mm.fragment.room.BaseFragment
import com.talrevo.mm.remote.RestRequestCallback
import com.talrevo.mm.remote.RoomService
import com.talrevo.mm.util.ActivityUtil
import com.talrevo.mm.util.CommonToast
import com.talrevo.mm.widgt.CommonOkCancelDialog
import com.talrevo.mm.wxapi.WXPayResultEvent
import com.tencent.mm.opensdk.modelpay.PayReq
import com.tencent.mm.opensdk.openapi.IWXAPI
import com.tencent.mm.opensdk.openapi.WXAPIFactory

import java.io.IOException

import org.greenrobot.eventbus.Subscribe
import org.greenrobot.eventbus.ThreadMode

class DiamondsFragment : BaseFragment(), IBalanceView {

    /**
     * Created on the first update call and reused after that; gotoPay reads the chosen product
     * from it.
     */
    var adapter: ProductAdapter? = null
    /**
     * State of the agreement icon; it starts false, matching the unselected icon set in initView,
     * and gotoPay refuses to pay while it is false.
     */
    var select = false
    private var api : IWXAPI? = null
    /**
     * Chosen payment channel; it defaults to true, matching the WeChat check icon set in initView.
     */
    var selectWeChat = true

    /**
     * Created by the first wxPay call and reused after that; it is dismissed by onWXPayResult or
     * onDestroy.
     */
    private var progressDialog : ProgressDialog? = null

    /**
     * Returns a new instance with no arguments, so it needs an existing instance to call it on.
     */
    fun newInstance() : DiamondsFragment{
        return DiamondsFragment()
    }

    /**
     * Writes the balance text into count_tv; requireView throws if the view has not been created
     * yet.
     */
    override fun updateValue(value: String) {
        requireView().findViewById<TextView>(R.id.count_tv)?.text = value
    }

    override fun updateSecValue(
        giftCommissionBalance: Double,
        inviteCommissionBalance: Double,
        roomCommissionBalance: Double,
        roomGiftCommission: Double
    ) {
    }

    override fun onCreateView(inflater: LayoutInflater?, container: ViewGroup?): View {
        val view =  inflater?.inflate(R.layout.balance_layout, container, false)

        // The WeChat API is created and registered before the view is returned, so that wxPay can
        // dereference api with !!.
        api = WXAPIFactory.createWXAPI(context, "YOUR_WECHAT_APP_ID", true)
        api?.registerApp("YOUR_WECHAT_APP_ID")

        // Throws if the inflater is null.
        return view!!
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)

        initView()
        requestData()
    }

    private fun requestData(){
        // On failure the error is only logged, so the grid stays empty and no message is shown.
        RoomService.request("recharge/products", object : RestRequestCallback {
            override fun onFailure(e: IOException) {
                Log.i("DiamondsFragment", "$e")
            }

            override fun onSuccess(responseBody: JSONObject) {
                Log.i("DiamondsFragment", responseBody.toJSONString())
                // The !! throws if the response has no code field.
                val code = responseBody.getInteger("code")!!
                if (code== 200) {
                    val data = responseBody.getJSONObject("data")
                    // Maps "data" onto ProductDataBean; update then builds or refreshes the grid
                    // adapter.
                    val dataBean = data.toJavaObject(ProductDataBean::class.java)
                    update(dataBean)
                } else {
                    Log.i("DiamondsFragment", responseBody.getString("desc"))
                }
            }
        })
    }

    private fun initView(){
        requireView().findViewById<TextView>(R.id.tv_user_charge_license)?.setOnClickListener {
            ActivityUtil.gotoWebViewActivity(context, AppURLProvider.getChargeLicenseUrl())
        }
        // The initial icon matches select = false; each tap flips the flag and swaps the icon.
        requireView().findViewById<ImageView>(R.id.privacy_icon)?.setImageResource(R.mipmap.icon_radio_unselect)
        requireView().findViewById<ImageView>(R.id.privacy_icon)?.setOnClickListener {
            select = !select
            if (select) {
                requireView().findViewById<ImageView>(R.id.privacy_icon)?.setImageResource(R.mipmap.icon_radio_select)
            } else {
                requireView().findViewById<ImageView>(R.id.privacy_icon)?.setImageResource(R.mipmap.icon_radio_unselect)
            }
        }

        // The initial icons match selectWeChat = true, and each channel button shows its own check
        // icon and clears the other one.
        requireView().findViewById<ImageView>(R.id.zfb_select)?.setImageDrawable(null)
        requireView().findViewById<ImageView>(R.id.wechat_select)?.setImageResource(R.mipmap.select_icon)

        requireView().findViewById<LinearLayout>(R.id.wechat_btn)?.setOnClickListener {
            selectWeChat = true
            requireView().findViewById<ImageView>(R.id.zfb_select)?.setImageDrawable(null)
            requireView().findViewById<ImageView>(R.id.wechat_select)?.setImageResource(R.mipmap.select_icon)
        }
        requireView().findViewById<LinearLayout>(R.id.zfb_btn)?.setOnClickListener {
            selectWeChat = false
            requireView().findViewById<ImageView>(R.id.wechat_select)?.setImageDrawable(null)
            requireView().findViewById<ImageView>(R.id.zfb_select)?.setImageResource(R.mipmap.select_icon)
        }


        requireView().findViewById<LinearLayout>(R.id.charge_btn)?.setOnClickListener {
            // Without a bound security phone, no payment starts; the dialog's OK button only opens
            // the phone-binding screen, and Cancel does nothing.
            if (UserInfoManager.getInstance().isHasBindSecPhone) {
                gotoPay()
            } else {
                CommonOkCancelDialog.show(
                    activity!!, activity!!.supportFragmentManager, "提示", "充值需要绑定密保手机，是否去绑定？", "取消", "去绑定", object : CommonOkCancelDialog.OkCancelListener{
                        override fun onOk() {
                            ActivityUtil.gotoEditSecNumberActivity(context, false, "")
                        }

                        override fun onCancel() {

                        }
                    })
            }
        }

        // Products are laid out three per row.
        requireView().findViewById<RecyclerView>(R.id.recycler_view)?.layoutManager = GridLayoutManager(context, 3)
    }

    /**
     * The what code the Alipay thread puts on its result message so handleMessage can recognise
     * it.
     */
    private val SDK_PAY_FLAG = 1
    /**
     * Handler() binds to the looper of the thread that constructs the fragment; aliPay posts its
     * result here so that the toast and button updates run on that thread.
     */
    private val mHandler: Handler = @SuppressLint("HandlerLeak")
    object : Handler() {
        override fun handleMessage(msg: Message) {
            when (msg.what) {
                SDK_PAY_FLAG -> {
                    requireView().findViewById<LinearLayout>(R.id.charge_btn)?.isEnabled = true
                    // The button is re-enabled first; a resultStatus of "9000" counts as success,
                    // and any other status, a cancel included, shows the failure toast.
                    val payResult = PayResult(msg.obj as Map<String, String>)
                    Log.i("DiamondsFragment", "$payResult")
                    val resultStatus = payResult.getResultStatus()
                    if (TextUtils.equals(resultStatus, "9000")) {
                        Toast.makeText(context, "支付成功", Toast.LENGTH_SHORT)
                            .show()
                    } else {
                        Toast.makeText(context, "支付失败", Toast.LENGTH_SHORT)
                            .show()
                    }
                }
            }
        }
    }


    internal fun gotoPay(){
        // Both checks show a toast and return before the button is disabled, so it stays
        // clickable.
        if (!select) {
            Toast.makeText(context, "请先勾选同意协议内容", Toast.LENGTH_SHORT).show()
            return
        }

        // A null product means nothing is selected in the grid.
        val select = adapter?.getSelectedProduct()
        if (select == null) {
            Toast.makeText(context, "请选择商品", Toast.LENGTH_SHORT).show()
            return
        }
        // Disabled to block repeat orders; it is re-enabled by the order failure paths, by the
        // Alipay handler, or right after wxPay sends its request.
        requireView().findViewById<LinearLayout>(R.id.charge_btn)?.isEnabled = false
        factoryProductOrderAndPay(select)
    }

    private fun factoryProductOrderAndPay(product: ProductItem) {
        // isWxPay is captured here so that switching channel while the order request is in flight
        // cannot change which SDK gets the response.
        val payChannel = if (selectWeChat) "weixinpay" else "alipay"
        val isWxPay = selectWeChat

        // For example, with WeChat selected and product id 12, this gives
        // "recharge/genProductOrder?payChannel=weixinpay&productId=12&deviceType=android".
        val param = String.format("recharge/genProductOrder?payChannel=%s&productId=%d&deviceType=android", payChannel, product.id)
        Log.i("DiamondsFragment", "param = $param")
        RoomService.request(param, object : RestRequestCallback {
            override fun onFailure(e:IOException) {
                Log.i("param", "$e")
                Toast.makeText(context, "服务器繁忙，请稍候再试", Toast.LENGTH_SHORT).show()
                requireView().findViewById<LinearLayout>(R.id.charge_btn)?.isEnabled = true
            }

            override fun onSuccess(responseBody: JSONObject) {
                Log.i("param", responseBody.toJSONString())
                val code = responseBody.getInteger("code")!!

                Log.i("param", "json：" + responseBody.toJSONString())
                if (code == 200) {
                    // For WeChat the request fields sit directly in data.charge, while for Alipay
                    // the order string is nested at credential.alipay.orderInfo.
                    val dataObj = responseBody.getJSONObject("data")
                        .getJSONObject("charge")

                    if (isWxPay) {
                        wxPay(dataObj)
                    } else {
                        val orderInfo = dataObj.getJSONObject("credential")
                            .getJSONObject("alipay")
                            .getString("orderInfo")
                        aliPay(orderInfo)
                    }
                } else {
                    // The server's desc text is shown to the user, and the button is re-enabled so
                    // they can retry.
                    val msg = responseBody.getString("desc")
                    Toast.makeText(context, msg, Toast.LENGTH_SHORT).show()
                    requireView().findViewById<LinearLayout>(R.id.charge_btn)?.isEnabled = true
                }
            }
        })
    }

    private fun aliPay(orderInfo: String) {
        // payV2 is called with true as its second argument; its result map is posted to mHandler
        // under SDK_PAY_FLAG.
        val payRunnable = Runnable {
            val alipay =
                PayTask(activity)
            val result = alipay.payV2(orderInfo, true)
            val msg = Message()
            msg.what = SDK_PAY_FLAG
            msg.obj = result
            mHandler.sendMessage(msg)
        }

        // payV2 blocks, so it runs off the main thread
        val payThread = Thread(payRunnable)
        payThread.start()
    }

    fun wxPay(json: JSONObject) {
        // The dialog is created once and shown again on each later payment.
        if (progressDialog == null) {
            progressDialog = ProgressDialog.show(context, "",
                "支付中...", true)
        }
        progressDialog?.show()

        // Each request field is copied from the charge object under its server key, while extData
        // is a fixed string.
        val req = PayReq()
        req.appId = json.getString("appid")
        req.partnerId = json.getString("partnerid")
        req.prepayId = json.getString("prepayid")
        req.nonceStr = json.getString("noncestr")
        req.timeStamp = json.getString("timestamp")
        req.packageValue = json.getString("package")
        req.sign = json.getString("sign")
        req.signType = json.getString("signType")
        req.extData = "app data"

        // sendReq only hands the request to WeChat, and the outcome arrives later through
        // onWXPayResult, so the button is re-enabled without waiting for it.
        api!!.sendReq(req)

        requireView().findViewById<LinearLayout>(R.id.charge_btn)?.isEnabled = true
    }

    /**
     * Runs on the main thread; it dismisses the dialog shown by wxPay and maps errCode 0 to
     * success, -2 to cancelled and any other value to failure.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    fun onWXPayResult(result: WXPayResultEvent) {

        progressDialog?.dismiss()

        if (result.errCode == 0) {
            CommonToast.show("支付成功")
        } else if (result.errCode == -2) {
            CommonToast.show("支付已取消")
        } else {
            CommonToast.show("支付失败")
        }
    }

    override fun onDestroy() {
        super.onDestroy()
        // Drops any pending Alipay result so that handleMessage does not call requireView after
        // the fragment is gone, where it would throw.
        mHandler.removeCallbacksAndMessages(null)
        progressDialog?.dismiss()
    }

    /**
     * The first call builds the adapter with the list and attaches it to the grid; each call, the
     * first included, then sets the list and redraws.
     */
    fun update(dataBean: ProductDataBean) {
        if (adapter == null) {
            adapter = ProductAdapter(context, dataBean.list, requireView().findViewById<RecyclerView>(R.id.recycler_view))
            requireView().findViewById<RecyclerView>(R.id.recycler_view)?.adapter = adapter
        }
        adapter?.setData(dataBean.list)
        adapter?.notifyDataSetChanged()
    }

    /**
     * Tab title shown for this page.
     */
    override fun getTitle(): String {
        return "钻石"
    }

    /**
     * These interface callbacks are left empty, so list updates, the no-more state and refresh
     * changes have no effect here.
     */
    override fun update(dataBean: FollowDataBean?) {

    }

    override fun showNoMoreView() {

    }

    override fun setRefreshing(refresh: Boolean) {

    }
}
