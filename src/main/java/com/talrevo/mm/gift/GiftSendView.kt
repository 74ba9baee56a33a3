/*
 * Shows the selected gift, its receivers and a ring of seven quantity buttons, and sends the gift
 * through RoomService when the send button is pressed. updateInfo fills in the gift and receiver
 * details and records the gift and user ids. The receiver toggles and quantity buttons then update
 * currentReceiverType and currentSelectedGiftNum, which sendGift reads to build the request.
 * Sending needs a bound security phone; otherwise a confirm dialog offers to open the binding
 * screen. setDialog must be called before any send, since sendGift dismisses that lateinit dialog.
 */
package com.talrevo.mm.gift

import android.annotation.SuppressLint
import android.content.Context
import android.support.constraint.ConstraintLayout
import android.support.v4.util.SparseArrayCompat
import android.util.AttributeSet
import android.util.Log
import android.view.ContextThemeWrapper
import android.view.LayoutInflater
import android.view.View
import android.widget.ImageView
import android.widget.TextView

import com.alibaba.fastjson.JSONObject
import com.talrevo.mm.R
import com.talrevo.mm.activity.UmengBaseActivity
import com.talrevo.mm.app.UserInfoManager
import com.talrevo.mm.bean.User
import com.talrevo.mm.core.room.VoiceRoomCore
import com.talrevo.mm.core.room.bean.VoiceRoomGiftInfo
import com.talrevo.mm.remote.RestRequestCallback
import com.talrevo.mm.remote.RoomService
import com.talrevo.mm.util.ActivityUtil
import com.talrevo.mm.util.CommonToast
import com.talrevo.mm.util.FP
import com.talrevo.mm.util.ImageUtil
import com.talrevo.mm.widgt.CircleImageView
import com.talrevo.mm.widgt.CommonOkCancelDialog

import java.io.IOException

class GiftSendView : ConstraintLayout {
    companion object {
        private const val TAG = "GiftSendView"

        private const val TYPE_CURRENT_USER = 1
        private const val TYPE_ALL_USER = 2
    }

    /**
     * Selection state read by sendGift. The gift and user ids come from updateInfo, and the
     * quantity comes from the last quantity button tapped, starting at 1.
     */
    private var currentSelectedGiftId = -1L
    private var currentReceiverType = TYPE_CURRENT_USER
    private var currentSelectedGiftNum = 1
    private var currentSelectedUserId = 0L
    /**
     * Quantity buttons keyed by their ring position 1 to 7, filled by initNumView.
     */
    private var giftNumViewArray = SparseArrayCompat<ImageView>()
    private lateinit var dialog: BasicGiftPageDialog

    constructor(context: Context?) : this(context, null)

    constructor(context: Context?, attrs: AttributeSet?) : this(context, attrs, 0)

    constructor(context: Context?, attrs: AttributeSet?, defStyleAttr: Int) : super(context, attrs, defStyleAttr) {
        LayoutInflater.from(context).inflate(R.layout.layout_gift_send_view, this, true)

        // The two receiver toggles are mutually exclusive: each one sets the receiver type and
        // swaps both backgrounds.
        findViewById<ConstraintLayout>(R.id.bg_gift_receiver_left)?.setOnClickListener {
            currentReceiverType = TYPE_CURRENT_USER
            findViewById<ConstraintLayout>(R.id.bg_gift_receiver_left)?.setBackgroundResource(R.drawable.bg_gift_receiver_left_selected)
            findViewById<ConstraintLayout>(R.id.bg_gift_receiver_right)?.setBackgroundResource(R.drawable.bg_gift_receiver_right_unselected)
        }

        findViewById<ConstraintLayout>(R.id.bg_gift_receiver_right)?.setOnClickListener {
            currentReceiverType = TYPE_ALL_USER
            findViewById<ConstraintLayout>(R.id.bg_gift_receiver_left)?.setBackgroundResource(R.drawable.bg_gift_receiver_left_unselected)
            findViewById<ConstraintLayout>(R.id.bg_gift_receiver_right)?.setBackgroundResource(R.drawable.bg_gift_receiver_right_selected)
        }

        // The second argument is the ring position used for rotation, and the third is the
        // quantity sent when that button is chosen.
        initNumView(findViewById(R.id.iv_send_gift_num_1), 1, 1)
        initNumView(findViewById(R.id.iv_send_gift_num_10), 2, 10)
        initNumView(findViewById(R.id.iv_send_gift_num_30), 3, 30)
        initNumView(findViewById(R.id.iv_send_gift_num_66), 4, 66)
        initNumView(findViewById(R.id.iv_send_gift_num_188), 5, 188)
        initNumView(findViewById(R.id.iv_send_gift_num_520), 6, 520)
        initNumView(findViewById(R.id.iv_send_gift_num_1314), 7, 1314)

        findViewById<TextView>(R.id.tv_gift_send_button)?.setOnClickListener {
            if (UserInfoManager.getInstance().isHasBindSecPhone) {
                sendGift()
            } else {
                // Relies on the view's context being a ContextThemeWrapper whose base is a
                // UmengBaseActivity; any other context makes these casts throw.
                val baseContext = (this.context as ContextThemeWrapper).baseContext
                val activity = baseContext as UmengBaseActivity
                CommonOkCancelDialog.show(activity,
                        activity.supportFragmentManager,
                        "提示",
                        "送礼需要绑定密保手机，是否去绑定？",
                        "取消",
                        "去绑定",
                        object : CommonOkCancelDialog.OkCancelListener {
                            override fun onOk() {
                                ActivityUtil.gotoEditSecNumberActivity(baseContext, false, "")
                            }

                            override fun onCancel() {
                            }
                        })
            }
        }
    }

    private fun sendGift() {
        // Single mode sends to currentSelectedUserId, which is 0 if updateInfo got no user. All
        // mode collects the cached owner seat and every guest seat, and ends with an empty list
        // when no seat cache exists.
        var sendUserList = ArrayList<Long>()
        if (currentReceiverType == TYPE_CURRENT_USER) {
            sendUserList.add(currentSelectedUserId)
        } else {
            val cacheRoomSeatInfo = VoiceRoomCore.getCacheRoomSeatInfo()
            if (cacheRoomSeatInfo != null) {
                if (cacheRoomSeatInfo.seat_ow != null) {
                    sendUserList.add(cacheRoomSeatInfo.seat_ow!!.uid)
                }
                if (!FP.empty(cacheRoomSeatInfo.seat_guest)) {
                    cacheRoomSeatInfo.seat_guest!!.forEach {
                        sendUserList.add(it.uid)
                    }
                }
            }
        }
        // Drops the first entry equal to the logged-in user's id, so a sender who is on a seat is
        // not among the receivers.
        sendUserList.remove(UserInfoManager.getInstance().loginUserId)
        val currentRoomId = VoiceRoomCore.getCurrentRoomId()
        // The room owner id is passed as a string, and an empty room id is sent as "0".
        RoomService.sendGifts(sendUserList, currentSelectedGiftId.toInt(), currentSelectedGiftNum, "${VoiceRoomCore.getRoomOwId()}", if (FP.empty(currentRoomId)) "0" else currentRoomId, object : RestRequestCallback {
            override fun onFailure(e: IOException?) {
                Log.e(TAG, "send gift to $currentSelectedUserId fail", e)
                CommonToast.show("服务器异常，送礼失败")
            }

            override fun onSuccess(responseBody: JSONObject?) {
                Log.i(TAG, "sendGift result = ${responseBody?.toJSONString()}")
                val code = responseBody?.getIntValue("code")
                // Only a code of 200 counts as success. Any other code, or a missing body, shows
                // the server's desc text.
                if (code == null || code != 200) {
                    CommonToast.show(responseBody?.getString("desc"))
                    return
                }
                Log.i(TAG, "sendGift to $currentSelectedUserId success")
            }
        })
        // Runs right after sendGifts returns rather than from the callback, so failure toasts can
        // appear after the dialog has closed.
        dialog.dismissAllowingStateLoss()
    }

    private fun initNumView(numView: ImageView, index: Int, numCount: Int) {
        // The quantity and ring position travel on the view's tags, and onNumViewClick reads them
        // back.
        numView.setTag(R.id.voice_room_gift_num_tag, numCount)
        numView.setTag(R.id.voice_room_gift_num_index_tag, index)
        numView.setOnClickListener {
            onNumViewClick(it)
        }
        giftNumViewArray.append(index, numView)
    }

    private fun onNumViewClick(numView: View) {
        val currentSelectedIndex = numView.getTag(R.id.voice_room_gift_num_index_tag) as Int
        currentSelectedGiftNum = numView.getTag(R.id.voice_room_gift_num_tag) as Int
        // Rotate the number buttons around the circle so the selected one sits at angle 0
        (1..7).forEach {
            // For example, tapping position 3 sets button 1 to -102.8, button 3 to 0 and button 7
            // to 205.6 degrees.
            val angleDiff = (it - currentSelectedIndex) * 51.4F
            val giftNumView = giftNumViewArray[it]
            val layoutParams = giftNumView?.layoutParams as ConstraintLayout.LayoutParams
            layoutParams.circleAngle = angleDiff
            // Reassigning layoutParams is what makes ConstraintLayout apply the new circleAngle.
            giftNumView.layoutParams = layoutParams
        }
    }

    @SuppressLint("SetTextI18n")
    fun updateInfo(voiceRoomGiftInfo: VoiceRoomGiftInfo, mUserInfo: User?, canSendToAllUser: Boolean) {
        currentSelectedGiftId = voiceRoomGiftInfo.giftId
        currentSelectedUserId = mUserInfo?.uid ?: 0L
        findViewById<TextView>(R.id.tv_gift_name)?.text = voiceRoomGiftInfo.name
        ImageUtil.loadImage(context, voiceRoomGiftInfo.image, R.drawable.icon_gift_lollipop, findViewById<ImageView>(R.id.iv_gift_icon))
        findViewById<TextView>(R.id.tv_gift_price)?.text = "${voiceRoomGiftInfo.price}"
        findViewById<ImageView>(R.id.iv_gift_price_tag)?.setImageResource(if (voiceRoomGiftInfo.type == 1) R.drawable.icon_balance_diamond else R.drawable.icon_balance_gold_icon)
        // Counts the owner plus every guest, though only the owner and first guest avatars are
        // drawn. It stays 0 when the all-users option is hidden, and the label below is set either
        // way.
        var totalNum = 0
        ImageUtil.loadImage(context, mUserInfo?.avatar, R.mipmap.default_avatar, findViewById<CircleImageView>(R.id.iv_left_receiver_logo))
        findViewById<TextView>(R.id.tv_left_receiver_name)?.text = mUserInfo?.nick
        val cacheRoomSeatInfo = VoiceRoomCore.getCacheRoomSeatInfo()
        if (cacheRoomSeatInfo != null && canSendToAllUser) {
            findViewById<ConstraintLayout>(R.id.bg_gift_receiver_right)?.visibility = View.VISIBLE
            if (cacheRoomSeatInfo.seat_ow != null) {
                ++totalNum;
                ImageUtil.loadImage(context, cacheRoomSeatInfo.seat_ow!!.avatar, R.mipmap.default_avatar, findViewById<CircleImageView>(R.id.iv_right_receiver_logo_1))
            }
            if (!FP.empty(cacheRoomSeatInfo.seat_guest)) {
                totalNum += cacheRoomSeatInfo.seat_guest!!.size
                ImageUtil.loadImage(context, cacheRoomSeatInfo.seat_guest!![0].avatar, R.mipmap.default_avatar, findViewById<CircleImageView>(R.id.iv_right_receiver_logo_2))
            }
        } else {
            findViewById<ConstraintLayout>(R.id.bg_gift_receiver_right)?.visibility = View.GONE
        }
        findViewById<TextView>(R.id.tv_right_receiver_name)?.text = "房主和全麦用户等${totalNum}人"
    }

    fun setDialog(basicGiftPageDialog: BasicGiftPageDialog) {
        dialog = basicGiftPageDialog
    }
}
