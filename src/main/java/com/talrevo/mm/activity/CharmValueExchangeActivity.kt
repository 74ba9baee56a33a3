/*
 * Shows a three-column grid of exchange products and lets the user trade their balance for the
 * selected one, confirmed by an SMS code. onCreate builds the views first, then initData loads the
 * product list and the security phone number in parallel requests. The on-screen balance changes
 * only when a BalanceChangeEvent arrives. The commit button runs a fixed chain:
 * requestCharmExchange sends a code to the stored phone, the dialog collects it, and
 * commitCharmExchange submits it with the selected product's id.
 */
package com.talrevo.mm.activity

import android.os.Bundle
import android.support.v7.widget.GridLayoutManager
import android.support.v7.widget.RecyclerView
import android.util.Log
import android.view.View
import android.widget.ImageView
import android.widget.TextView

import com.alibaba.fastjson.JSONObject
import com.talrevo.mm.R
import com.talrevo.mm.adapter.CharmExchangeProductAdapter
import com.talrevo.mm.app.UserInfoManager
import com.talrevo.mm.bean.ProductDataBean
import com.talrevo.mm.bean.ProductItem
import com.talrevo.mm.component.CommonSmsCodeInputDialog
import com.talrevo.mm.event.Event
import com.talrevo.mm.remote.AuthService
import com.talrevo.mm.remote.BalanceService
import com.talrevo.mm.remote.RestRequestCallback
import com.talrevo.mm.remote.RoomService
import com.talrevo.mm.util.CommonToast
import com.talrevo.mm.util.FP
import com.orhanobut.logger.Logger
import com.zhy.adapter.recyclerview.MultiItemTypeAdapter

import java.io.IOException
import java.math.BigDecimal

import org.greenrobot.eventbus.Subscribe
import org.greenrobot.eventbus.ThreadMode

/**
 * 魅力值兑换
 */
class CharmValueExchangeActivity : UmengBaseActivity() {
    /**
     * Assigned in initView, which onCreate runs before initData, so the request callbacks always
     * find it set.
     */
    private lateinit var productAdapter: CharmExchangeProductAdapter
    /**
     * Stays null until the first product list arrives or the user taps an item;
     * commitCharmExchange submits its id.
     */
    private var currentSelectedItem: ProductItem? = null
    /**
     * Stays empty until getMySecMobile succeeds, and requestCharmExchange refuses to send a code
     * while it is empty.
     */
    private var userPhoneNum = ""
    private var userCommissionBalance = BigDecimal(0.0)
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_charm_value_exchange)
        initView()
        initData()
    }

    private fun updateCommissionBalance() {
        val tv= findViewById<TextView>(R.id.tv_current_available_value)
        // The balance is truncated to an integer before scaling, so a balance of 12.7 becomes 12
        // and is shown as "120".
        tv?.text=(userCommissionBalance.toInt()*10).toString()
    }

    /**
     * Runs on the main thread because it writes to a TextView.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    fun onUserBalanceEvent(event: Event.BalanceChangeEvent) {
        userCommissionBalance=event.commissionBalance
        updateCommissionBalance()
    }

    private fun initData() {
        // The balance refresh is separate from the product request, and its result reaches this
        // screen only through onUserBalanceEvent.
        UserInfoManager.getInstance().initUserBalance()
        RoomService.request("recharge/products", object : RestRequestCallback {
            override fun onSuccess(responseBody: JSONObject) {
                Log.i("DiamondsFragment", responseBody.toJSONString())
                // Any code other than 200 only logs the server's desc, and the grid stays empty.
                when (responseBody.getInteger("code")!!.toInt()) {
                    200 -> {
                        val data = responseBody.getJSONObject("data")
                        // Maps the "data" object onto ProductDataBean so updateProductList
                        // receives typed items.
                        val productData = data.toJavaObject(ProductDataBean::class.java)
                        updateProductList(productData)
                    }
                    else -> {
                        Log.i("DiamondsFragment", responseBody.getString("desc"))
                    }
                }
            }

            override fun onFailure(e: IOException) {
                Log.i("DiamondsFragment", e.toString())
            }
        })

        // 获取密保手机号
        RoomService.request("user/getMySecMobile", object : RestRequestCallback {
            override fun onSuccess(responseBody: JSONObject?) {
                Logger.json(responseBody?.toJSONString())
                // A null body is handled the same way as a non-200 code: the number stays empty.
                if (responseBody != null && responseBody.getIntValue("code") == 200) {
                    userPhoneNum = responseBody.getJSONObject("data").getString("userMobile")
                } else {
                    CommonToast.show("未绑定密保手机")
                }
            }

            override fun onFailure(e: IOException) {
                Logger.e(e, "getMySecMobile error")
                CommonToast.show("查询密保手机信息失败")
            }
        })
    }

    private fun updateProductList(data: ProductDataBean) {
        // The first item becomes the default only when nothing is selected, so a reload keeps the
        // user's earlier choice.
        if (currentSelectedItem == null && data.list.isNotEmpty()) {
            currentSelectedItem = data.list[0]
            productAdapter.setSelectItem(currentSelectedItem)
        }
        productAdapter.updateData(data.list)
    }

    private val onProductItemClick: MultiItemTypeAdapter.OnItemClickListener = object : MultiItemTypeAdapter.OnItemClickListener {
        override fun onItemClick(view: View?, holder: RecyclerView.ViewHolder?, position: Int) {
            // The position indexes the adapter's current data list, which updateProductList
            // replaces.
            currentSelectedItem = productAdapter.getDatas()[position]
            productAdapter.setSelectItem(currentSelectedItem)
        }

        override fun onItemLongClick(view: View?, holder: RecyclerView.ViewHolder?, position: Int): Boolean {
            // Returning false leaves the long press unconsumed.
            return false
        }
    }

    private fun initView() {
        val ivButtonBack=findViewById<ImageView>(R.id.iv_button_back)
        ivButtonBack?.setOnClickListener {
            finish()
        }

        val tvCharmValueExchangeCommit=findViewById<TextView>(R.id.tv_charm_value_exchange_commit)
        tvCharmValueExchangeCommit?.setOnClickListener {
            requestCharmExchange()
        }

        // The adapter starts with an empty list, and updateProductList fills it once the products
        // response arrives.
        productAdapter = CharmExchangeProductAdapter(this@CharmValueExchangeActivity, emptyList())
        productAdapter.setOnItemClickListener(onProductItemClick)

        val rvProductList=findViewById<RecyclerView>(R.id.charm_value_exchange_product_list)
        rvProductList?.run {
            adapter = productAdapter
        }

        rvProductList?.run {
            // Three columns per row.
            layoutManager = GridLayoutManager(this@CharmValueExchangeActivity, 3)
        }
    }

    /**
     * 请求魅力值兑换
     */
    private fun requestCharmExchange() {
        // Stops before any network call when no security phone was loaded.
        if (FP.empty(userPhoneNum)) {
            CommonToast.show("密保手机为空，无法兑换")
            return
        }

        AuthService.sendNumberCode(userPhoneNum, object : RestRequestCallback {
            override fun onSuccess(response: JSONObject) {
                Logger.json(response.toJSONString())
                // The code input dialog opens only when the send request returns code 200.
                if (response.getIntValue("code") == 200) {
                    CommonToast.show("验证码发送成功")
                    // Uses the masked number so the full phone number is never displayed.
                    val title = "兑换验证码已发送到" + processPhoneNum() + "\n请输入"
                    CommonSmsCodeInputDialog.show(this@CharmValueExchangeActivity, supportFragmentManager, title, object : CommonSmsCodeInputDialog.OnSmsCodeCompleteListener {
                        override fun onCodeComplete(code: String) {
                            commitCharmExchange(code)
                        }
                    })
                } else {
                    CommonToast.show(getString(R.string.get_validcode_error))
                }
            }

            override fun onFailure(e: IOException) {
                Logger.e(e, "sendNumberCode error")
                CommonToast.show(getString(R.string.get_validcode_error))
            }
        })
    }

    /**
     * Keeps the first three and last four digits. For example, "12345678901" has length 11, so
     * substring(0,3) gives "123" and substring(7,11) gives "8901", producing "123******8901".
     */
    private fun processPhoneNum(): String {
        val length = userPhoneNum.length
        val sb = StringBuilder()
        sb.append(userPhoneNum.substring(0, 3))
        sb.append("******")
        sb.append(userPhoneNum.substring(length - 4, length))
        return sb.toString()
    }

    /**
     * 提交申请兑换
     */
    private fun commitCharmExchange(code: String) {
        // Submits the product id selected at the moment the code is completed, together with the
        // code the user entered.
        val selectedItem = currentSelectedItem
        if (selectedItem == null) {
            CommonToast.show("请选择兑换商品")
            return
        }
        BalanceService.exchangeToDiamond(selectedItem.id, code, object : RestRequestCallback {
            override fun onSuccess(response: JSONObject?) {
                Logger.json(response?.toJSONString())
                if (response != null && response.getIntValue("code") == 200) {
                    CommonToast.show("兑换成功")
                    // Re-fetches the balance so a later BalanceChangeEvent can refresh the
                    // displayed value.
                    UserInfoManager.getInstance().initUserBalance()
                } else {
                    // On failure, shows the server's desc as the message.
                    CommonToast.show(response?.getString("desc"))
                }
            }

            // A network failure is only logged, and the user sees no toast.
            override fun onFailure(e: IOException?) {
                Logger.e(e, "exchangeToDiamond error")
            }
        })
    }
}
