/*
 * Renders each past PK of a voice room as a list row and lets the user start the same PK again.
 * The adapter inflates item_pk_history rows and passes each VoiceRoomPkInfo to
 * PkHistoryViewHolder.updateView. updateView fills the type label, scores, first-member names,
 * start time and win, lose or draw icons. The restart button joins each group's uids into comma
 * lists and checks VoiceRoomCore.getCachePkInfo() for a running PK. It then calls sendStartPkRequest,
 * which posts the PK to RoomService for the current room and reports the outcome with a toast.
 */
package com.talrevo.mm.voiceroom

import android.content.Context
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.TextView
import com.alibaba.fastjson.JSONObject
import com.talrevo.mm.R
import com.talrevo.mm.activity.UmengBaseActivity
import com.talrevo.mm.adapter.AbstractListAdapter
import com.talrevo.mm.core.room.VoiceRoomCore
import com.talrevo.mm.core.room.bean.VoiceRoomPkInfo
import com.talrevo.mm.remote.RestRequestCallback
import com.talrevo.mm.remote.RoomService
import com.talrevo.mm.util.CommonToast
import com.talrevo.mm.util.TimeUtils
import com.talrevo.mm.widgt.CommonOkCancelDialog
import com.orhanobut.logger.Logger
import java.io.IOException

/**
 * Supplies the row layout and the binding for the create and bind hooks of AbstractListAdapter,
 * using the list passed in.
 */
class PkHistoryListAdapter(
    context: Context,
    data: List<VoiceRoomPkInfo?>
) : AbstractListAdapter<VoiceRoomPkInfo>(context, data) {
    override fun createCustomViewHolder(viewGroup: ViewGroup?): PkHistoryViewHolder {
        // Passing false inflates against the parent without attaching, so the row gets the
        // parent's layout params and the RecyclerView adds the row itself.
        val view = LayoutInflater.from(viewGroup?.context)
            .inflate(R.layout.item_pk_history, viewGroup, false)
        return PkHistoryViewHolder(view)
    }


    override fun bindCustomViewHolder(holder: ItemViewHolder<VoiceRoomPkInfo>?, position: Int) {
        // Only PkHistoryViewHolder rows are filled; any other holder type is left untouched.
        if (holder is PkHistoryViewHolder) {
            val o = list[position]
            (holder as PkHistoryViewHolder).updateView(o)
        }
    }

    class PkHistoryViewHolder(itemView: View) :
        ItemViewHolder<VoiceRoomPkInfo>(itemView) {
        /**
         * Every view is rebound on each call, because a recycled holder still shows the previous
         * row's text and icons and keeps its click listener.
         */
        fun updateView(pkInfo: VoiceRoomPkInfo) {
            val tvPkStyle = itemView.findViewById<TextView>(R.id.tv_pk_style)
            if (tvPkStyle != null) {
                // Type 1 selects the user-count label; every other value, including 0, gets the
                // diamond-value label.
                tvPkStyle.text = if (pkInfo.type == 1) "按用户数量PK" else "按钻石价值PK"
            }
            val tvGroupAScore = itemView.findViewById<TextView>(R.id.tv_group_a_score)
            if (tvGroupAScore != null) {
                tvGroupAScore.text = pkInfo.groupAScore.toString()
            }
            val tvGroupBScore = itemView.findViewById<TextView>(R.id.tv_group_b_score)
            if (tvGroupBScore != null) {
                tvGroupBScore.text = pkInfo.groupBScore.toString()
            }
            val tvGroupAName = itemView.findViewById<TextView>(R.id.tv_group_a_name)
            if (tvGroupAName != null) {
                // Each side is named only by its first member's nick, so groupAUsers and
                // groupBUsers must each hold at least one entry.
                tvGroupAName.text = pkInfo.groupAUsers[0].nick
            }
            val tvGroupBName = itemView.findViewById<TextView>(R.id.tv_group_b_name)
            if (tvGroupBName != null) {
                tvGroupBName.text = pkInfo.groupBUsers[0].nick
            }
            val tvPkStartTime = itemView.findViewById<TextView>(R.id.tv_pk_start_time)
            if (tvPkStartTime != null) {
                tvPkStartTime.text = TimeUtils.getFormatTimeString(pkInfo.startTime, "year-mon-day hour:min")
            }
            var resultA: Int
            var resultB: Int
            val groupAScore = pkInfo.groupAScore
            val groupBScore = pkInfo.groupBScore
            // Equal scores give both sides the draw icon; otherwise the higher side gets success
            // and the lower side fail, e.g. A 5 vs B 3 gives A success and B fail.
            if (groupAScore == groupBScore) {
                resultA = R.drawable.icon_pk_history_result_draw
                resultB = R.drawable.icon_pk_history_result_draw
            } else {
                if (pkInfo.groupAScore > pkInfo.groupBScore) {
                    resultA = R.drawable.icon_pk_history_result_success
                    resultB = R.drawable.icon_pk_history_result_fail
                } else {
                    resultA = R.drawable.icon_pk_history_result_fail
                    resultB = R.drawable.icon_pk_history_result_success
                }
            }
            val ivGroupAResult = itemView.findViewById<ImageView>(R.id.iv_group_a_result)
            if (ivGroupAResult != null) {
                ivGroupAResult.setImageResource(resultA)
            }
            val ivGroupBResult = itemView.findViewById<ImageView>(R.id.iv_group_b_result)
            if (ivGroupBResult != null) {
                ivGroupBResult.setImageResource(resultB)
            }
            val tvReStartPkButton = itemView.findViewById<TextView>(R.id.tv_restart_pk_button)
            if (tvReStartPkButton != null) {
                // The listener is set again on every bind, so the click captures this row's pkInfo
                // and not one from an earlier binding of the holder.
                tvReStartPkButton.setOnClickListener(View.OnClickListener {
                    // A comma follows each uid, e.g. uids 12 and 34 give "12,34,", and
                    // sendStartPkRequest trims the last one.
                    val groupAUidsBuilder = StringBuilder()
                    for (pkUser in pkInfo.groupAUsers) {
                        groupAUidsBuilder.append(pkUser.uid.toString()).append(",")
                    }
                    val groupAUids = groupAUidsBuilder.toString()
                    val groupBUidsBuilder = StringBuilder()
                    for (pkUser in pkInfo.groupBUsers) {
                        groupBUidsBuilder.append(pkUser.uid.toString()).append(",")
                    }
                    val groupBUids = groupBUidsBuilder.toString()
                    // Ask before replacing a PK that is already running
                    if (VoiceRoomCore.getCachePkInfo() != null) {
                        // The dialog appears only when the item's context is a UmengBaseActivity,
                        // and only its OK button sends the request; cancel does nothing.
                        if (itemView.context is UmengBaseActivity) {
                            CommonOkCancelDialog.show(
                                itemView.context as UmengBaseActivity, (itemView.context as UmengBaseActivity).supportFragmentManager,
                                "", "是否覆盖当前投票?", "取消", "确定", object : CommonOkCancelDialog.OkCancelListener {
                                    override fun onOk() {
                                        sendStartPkRequest(pkInfo, groupAUids, groupBUids)
                                    }

                                    override fun onCancel() {}
                                })
                        }
                    } else {
                        sendStartPkRequest(pkInfo, groupAUids, groupBUids)
                    }
                })
            }
        }

        /**
         * Uses the current room id from VoiceRoomCore and repeats the old PK's type and seconds.
         * Each uid string must be non-empty, because an empty one would make the end index -1.
         */
        fun sendStartPkRequest(pkInfo: VoiceRoomPkInfo, groupAUids: String, groupBUids: String) {
            // Drop the trailing comma from each uid list
            RoomService.startPk(
                VoiceRoomCore.getCurrentRoomId(),
                pkInfo.type,
                pkInfo.seconds,
                groupAUids.substring(0, groupAUids.length - 1),
                groupBUids.substring(0, groupBUids.length - 1),
                object : RestRequestCallback {
                    // Network failures are only logged, and the user sees no toast.
                    override fun onFailure(e: IOException?) {
                        Logger.e("startPk onFailure", e)
                    }

                    override fun onSuccess(responseBody: JSONObject?) {
                        Logger.json(responseBody?.toJSONString())
                        // Success needs a non-null body whose code is 200; any other code shows
                        // the server's desc text as the toast.
                        if (responseBody != null && responseBody.getIntValue("code") == 200) {
                            CommonToast.show("开启PK成功")
                        } else {
                            CommonToast.show(responseBody?.getString("desc"))
                        }
                    }
                })
        }
    }
}
