/*
 * Binds a list of reward items to rows with one layout: image, name, days left, a category label
 * and a use/cancel button. Every item uses the same delegate because isForViewType always returns
 * true. Tapping the button sends the item's pid and the opposite of its useStatus to
 * UserService.setPrivilegeUse. Only a code-200 reply flips the local flag and redraws the list, so
 * the button changes only after the server accepts. updateData swaps the whole backing list.
 */
package com.talrevo.mm.adapter

import android.content.Context
import android.view.View
import android.widget.ImageView
import android.widget.TextView
import com.alibaba.fastjson.JSONObject
import com.talrevo.mm.R
import com.talrevo.mm.bean.MyRewardItemInfo
import com.talrevo.mm.remote.RestRequestCallback
import com.talrevo.mm.remote.UserService
import com.talrevo.mm.util.ImageUtil
import com.orhanobut.logger.Logger
import com.zhy.adapter.recyclerview.MultiItemTypeAdapter
import com.zhy.adapter.recyclerview.base.ItemViewDelegate
import com.zhy.adapter.recyclerview.base.ViewHolder
import java.io.IOException

class AppMyRewardItemAdapter(
    context: Context?,
    data: List<MyRewardItemInfo>
) : MultiItemTypeAdapter<MyRewardItemInfo>(context, data) {

    init {
        addItemViewDelegate(object : ItemViewDelegate<MyRewardItemInfo> {
            override fun isForViewType(
                item: MyRewardItemInfo?,
                position: Int
            ): Boolean {
                return true
            }

            override fun getItemViewLayoutId(): Int {
                return R.layout.item_my_reward
            }

            override fun convert(holder: ViewHolder?, info: MyRewardItemInfo?, position: Int) {
                ImageUtil.loadImage(mContext, info?.img,-1, holder?.getView<ImageView>(R.id.iv_my_reward_img))
                holder?.getView<TextView>(R.id.tv_my_reward_name)?.text = info?.name
                // The remaining days are followed by the day suffix, so 7 shows as "7天".
                holder?.getView<TextView>(R.id.tv_my_reward_effect_time)?.text = "${info?.leftDays}天"

//                1=>'座驾', 2=>'勋章', 3=>'入场铭牌', 4=>'光圈', 5=>'公屏铭牌', 6=>'金色昵称', 7=>'麦位',
                var tipString = "座驾"
                // Only groupId values 1 through 7 pick a label; a null or unknown id keeps the
                // first label set above.
                when(info?.groupId){
                    1->{
                        tipString = "座驾"
                    }
                    2->{
                        tipString = "勋章"
                    }
                    3->{
                        tipString = "入场铭牌"
                    }
                    4->{
                        tipString = "光圈"
                    }
                    5->{
                        tipString = "公屏铭牌"
                    }
                    6->{
                        tipString = "金色昵称"
                    }
                    7->{
                        tipString = "麦位"
                    }
                }
                holder?.getView<TextView>(R.id.tv_my_reward_tag)?.text = tipString

                // ui
                val button = holder?.getView<TextView>(R.id.tv_my_reward_set_or_cancel_button)
                // The comparison with true is needed because info is nullable; a null item is
                // shown in the "use" state.
                if(info?.useStatus == true) {
                    button?.text = "取消"
                    button?.setBackgroundResource(R.drawable.bg_my_reward_button_cancel)

                }else{
                    button?.text = "使用"
                    button?.setBackgroundResource(R.drawable.bg_my_reward_button_set)

                }
                // The listener is set again on every bind, so a recycled row always acts on the
                // item it currently shows.
                button?.setOnClickListener(object : View.OnClickListener {
                    override fun onClick(v: View?) {
                        if(info != null) {
                            // The request asks for the opposite of the current state; the local
                            // flag is not changed yet.
                            UserService.setPrivilegeUse(info.pid, !info.useStatus,object : RestRequestCallback {
                                override fun onSuccess(responseBody: JSONObject?) {
                                    Logger.json(responseBody?.toJSONString())
                                    // fastjson's getIntValue returns 0 when "code" is absent, so a
                                    // reply without a code leaves the state as it is.
                                    if(responseBody != null && responseBody.getIntValue("code") == 200) {
                                         info.useStatus = !info.useStatus
                                        // A full redraw makes convert run again, which updates the
                                        // button text and background from the new flag.
                                        notifyDataSetChanged()
                                    }
                                }

                                // A failed request is only logged, and the button keeps its
                                // previous state.
                                override fun onFailure(e: IOException?) {
                                    Logger.e("setPrivilegeUse onFailure",e)
                                }
                            })


                        }

                    }
                })


            }
        })
    }

    fun updateData(data: List<MyRewardItemInfo>) {
        // The adapter keeps the caller's list object itself, and the redraw then shows its
        // contents.
        mDatas = data
        notifyDataSetChanged()
    }

}
