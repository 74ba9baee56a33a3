/*
 * Routes taps on seat grid items by the state of the seat's adapter data. On an empty seat, a
 * logged-in owner or room manager gets a seat-management popup. Other logged-in users first pass a
 * seat-block check and a secure-phone binding check before fragment.userTakeSeat runs. A tap on an
 * occupied seat goes to fragment.onSeatUserClick. Seat indexes are 1-based, so adapter position 0
 * is seat 1.
 */
package com.talrevo.mm.voiceroom.seatcomponent

import android.support.v7.widget.RecyclerView
import android.util.Log
import android.view.LayoutInflater
import android.view.View
import com.talrevo.mm.R
import com.talrevo.mm.app.UserInfoManager
import com.talrevo.mm.core.room.VoiceRoomCore
import com.talrevo.mm.util.ActivityUtil
import com.talrevo.mm.util.CommonToast
import com.talrevo.mm.util.PixelUtil
import com.talrevo.mm.widgt.CommonOkCancelDialog
import com.zhy.adapter.recyclerview.MultiItemTypeAdapter

class VoiceRoomSeatFragmentOnSeatItemClickListenerClosure (private val fragment: VoiceRoomSeatFragment) : MultiItemTypeAdapter.OnItemClickListener {

    /**
     * A long click is only logged, and returning false marks the event as not consumed.
     */
    override fun onItemLongClick(view: View?, holder: RecyclerView.ViewHolder?, position: Int): Boolean {
        Log.d("VoiceRoomSeatFragment", "onSeatLongClick position=$position")
        return false
    }

    override fun onItemClick(view: View?, holder: RecyclerView.ViewHolder?, position: Int) {
        Log.i("VoiceRoomSeatFragment", "onSeatClick position=$position")
        // If the adapter or its list is null, the result is null and the tap ends at the error
        // log. An out-of-range position is not caught here.
        val data = fragment.seatListAdapter?.datas?.get(position)
        if (data != null) {
            // The when has no else branch, so seat states other than empty and taken are ignored.
            when(data.seatState) {
                RoomSeatState.SEAT_STATE_EMPTY -> {
                    if (!UserInfoManager.getInstance().isLogin) {
                        // 未登录时不处理
                    } else if (UserInfoManager.getInstance().loginUserId == VoiceRoomCore.getRoomOwId() || VoiceRoomCore.isRoomManager(UserInfoManager.getInstance().loginUserId)) {
                        if (view == null) {
                            return
                        }
                        // The popup is anchored to this child view, so an item layout without it
                        // shows nothing.
                        val view1: View? = view.findViewById(R.id.add_sex_root_layout)
                        if (view1 != null) {
                            val contentView = LayoutInflater.from(view1.context)
                                .inflate(R.layout.layout_ow_seat_manager, null)
                            // The same 1-based index, for example position 2 giving seat 3, goes
                            // to both the view setup and the popup.
                            fragment.initOwSeatManagerView(contentView, position + 1)
                            // Measuring with 0 specs (UNSPECIFIED) yields the content's natural
                            // width, which becomes the popup width; the height is fixed at 28dp.
                            contentView.measure(0, 0)
                            OwSeatManagerPopupWindow(
                                contentView, contentView.measuredWidth,
                                PixelUtil.dp2Px(view1.context, 28f)
                            ).setIndex(position + 1)
                                .show(view1)
                        }
                    } else {
                        val index = position + 1
                        var rsi = VoiceRoomCore.getSeatRightInfo(index)
                        if (rsi != null) {
                            // Only a block value of 2 stops the tap with a toast. A missing rights
                            // entry or any other value lets the flow continue.
                            if (rsi.block == 2) {
                                CommonToast.show("\u8be5\u9ea6\u4f4d\u5df2\u88ab\u5c01\u7981")
                                return
                            }
                        }

                        if (!UserInfoManager.getInstance().isHasBindSecPhone) { // 判断是否绑定密保手机号
                            // The tap ends here whichever button is chosen. Confirming opens the
                            // secure-number editor with false and an empty string, and cancelling
                            // does nothing.
                            CommonOkCancelDialog.show(fragment.activity!!,
                                fragment.activity!!.supportFragmentManager,
                                "\u63d0\u793a",
                                "\u4e0a\u5ea7\u9700\u8981\u7ed1\u5b9a\u5bc6\u4fdd\u624b\u673a\uff0c\u662f\u5426\u53bb\u7ed1\u5b9a\uff1f",
                                "\u53d6\u6d88",
                                "\u53bb\u7ed1\u5b9a",
                                object : CommonOkCancelDialog.OkCancelListener {
                                    override fun onOk() {
                                        ActivityUtil.gotoEditSecNumberActivity(fragment.context,
                                            false,
                                            "")
                                    }
                                    override fun onCancel() {}
                                })
                            return
                        }

                        // The second argument tells userTakeSeat whether the current user already
                        // holds a seat.
                        fragment.userTakeSeat(index, VoiceRoomCore.isMyInSeat())
                    }
                }
                RoomSeatState.SEAT_STATE_TAKE -> {
                    fragment.onSeatUserClick(data)
                }
            }
        } else {
            Log.e("VoiceRoomSeatFragment", "onSeatItemClick error.")
        }
    }
}
