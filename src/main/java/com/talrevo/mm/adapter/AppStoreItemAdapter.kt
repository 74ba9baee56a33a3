/*
 * Binds store products into a single-layout RecyclerView list and lets the user exchange one from
 * its row. Each bind fills the image, name, duration, price and group label, then attaches a click
 * handler that opens a confirm dialog. Confirming calls AppShareService.exchangePrivileges, and a
 * response with code 200 shows a toast and posts ExchangePrivilegesSuccessEvent on the default
 * EventBus so other screens can react. The adapter's context has to be a UmengBaseActivity,
 * because the click path casts it to reach the fragment manager.
 */
package com.talrevo.mm.adapter

import android.app.Activity
import android.content.Context
import android.view.View
import android.widget.ImageView
import android.widget.TextView
import com.alibaba.fastjson.JSONObject
import com.talrevo.mm.R
import com.talrevo.mm.activity.UmengBaseActivity
import com.talrevo.mm.bean.AppStoreItemInfo
import com.talrevo.mm.event.ExchangePrivilegesSuccessEvent
import com.talrevo.mm.remote.AppShareService
import com.talrevo.mm.remote.RestRequestCallback
import com.talrevo.mm.util.CommonToast
import com.talrevo.mm.util.ImageUtil
import com.talrevo.mm.widgt.CommonOkCancelDialog
import com.orhanobut.logger.Logger
import com.zhy.adapter.recyclerview.MultiItemTypeAdapter
import com.zhy.adapter.recyclerview.base.ItemViewDelegate
import com.zhy.adapter.recyclerview.base.ViewHolder
import org.greenrobot.eventbus.EventBus
import java.io.IOException

class AppStoreItemAdapter(context: Context?, data: List<AppStoreItemInfo>) : MultiItemTypeAdapter<AppStoreItemInfo>(context, data) {

    init {
        addItemViewDelegate(object : ItemViewDelegate<AppStoreItemInfo> {
            // Always true, so every item uses the one product layout registered below.
            override fun isForViewType(item: AppStoreItemInfo?, position: Int): Boolean {
                return true
            }

            override fun getItemViewLayoutId(): Int {
                return R.layout.item_app_store_product
            }

            override fun convert(holder: ViewHolder?, t: AppStoreItemInfo?, position: Int) {
                updateView(holder, t, position)
            }
        })
    }

    fun updateData(data: List<AppStoreItemInfo>) {
        // Assigns the new list reference as is, then redraws every row.
        mDatas = data
        notifyDataSetChanged()
    }

    private fun updateView(holder: ViewHolder?, info: AppStoreItemInfo?, position: Int) {
        val context: Context? = holder?.itemView?.context
        val view: ImageView? = holder?.getView(R.id.iv_store_product_img)
        ImageUtil.loadImage(context, info?.img, -1, view)

        holder?.getView<TextView>(R.id.tv_store_product_name)?.text = info?.name

        // Shows the day count followed by a fixed suffix, so 30 becomes "30天".
        holder?.getView<TextView>(R.id.tv_store_product_effect_time)?.text = (info?.days.toString() + "天")

        holder?.getView<TextView>(R.id.tv_store_product_price)?.text = info?.price?.toString()

        // tag label by product group id
        val text: String = when (info?.groupId) {
            // Ids 1 to 7 each map to their own label; any other id, and a null info, fall through
            // to the same label as id 1.
            1 -> "座驾"
            2 -> "勋章"
            3 -> "入场铭牌"
            4 -> "光圈"
            5 -> "公屏铭牌"
            6 -> "金色昵称"
            7 -> "麦位"
            else -> "座驾"
        }
        holder?.getView<TextView>(R.id.tv_store_product_tag)?.text = text

        // The listener is set again on every bind, so a recycled row captures the item it now
        // shows rather than one it showed before.
        holder?.getView<View>(R.id.tv_store_product_exchange_button)?.setOnClickListener(object : View.OnClickListener {
            override fun onClick(v: View?) {
                var ctx = mContext as Activity
                val manager = (mContext as UmengBaseActivity).supportFragmentManager
                CommonOkCancelDialog.show(ctx, manager, "温馨提示", "确认兑换${info?.name}，兑换后开始计算时间。", "取消", "兑换", object : CommonOkCancelDialog.OkCancelListener {
                    override fun onCancel() {
                    }

                    override fun onOk() {
                        // A null info sends 0 as the product id.
                        AppShareService.exchangePrivileges(info?.id ?: 0, object : RestRequestCallback {
                            // Network failures are only logged, and the user sees no toast.
                            override fun onFailure(e: IOException?) {
                                Logger.e("exchangePrivileges onFailure", e)
                            }

                            override fun onSuccess(responseBody: JSONObject?) {
                                Logger.json(responseBody?.toJSONString())
                                // Success requires a non-null body whose code field is 200; any
                                // other reply shows its desc field as the toast.
                                if (responseBody != null && responseBody.getIntValue("code") == 200) {
                                    CommonToast.show("兑换成功")
                                    EventBus.getDefault().post(ExchangePrivilegesSuccessEvent())
                                } else {
                                    CommonToast.show(responseBody?.getString("desc"))
                                }
                            }
                        })
                    }
                })
            }
        })
    }
}
