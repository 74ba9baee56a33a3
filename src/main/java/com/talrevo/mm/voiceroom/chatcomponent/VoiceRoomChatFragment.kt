/*
 * Shows a voice room's chat messages and a gift-broadcast marquee, driven by EventBus subscriber
 * methods. When the view is created, the chat view is seeded from VoiceRoomCore's cached messages,
 * and onPause hands the adapter's messages back to VoiceRoomCore. Channel, lock-state, keyboard
 * and leave events feed the chat view. Gift events pass through a LinkedList queue and an
 * AtomicBoolean flag. The first one shows at once, later ones wait, and a main-thread Runnable
 * posted every 3 seconds pops the next one until the queue is empty; onDestroyView cancels that
 * Runnable and clears the flag.
 */
package com.talrevo.mm.voiceroom.chatcomponent

import android.content.Intent
import android.graphics.Color
import android.graphics.Typeface
import android.os.Bundle
import android.os.Handler
import android.os.Looper
import android.text.Spannable
import android.text.SpannableStringBuilder
import android.text.style.ForegroundColorSpan
import android.view.Gravity
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.FrameLayout
import android.widget.TextSwitcher
import android.widget.TextView
import android.widget.ViewSwitcher
import com.talrevo.mm.R
import com.talrevo.mm.core.room.VoiceRoomCore
import com.talrevo.mm.core.room.event.ReceiveVoiceRoomChannelMsgEvent
import com.talrevo.mm.core.room.event.VoiceRoomChatLockStateChangeEvent
import com.talrevo.mm.core.room.event.VoiceRoomGiftBroadcastEvent
import com.talrevo.mm.core.room.event.VoiceRoomLeaveEvent
import com.talrevo.mm.fragment.UmengBaseFragment
import com.talrevo.mm.voiceroom.bean.ChannelMessage
import com.talrevo.mm.voiceroom.event.VoiceRoomKeyboardEvent
import com.talrevo.mm.voiceroom.roomgiftrecord.VoiceRoomGiftListRecordActivity
import com.talrevo.mm.voiceroom.widget.chatlib.BaseChatAdapter
import com.talrevo.mm.voiceroom.widget.chatlib.SimpleChatView
import org.greenrobot.eventbus.Subscribe
import org.greenrobot.eventbus.ThreadMode
import java.util.LinkedList
import java.util.concurrent.atomic.AtomicBoolean
import kotlin.jvm.JvmStatic

class VoiceRoomChatFragment : UmengBaseFragment() {

    private lateinit var mChatAdapter: SimpleChatAdapter
    private val mMainHandler = Handler(Looper.getMainLooper())
    /**
     * Gift events waiting for the marquee. onVoiceRoomGiftBroadCastEvent fills it, and the
     * showNextGiftMarque Runnable removes one per tick.
     */
    private var mGiftBroLinkedList = LinkedList<VoiceRoomGiftBroadcastEvent>()
    /**
     * True while a marquee tick is pending. It stays true until a tick finds the queue empty, so
     * an event that arrives in the meantime is queued instead of replacing the text on screen.
     */
    private var mIsShowNextGiftMarqueRunning = AtomicBoolean(false)
    private var mChatView: SimpleChatView<SimpleChatAdapter>? = null

    companion object {
        @JvmStatic
        fun instance(): VoiceRoomChatFragment {
            return VoiceRoomChatFragment()
        }
    }


    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? {
        return inflater.inflate(R.layout.fragment_voice_room_chat, container, false)
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)

        // Copies the cached messages into a new mutable list, so the adapter holds its own list.
        val cacheList = mutableListOf<ChannelMessage>()
        cacheList.addAll(VoiceRoomCore.getCacheRoomMessage())

        mChatAdapter = SimpleChatAdapter(activity!!, cacheList, cacheList.isEmpty())
        mChatView = requireView().findViewById(R.id.voice_room_chat)
        mChatView?.setAdapter(mChatAdapter as BaseChatAdapter)?.setBufferTime(50)?.setUp()

        // Only when history was restored: scroll to the latest message, run 200 ms later rather
        // than at once.
        if (cacheList.isNotEmpty()) {
            mChatView?.postDelayed({
                mChatView?.runToBottom()
            }, 200)
        }

        // Each view the TextSwitcher makes is centered, bold, 14sp text filling the frame.
        // setCurrentText shows a gift without the switch animation, while setText in later ticks
        // animates.
        requireView().findViewById<TextSwitcher?>(R.id.ts_gift_broadcast_marquee)?.apply {
            setFactory(object : ViewSwitcher.ViewFactory {
                override fun makeView(): TextView {
                    val tv = TextView(context)
                    tv.layoutParams = FrameLayout.LayoutParams(FrameLayout.LayoutParams.MATCH_PARENT, FrameLayout.LayoutParams.MATCH_PARENT)
                    tv.gravity = Gravity.CENTER
                    tv.textSize = 14f
                    tv.typeface = Typeface.DEFAULT_BOLD
                    tv.setTextColor(resources.getColor(R.color.white))
                    return tv
                }
            })
            setInAnimation(context, R.anim.anim_gift_text_marque_in)
            setOutAnimation(context, R.anim.anim_gift_text_marque_out)
            setCurrentText("")

            setOnClickListener {
                gotoRoomGiftRecordListPage()
            }
        }

        // Replays the gift broadcast VoiceRoomCore has cached, if any, through the same queue
        // logic as a live event.
        VoiceRoomCore.getCacheLeastGiftBroEvent()?.let {
            onVoiceRoomGiftBroadCastEvent(it)
        }
    }

    override fun onPause() {
        super.onPause()
        // onViewCreated later seeds a new adapter from getCacheRoomMessage.
        VoiceRoomCore.saveRoomMessage(mChatAdapter.messages)
    }

    override fun onDestroyView() {
        super.onDestroyView()

        // Cancels the pending marquee tick, which would otherwise call requireView() after the
        // view is gone and throw. Resetting the flag lets the next gift event start a new tick
        // chain; queued events stay in the list.
        mMainHandler.removeCallbacks(showNextGiftMarque)
        mIsShowNextGiftMarqueRunning.set(false)
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    fun onVoiceRoomLeaveEvent(event: VoiceRoomLeaveEvent) {
        if (mChatView != null) {
            mChatAdapter?.resetData()
        }
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    fun onChatLockStateChange(event: VoiceRoomChatLockStateChangeEvent) {
        // A lock clears the visible messages and overwrites the saved messages with an empty list.
        if (event.lock) {
            mChatView?.clearAllMessage()
            VoiceRoomCore.saveRoomMessage(emptyList())
        }

        // 提示公屏状态
        val cm = ChannelMessage()
        cm.text = if (event.lock) "系统：公屏已关闭" else "系统：公屏已打开"
        // The notice is sent whether the screen was locked or unlocked; only its text differs.
        cm.type = 102

        mChatView?.sendSingleMsg(cm)
    }

    @Subscribe(threadMode = ThreadMode.ASYNC)
    fun receiveChannelMessage(event: ReceiveVoiceRoomChannelMsgEvent) {
        // Only messages of type 1 reach the chat view; other types are dropped here.
        if (event.message.type == 1) {
            mChatView?.sendSingleMsg(event.message)
        }
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    fun onVoiceRoomKeyBordEvent(event: VoiceRoomKeyboardEvent) {
        mChatView?.setKeyBoardShow(event.isShow)
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    fun onVoiceRoomGiftBroadCastEvent(event: VoiceRoomGiftBroadcastEvent) {
        // Shows the event at once only when nothing is waiting and no tick is pending; otherwise
        // appending keeps arrival order. Example: A arrives while idle and shows now. B arrives 1
        // s later and is queued. At 3 s the tick shows B and schedules another tick. At 6 s the
        // queue is empty, so the flag clears.
        if (mGiftBroLinkedList.isEmpty() && !mIsShowNextGiftMarqueRunning.get()) {
            requireView().findViewById<TextSwitcher?>(R.id.ts_gift_broadcast_marquee)?.visibility = View.VISIBLE
            requireView().findViewById<TextSwitcher?>(R.id.ts_gift_broadcast_marquee)?.setCurrentText(makeGiftMarqueeText(event))
        } else {
            mGiftBroLinkedList.addLast(event)
        }

        // compareAndSet lets only one tick chain be scheduled at a time, whichever branch ran
        // above.
        if (mIsShowNextGiftMarqueRunning.compareAndSet(false, true)) {
            showNextGiftMarque()
        }
    }


    /**
     * Schedules the showNextGiftMarque Runnable (not this method) on the main thread, 3 s from
     * now.
     */
    private fun showNextGiftMarque() {
        mMainHandler.postDelayed(showNextGiftMarque, 3000)
    }

    /**
     * Each tick shows one queued event with the switch animation and schedules the next tick. An
     * empty queue ends the chain by clearing the flag.
     */
    private val showNextGiftMarque = Runnable {
        mGiftBroLinkedList.pollFirst()?.let {
            requireView().findViewById<TextSwitcher?>(R.id.ts_gift_broadcast_marquee)?.setText(makeGiftMarqueeText(it))
            showNextGiftMarque()
        } ?: run {
            mIsShowNextGiftMarqueRunning.set(false)
        }
    }


    /**
     * Builds "nickFrom 送给 nickTo giftNamexgiftNum" and colors four ranges. The offsets assume
     * single spaces and a two-character 送给. Example: Ann, Bob, Rose, 2 gives "Ann 送给 Bob Rosex2",
     * with spans 0–3, 4–6, 7–10 and 11–17.
     */
    private fun makeGiftMarqueeText(giftBroadcast: VoiceRoomGiftBroadcastEvent): CharSequence {
        val content = "${giftBroadcast.nickFrom} 送给 ${giftBroadcast.nickTo} ${giftBroadcast.giftName}x${giftBroadcast.giftNum}"
        val spannableStringBuilder = SpannableStringBuilder(content)
        var start = 0
        var end = giftBroadcast.nickFrom.length
        spannableStringBuilder.setSpan(ForegroundColorSpan(Color.parseColor("#FFFFFF")),
                start,
                end,
                Spannable.SPAN_INCLUSIVE_EXCLUSIVE)

        start = end + 1
        end = start + 2
        spannableStringBuilder.setSpan(ForegroundColorSpan(Color.parseColor("#999999")),
                start,
                end,
                Spannable.SPAN_INCLUSIVE_EXCLUSIVE)

        start = end + 1
        end = start + giftBroadcast.nickTo.length
        spannableStringBuilder.setSpan(ForegroundColorSpan(Color.parseColor("#FFFFFF")),
                start,
                end,
                Spannable.SPAN_INCLUSIVE_EXCLUSIVE)

        // The last span runs from the gift name through the x and the count to the end of the
        // text.
        start = end + 1
        end = content.length
        spannableStringBuilder.setSpan(ForegroundColorSpan(Color.parseColor("#C800FF")),
                start,
                end,
                Spannable.SPAN_INCLUSIVE_EXCLUSIVE)

        return spannableStringBuilder

    }

    /**
     * Runs when the marquee is tapped.
     */
    private fun gotoRoomGiftRecordListPage() {
        startActivity(Intent(context, VoiceRoomGiftListRecordActivity::class.java))
    }

}
