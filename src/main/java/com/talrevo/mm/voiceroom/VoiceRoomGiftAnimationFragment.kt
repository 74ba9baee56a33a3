/*
 * Plays gift animations in a voice room, one broadcast event at a time. Events arrive through the
 * EventBus subscriber and go into a queue. animTask polls one event, and beginSend builds one view
 * per receiver, loads the gift icon, then starts each view on a chain: pop in at the sender, grow
 * toward screen centre, fly to the receiver, shrink away. Each step hands off to the next by
 * posting an inner Runnable to mHandler. isStartGetQueue keeps a single chain running, and only
 * the view tagged as the last receiver reopens the queue.
 */
package com.talrevo.mm.voiceroom

import android.animation.Animator
import android.animation.AnimatorSet
import android.graphics.Bitmap
import android.os.Build
import android.os.Bundle
import android.os.Handler
import android.os.Looper
import android.util.Log
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.view.animation.LinearInterpolator
import android.widget.ImageView
import android.widget.RelativeLayout
import android.widget.TextView

import com.talrevo.mm.R
import com.talrevo.mm.core.room.VoiceRoomCore
import com.talrevo.mm.core.room.bean.VoiceRoomUserInfo
import com.talrevo.mm.core.room.event.VoiceRoomGiftBroadcastEvent
import com.talrevo.mm.fragment.UmengBaseFragment
import com.talrevo.mm.util.AnimationUtil
import com.talrevo.mm.util.FP
import com.talrevo.mm.util.ImageUtil
import com.talrevo.mm.util.PixelUtil
import com.talrevo.mm.util.ResolutionUtils

import java.util.concurrent.ConcurrentLinkedQueue

import kotlin.jvm.JvmStatic

import org.greenrobot.eventbus.Subscribe
import org.greenrobot.eventbus.ThreadMode

class VoiceRoomGiftAnimationFragment : UmengBaseFragment() {
    private var mScreenWidth = 0
    private var mScreenHeight = 0
    /**
     * Side length in pixels of each square gift view, 60dp converted in onActivityCreated.
     */
    private var mGiftWidth = 0
    private val mGiftQueue = ConcurrentLinkedQueue<VoiceRoomGiftBroadcastEvent>()
    /**
     * True from the moment addToQueue schedules animTask until animTask finds the queue empty, so
     * later events only wait in mGiftQueue instead of starting a second chain.
     */
    private var isStartGetQueue = false
    /**
     * Carries the step-to-step posts of the animation chain; deInit clears it together with the
     * queue handler.
     */
    private val mHandler = Handler()

    /**
     * Each chain Runnable holds its view and receiver uid, so a step can be posted and later
     * dropped in bulk by removeCallbacksAndMessages.
     */
    inner class MoveCenterAnimationRunnable(private val currentGiftView: View, private val currentReceiverUid: Long) : Runnable {
        override fun run() {
            startMoveCenterAnimation(currentGiftView, currentReceiverUid)
        }
    }

    inner class MoveEndAnimationRunnable(private val currentGiftView: View, private val currentReceiverUid: Long) : Runnable {
        override fun run() {
            startMoveEndAnimation(currentGiftView, currentReceiverUid)
        }
    }

    inner class HideAnimationRunnable(private val currentGiftView: View?) : Runnable {
        override fun run() {
            hideAnim(currentGiftView)
        }
    }

    override fun onCreateView(
            inflater: LayoutInflater, container: ViewGroup?,
            savedInstanceState: Bundle?,
    ): View? {
        return inflater.inflate(R.layout.fragment_voice_room_gift_anim_compoent, container, false)
    }

    override fun onActivityCreated(savedInstanceState: Bundle?) {
        super.onActivityCreated(savedInstanceState)
        mGiftWidth = PixelUtil.dp2Px(context, 60f)
        mScreenWidth = ResolutionUtils.getScreenWidth(context)
        mScreenHeight = ResolutionUtils.getScreenHeight(context)
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            // mScreenHeight only feeds viewInitCenterPos, so this shifts the computed centre down
            // by half the status bar height.
            mScreenHeight += ResolutionUtils.getStatusBarHeight(context) // 加上顶部状态栏
        }
    }

    /**
     * Gift views are laid out CENTER_IN_PARENT, so a translation of target minus this centre puts
     * a view at the target; e.g. a 1080x2000 screen and target (100, 300) give translation (-440,
     * -700).
     */
    private val viewInitCenterPos: IntArray
        get() = intArrayOf(mScreenWidth / 2, mScreenHeight / 2)

    /**
     * The room owner maps to the host logo; otherwise the first guest seat whose uid matches gives
     * the position for its index. No seat info or no match yields (0, 0), which moves the view by
     * minus the screen centre.
     */
    private fun getReceiverViewPos(currentReceiverUid: Long): IntArray {
        if (currentReceiverUid == VoiceRoomCore.getRoomOwId()) {
            return VoiceRoomCore.getHostLogoPosition()
        }
        val currentRoomSeatInfo = VoiceRoomCore.cacheRoomSeatInfo
        var seat_guest: List<VoiceRoomUserInfo>? = null
        if (currentRoomSeatInfo != null) {
            seat_guest = currentRoomSeatInfo.seat_guest
        }
        if (!FP.empty(seat_guest)) {
            if (seat_guest == null) {
                throw NullPointerException()
            }
            for (onSeatInfo in seat_guest) {
                if (currentReceiverUid == onSeatInfo.uid) {
                    return VoiceRoomCore.getSeatPosition(onSeatInfo.index)
                }
            }
        }
        return intArrayOf(0, 0)
    }

    /**
     * The event is queued first, so animTask can poll it even when it is the one that starts the
     * drain.
     */
    private fun addToQueue(giftQueueInfo: VoiceRoomGiftBroadcastEvent) {
        mGiftQueue.offer(giftQueueInfo)
        Log.i(TAG, "isStartGetQueue : $isStartGetQueue")
        if (!isStartGetQueue) {
            isStartGetQueue = true
            startTask(0)
        }
    }


    private var handler = Handler(Looper.getMainLooper())
    /**
     * Each run handles at most one event; the next run is scheduled by the chain's end, a skipped
     * event or a failed icon load, not by this Runnable.
     */
    private var animTask: Runnable = object : Runnable {
        override fun run() {
            if (mGiftQueue == null || mGiftQueue.isEmpty()) {
                isStartGetQueue = false
            } else {
                handleMessage(mGiftQueue.poll())
            }
        }
    }

    private fun startTask(millisDelay: Long) {
        handler.postDelayed(animTask, millisDelay)
    }

    private fun handleMessage(giftQueueInfo: VoiceRoomGiftBroadcastEvent) {
        beginSend(giftQueueInfo)
    }

    /**
     * contains relies on VoiceRoomUserInfo.equals, so whether this probe with empty strings and
     * index -1 matches depends on how that class defines equality.
     */
    private fun isUidOnSeat(uid: Long): Boolean {
        return if (uid == VoiceRoomCore.getRoomOwId()) {
            true
        } else VoiceRoomCore.cacheRoomSeatInfo?.seat_guest?.contains(
                        VoiceRoomUserInfo(uid, "", "", -1)) == true

    }

    /**
     * count 1 animates uidTo alone, count above 1 animates every uid in toUids, and count 0 or
     * below leaves the list empty so the event is skipped; e.g. count 3 with toUids [a, b, c]
     * builds three views and only c is tagged to play next.
     */
    private fun beginSend(giftQueueInfo: VoiceRoomGiftBroadcastEvent) {
        val toUids: MutableList<Long> = ArrayList()
        if (giftQueueInfo.count == 1) {
            toUids.add(giftQueueInfo.uidTo)
        } else if (giftQueueInfo.count > 1) {
            toUids.addAll(giftQueueInfo.toUids)
        }
        if (FP.empty(toUids)) {
            startTask(0)
            return
        }

        val giftAnimRoot = requireView().findViewById<RelativeLayout>(R.id.channel_anim_root)
        // Clears views left by the previous gift before new ones are built.
        giftAnimRoot?.removeAllViews()
        val giftAnimViewList: MutableList<View> = ArrayList()
        for ((index, receiverUid) in toUids.withIndex()) {
            val giftAnimView = layoutInflater.inflate(R.layout.layout_gift_anim, null)
            giftAnimView.setTag(R.id.id_gift_anim_view_receiverUid, receiverUid)
            giftAnimView.setTag(R.id.id_gift_anim_view_senderUid, giftQueueInfo.uidFrom)
            // All views run the same durations at once, so the next gift waits for the last
            // receiver's hide to finish.
            giftAnimView.setTag(R.id.id_gift_anim_view_need_play_next, index == toUids.size - 1)
            val tvGiftAnimAmount = giftAnimView.findViewById<TextView>(R.id.tv_gift_anim_amount)
            tvGiftAnimAmount.text = getString(R.string.gift_text_count, giftQueueInfo.giftNum)
            val params = RelativeLayout.LayoutParams(mGiftWidth, mGiftWidth)
            params.addRule(RelativeLayout.CENTER_IN_PARENT)
            giftAnimView.layoutParams = params
            giftAnimViewList.add(giftAnimView)
        }
        // context!! throws if the fragment is no longer attached when this runs.
        ImageUtil.loadBitmapAsync(context!!, giftQueueInfo.giftIcon, object : ImageUtil.LoadBitmapListener {
            override fun onResourceReady(url: String?, bitmap: Bitmap?) {
                // If the fragment's view is already gone, the views are never added and no further
                // event is scheduled from here.
                if (view == null) return
                for (giftAnimView in giftAnimViewList) {
                    val ivAnim = giftAnimView.findViewById<ImageView>(R.id.iv_gift_anim)
                    ivAnim.setImageBitmap(bitmap)
                    val giftAnimRoot = requireView().findViewById<RelativeLayout>(R.id.channel_anim_root)
                    giftAnimRoot?.addView(giftAnimView)
                    val root = requireView().findViewById<RelativeLayout>(R.id.channel_anim_root)
                    root?.invalidate()
                    // Both tags were stored as Long in beginSend, so these casts match.
                    val receiverUid = giftAnimView.getTag(R.id.id_gift_anim_view_receiverUid) as Long
                    val senderUid = giftAnimView.getTag(R.id.id_gift_anim_view_senderUid) as Long
                    showStartAnim(giftAnimView, receiverUid, senderUid)
                }
            }

            // A failed icon load drops this gift and moves straight to the next queued event.
            override fun onResourceException(url: String?, err: String?) {
                startTask(0)
            }
        })
    }

    /**
     * The start point is the sender: a seated sender or the owner uses getReceiverViewPos, anyone
     * else starts 60dp above the host logo. The 800ms linear scale set is built from 0.2, 1.0 and
     * 0.7, and its end posts the move to the centre.
     */
    private fun showStartAnim(currentGiftView: View?, currentReceiverUid: Long, senderUid: Long) {
        currentGiftView ?: return
        val centerPos = viewInitCenterPos
        val receiverViewLoc =
                if (isUidOnSeat(senderUid)) getReceiverViewPos(senderUid) else {
                    val locationPos = VoiceRoomCore.getHostLogoPosition()
                    val hostPicLoc = intArrayOf(0, 0)
                    hostPicLoc[0] = locationPos[0]
                    hostPicLoc[1] = locationPos[1] - PixelUtil.dp2Px(context, 60f)
                    hostPicLoc
                }
        // Offsets are relative to the layout centre; e.g. centre (540, 1000) and sender (900, 200)
        // give translation (360, -800).
        val offsetX = receiverViewLoc[0] - centerPos[0].toFloat()
        val offsetY = receiverViewLoc[1] - centerPos[1].toFloat()
        currentGiftView.translationX = offsetX
        currentGiftView.translationY = offsetY
        val scaleXAnimation = AnimationUtil.getScaleXAnimation(currentGiftView, 0.2f, 1.0f, 0.7f)
        val scaleYAnimation = AnimationUtil.getScaleYAnimation(currentGiftView, 0.2f, 1.0f, 0.7f)
        val animatorSet = AnimatorSet()
        animatorSet.play(scaleXAnimation).with(scaleYAnimation)
        animatorSet.interpolator = LinearInterpolator()
        animatorSet.duration = 800
        animatorSet.addListener(object : Animator.AnimatorListener {
            override fun onAnimationStart(animator: Animator?) {}
            override fun onAnimationEnd(animator: Animator?) {
                mHandler.postDelayed(MoveCenterAnimationRunnable(currentGiftView, currentReceiverUid), 0)
            }

            override fun onAnimationCancel(animator: Animator?) {}
            override fun onAnimationRepeat(animator: Animator?) {}
        })
        animatorSet.start()
    }

    /**
     * Second flight leg: the amount label is hidden and the view travels from its current
     * translation to the receiver, with the same fallback of 60dp above the host logo for a
     * receiver not on a seat. clear set to true makes the end of the move start the hide.
     */
    private fun startMoveEndAnimation(currentGiftView: View, currentReceiverUid: Long) {
        val tvGiftAnimAmount = currentGiftView.findViewById<TextView>(R.id.tv_gift_anim_amount)
        tvGiftAnimAmount.visibility = View.GONE
        val receiverViewLoc = if (isUidOnSeat(currentReceiverUid)) getReceiverViewPos(currentReceiverUid) else {
            val locationPos = VoiceRoomCore.getHostLogoPosition()
            val hostPicLoc = intArrayOf(0, 0)
            hostPicLoc[0] = locationPos[0]
            hostPicLoc[1] = locationPos[1] - PixelUtil.dp2Px(context, 60f)
            hostPicLoc
        }
        val centerPos = viewInitCenterPos
        val endX = receiverViewLoc[0] - centerPos[0].toFloat()
        val endY = receiverViewLoc[1] - centerPos[1].toFloat()
        moveAnim(
                currentGiftView, currentGiftView.translationX, currentGiftView.translationY,
                endX, endY, true)
    }

    /**
     * First flight leg: translation (0, 0) is the layout centre, and clear set to false makes the
     * end of the move start the leg to the receiver.
     */
    private fun startMoveCenterAnimation(currentGiftView: View, currentReceiverUid: Long) {
        val tvGiftAnimAmount = currentGiftView.findViewById<TextView>(R.id.tv_gift_anim_amount)
        tvGiftAnimAmount.visibility = View.GONE
        moveAnim(
                currentGiftView, currentGiftView.translationX, currentGiftView.translationY,
                0f, 0f, false
        )
    }

    /**
     * Translation and scale run together for 1000ms; clear picks scale 1.5 to 1.0 for the receiver
     * leg, or 0.7 to 1.5 for the centre leg. The receiver uid is read back from the view tag for
     * the next leg.
     */
    private fun moveAnim(currentGiftView: View?, startX: Float, startY: Float, endX: Float, endY: Float, clear: Boolean) {
        currentGiftView ?: return
        val translateXAnimation = AnimationUtil.getTranslateXAnimation(currentGiftView, startX, endX)
        val translateYAnimation = AnimationUtil.getTranslateYAnimation(currentGiftView, startY, endY)
        val scaleXAnimation: Animator?
        val scaleYAnimation: Animator?
        if (clear) {
            scaleXAnimation = AnimationUtil.getScaleXAnimation(currentGiftView, 1.5f, 1.0f)
            scaleYAnimation = AnimationUtil.getScaleYAnimation(currentGiftView, 1.5f, 1.0f)
        } else {
            scaleXAnimation = AnimationUtil.getScaleXAnimation(currentGiftView, 0.7f, 1.5f)
            scaleYAnimation = AnimationUtil.getScaleYAnimation(currentGiftView, 0.7f, 1.5f)
        }
        val animatorSet = AnimatorSet()
        animatorSet.play(translateXAnimation).with(translateYAnimation).with(scaleXAnimation).with(
                scaleYAnimation)
        animatorSet.duration = 1000
        animatorSet.addListener(object : Animator.AnimatorListener {
            override fun onAnimationStart(animator: Animator) {}
            override fun onAnimationEnd(animator: Animator) {
                if (clear) {
                    mHandler.postDelayed(HideAnimationRunnable(currentGiftView), 0)
                } else {
                    val receiverUid = currentGiftView.getTag(R.id.id_gift_anim_view_receiverUid) as Long
                    mHandler.postDelayed(MoveEndAnimationRunnable(currentGiftView, receiverUid), 0)
                }
            }

            override fun onAnimationCancel(animator: Animator) {}
            override fun onAnimationRepeat(animator: Animator) {}
        })
        animatorSet.start()
    }

    /**
     * Scale values 1.0, 1.2 and 0.0 run for 800ms; at the end only the view tagged as last clears
     * the root and schedules animTask, and the others simply stay at their final scale until that
     * clear.
     */
    private fun hideAnim(currentGiftView: View?) {
        currentGiftView ?: return
        val scaleXAnimation = AnimationUtil.getScaleXAnimation(currentGiftView, 1.0f, 1.2f, 0.0f)
        val scaleYAnimation = AnimationUtil.getScaleYAnimation(currentGiftView, 1.0f, 1.2f, 0.0f)
        val animatorSet = AnimatorSet()
        animatorSet.play(scaleXAnimation).with(scaleYAnimation)
        animatorSet.duration = 800
        animatorSet.addListener(object : Animator.AnimatorListener {
            override fun onAnimationStart(animator: Animator?) {}
            override fun onAnimationEnd(animator: Animator?) {
                val needPlayNext = currentGiftView.getTag(R.id.id_gift_anim_view_need_play_next) as Boolean
                if (needPlayNext) {
                    // A detached fragment returns here, so the queue is not resumed.
                    if (view == null) return
                    isStartGetQueue = true
                    val giftAnimRoot = requireView().findViewById<RelativeLayout>(R.id.channel_anim_root)
                    giftAnimRoot?.removeAllViews()
                    startTask(0)
                }
            }

            override fun onAnimationCancel(animator: Animator?) {}
            override fun onAnimationRepeat(animator: Animator?) {}
        })
        animatorSet.start()
    }

    override fun onDestroy() {
        super.onDestroy()
        deInit()
    }

    /**
     * Drops the pending animTask, every queued chain step and all waiting events, and resets the
     * flag so a later addToQueue would start a fresh drain.
     */
    private fun deInit() {
        isStartGetQueue = false
        if (handler != null) {
            handler!!.removeCallbacksAndMessages(null)
        }
        mHandler.removeCallbacksAndMessages(null)
        mGiftQueue.clear()
    }

    /**
     * MAIN delivery means the queue, the flag and both handlers are touched from the main thread
     * for each incoming event.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    fun onGiftBroadcast(event: VoiceRoomGiftBroadcastEvent) {
        addToQueue(event)
    }

    companion object {
        const val TAG = "VoiceRoomGiftAnim"
        /**
         * JvmStatic lets Java callers use instance() as a static factory.
         */
        @JvmStatic
        fun instance(): VoiceRoomGiftAnimationFragment {
            return VoiceRoomGiftAnimationFragment()
        }
    }
}
