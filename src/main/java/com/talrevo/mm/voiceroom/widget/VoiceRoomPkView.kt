/*
 * Shows a voice-room PK in two panels, a small "mini" bar and a larger "max" detail panel, driven
 * by EventBus events received on the main thread. A PK info event starts the PK state, restarts
 * the countdown when the PK id changes, and refreshes names, scores, avatars and both progress
 * bars from the cached PK info. A stop event stops both timers, opens the max panel with the final
 * scores and win/draw/lose icons, then hides it after a delay. The flags isInPk, showState and
 * isBottomExtensionShow together decide whether the mini bar is visible. The view subscribes to
 * events while attached and unsubscribes and cancels its timers on detach.
 */
package com.talrevo.mm.voiceroom.widget

import android.animation.AnimatorSet
import android.animation.ObjectAnimator
import android.content.Context
import android.support.constraint.ConstraintLayout
import android.util.AttributeSet
import android.view.LayoutInflater
import android.view.View
import android.view.animation.AccelerateDecelerateInterpolator
import android.widget.ImageView
import android.widget.TextView

import com.talrevo.mm.R
import com.talrevo.mm.app.AppExecutors
import com.talrevo.mm.core.room.VoiceRoomCore
import com.talrevo.mm.core.room.bean.VoiceRoomPkInfo
import com.talrevo.mm.core.room.event.VoiceRoomPkInfoUpdateEvent
import com.talrevo.mm.core.room.event.VoiceRoomPkStopEvent
import com.talrevo.mm.util.ImageUtil
import com.talrevo.mm.util.PixelUtil
import com.talrevo.mm.util.TimeUtils
import com.talrevo.mm.voiceroom.event.BottomExtensionAreaShowStateChangeEvent
import com.talrevo.mm.widgt.CircleImageView
import com.talrevo.mm.widgt.CountDownTimer
import com.orhanobut.logger.Logger

import org.greenrobot.eventbus.EventBus
import org.greenrobot.eventbus.Subscribe
import org.greenrobot.eventbus.ThreadMode

/**
 * 房间Pk 视图
 */
class VoiceRoomPkView : ConstraintLayout {

    /**
     * The PK last started here; its id is compared with incoming PK info to tell a new PK from an
     * update to the current one.
     */
    private var currentPkInfo: VoiceRoomPkInfo? = null
    private var pkCountDownTimer: CountDownTimer? = null
    /**
     * Null whenever no 10-second animation is running; the main countdown only starts a new
     * animation while this is null.
     */
    private var pkCountdownTimerMini: CountDownTimer? = null
    /**
     * Set from the PK info, then decremented once per tick of the main countdown and shown as the
     * remaining time.
     */
    private var pkLeftSeconds: Int = 0 //剩余持续时间
    private var isInPk = false //是否正在PK
    private var isBottomExtensionShow = false
    /**
     * While 1, bottom-extension events do not toggle the mini bar, because the user has the max
     * panel open.
     */
    private var showState = 0 //0隐藏max页面 1显示max页面

    @JvmOverloads
    constructor(context: Context?, attrs: AttributeSet? = null, defStyle: Int = 0) : super(context, attrs, defStyle) {
        // Attaches the layout to this view, so every later findViewById call searches the inflated
        // children.
        LayoutInflater.from(context).inflate(R.layout.layout_voice_room_pk_view, this, true)
        //pk布局
        findViewById<ConstraintLayout>(R.id.cl_pk_mini_view)?.setOnClickListener(object : OnClickListener {
            override fun onClick(v: View?) {
                // Tapping the mini bar swaps it for the max panel.
                hidePkMiniView()
                showPkMaxView()
                showState = 1
            }
        })

        //关闭pk detail页面按钮
        findViewById<ImageView>(R.id.iv_max_view_close)?.setOnClickListener(object : OnClickListener {
            override fun onClick(v: View?) {
                hidePkMaxView()
                // The mini bar comes back only while a PK is running; once a PK has ended, closing
                // the panel leaves neither panel visible.
                if (isInPk) {
                    showPkMiniView()
                }
                showState = 0
            }
        })
    }


    /**
     * 底部扩展view 显示隐藏状态改变
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    fun onBottomExtensionAreaShowStateChange(event: BottomExtensionAreaShowStateChangeEvent) {
        isBottomExtensionShow = event.isShow
        // Only reacts during a PK and while the max panel is closed: the mini bar hides while the
        // bottom extension is shown and reappears when it is hidden.
        if (isInPk && showState == 0) {
            if (isBottomExtensionShow) {
                hidePkMiniView()
            } else {
                showPkMiniView()
            }
        }
    }


    /**
     * Pk信息更新事件
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    fun onPkInfoEvent(event: VoiceRoomPkInfoUpdateEvent) {
        if (event.pkInfo != null) {
            if (isInPk) {
                // A repeat event for the same PK id only refreshes the data, while a different id
                // restarts the countdown for the new PK.
                if (currentPkInfo == null || currentPkInfo!!.id != event.pkInfo!!.id) {
                    //重新开启的Pk
                    currentPkInfo = event.pkInfo
                    startCountdown(event.pkInfo!!)
                }
                updatePkInfo()
            } else {
                // The first event of a PK marks it running and starts the countdown; the mini bar
                // is shown unless the bottom extension is currently visible.
                isInPk = true
                currentPkInfo = event.pkInfo
                startCountdown(event.pkInfo!!)
                updatePkInfo()
                if (!isBottomExtensionShow) {
                    showPkMiniView()
                }
            }
        }
    }


    /**
     * Pk结束事件
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    fun onPkStopEvent(event: VoiceRoomPkStopEvent) {
        //先隐藏掉小页面
        hidePkMiniView()
        // Both timers are cancelled, so no further tick can update the remaining time or start the
        // 10-second animation after the PK has ended.
        pkCountDownTimer?.cancel()
        pkCountdownTimerMini?.cancel()
        pkCountdownTimerMini = null
        findViewById<View>(R.id.v_pk_time_countdown_bg)?.visibility = View.GONE
        findViewById<TextView>(R.id.tv_pk_countdown_time)?.visibility = View.GONE
        isInPk = false
        //显示结果
        showPkMaxView()
        showPkResult(event)
    }


    private fun showPkResult(event: VoiceRoomPkStopEvent) {

        //设置两方结果：
        findViewById<TextView>(R.id.tv_group_a_score_big)?.text = event.groupAScore.toString()
        findViewById<TextView>(R.id.tv_group_b_score_big)?.text = event.groupBScore.toString()
        findViewById<TextView>(R.id.tv_pk_left_time)?.text = "已结束"



        // Equal scores give both sides the draw icon; otherwise the higher score gets the success
        // icon. For example, 12 against 8 marks group A as the winner.
        if (event.groupAScore == event.groupBScore) {
            findViewById<ImageView>(R.id.iv_group_a_pk_result)?.setImageResource(R.drawable.icon_pk_result_draw)
            findViewById<ImageView>(R.id.iv_group_b_pk_result)?.setImageResource(R.drawable.icon_pk_result_draw)
        } else if (event.groupAScore > event.groupBScore) {
            findViewById<ImageView>(R.id.iv_group_a_pk_result)?.setImageResource(R.drawable.icon_pk_result_success)
            findViewById<ImageView>(R.id.iv_group_b_pk_result)?.setImageResource(R.drawable.icon_pk_result_fail)
        } else {
            findViewById<ImageView>(R.id.iv_group_a_pk_result)?.setImageResource(R.drawable.icon_pk_result_fail)
            findViewById<ImageView>(R.id.iv_group_b_pk_result)?.setImageResource(R.drawable.icon_pk_result_success)
        }

        findViewById<ImageView>(R.id.iv_group_a_pk_result)?.visibility = View.VISIBLE
        findViewById<ImageView>(R.id.iv_group_b_pk_result)?.visibility = View.VISIBLE

        //6秒后隐藏结果页面
        AppExecutors.getDefault().mainThreadIO().executeDelay(object : Runnable {
            override fun run() {
                hidePkMaxView()
                findViewById<ImageView>(R.id.iv_group_a_pk_result)?.visibility = View.GONE
                findViewById<ImageView>(R.id.iv_group_b_pk_result)?.visibility = View.GONE
            }
        }, 6000)
    }


    private fun hidePkMaxView() {
        findViewById<ConstraintLayout>(R.id.cl_pk_max_view)?.visibility = View.GONE
    }

    private fun showPkMaxView() {
        findViewById<ConstraintLayout>(R.id.cl_pk_max_view)?.visibility = View.VISIBLE
    }


    /**
     * Sets the number, then scales the text from 1x to 2x and back to 1x over 200 ms, producing
     * one pulse per tick.
     */
    private fun playCountdownAnimation(time: Long) {
        findViewById<TextView>(R.id.tv_pk_countdown_time)?.text = time.toString()
        val scaleUpX = ObjectAnimator.ofFloat(findViewById<TextView>(R.id.tv_pk_countdown_time), View.SCALE_X, 1f, 2f, 1f)
        val scaleUpY = ObjectAnimator.ofFloat(findViewById<TextView>(R.id.tv_pk_countdown_time), View.SCALE_Y, 1f, 2f, 1f)
        val animatorSet = AnimatorSet().apply {
            playTogether(scaleUpX, scaleUpY)
            duration = 200
            interpolator = AccelerateDecelerateInterpolator()
        }
        animatorSet.start()
    }

    private fun startPkCountdownAnimation() {
        pkCountdownTimerMini?.cancel()
        // A 10-second timer with one-second ticks; each tick shows millisUntilFinished divided by
        // 1000, and integer division drops the fraction of a second.
        pkCountdownTimerMini = object : CountDownTimer(10 * 1000, 1000) {
            override fun onTick(millisUntilFinished: Long) {
                playCountdownAnimation(millisUntilFinished / 1000)
            }

            override fun onFinish() {
                // Clearing the reference lets startCountdown's null check allow a later animation.
                pkCountdownTimerMini = null
            }
        }
        findViewById<View>(R.id.v_pk_time_countdown_bg)?.visibility = View.VISIBLE
        findViewById<TextView>(R.id.tv_pk_countdown_time)?.visibility = View.VISIBLE
        pkCountdownTimerMini?.start()
    }


    private fun startCountdown(pkInfo: VoiceRoomPkInfo) {
        pkLeftSeconds = pkInfo.leftSeconds
        // One second is added because every tick decrements before displaying. With leftSeconds =
        // 60 the field becomes 61, and the first tick shows 60.
        pkLeftSeconds = pkLeftSeconds + 1
        pkCountDownTimer?.cancel()
        pkCountDownTimer = object : CountDownTimer(pkLeftSeconds * 1000L, 1000) {
            override fun onTick(millisUntilFinished: Long) {
                --pkLeftSeconds
                //小页面10秒倒计时动画
                if (pkLeftSeconds == 10 && pkCountdownTimerMini == null) {
                    startPkCountdownAnimation()
                }
                // After each decrement, the remaining seconds are formatted by TimeUtils.secToTime
                // and written to the time label.
                findViewById<TextView>(R.id.tv_pk_left_time)?.text = TimeUtils.secToTime(pkLeftSeconds)
            }

            override fun onFinish() {
                Logger.i("pkCountDown onFinish")
            }
        }
        pkCountDownTimer?.start()
    }


    /**
     * 更新一些数据
     */
    private fun updatePkInfo() {

        // The view reads the PK info cached by VoiceRoomCore rather than the event payload, and
        // does nothing if no cached info exists.
        val cachePkInfo = VoiceRoomCore.getCachePkInfo() ?: return

        // A type of 1 selects the head-count voting label; any other value selects the
        // diamond-count label.
        findViewById<TextView>(R.id.tv_pk_type)?.text =  if (cachePkInfo.type == 1) "按人数进行投票" else "按钻石数量进行投票"

        val groupAScore = cachePkInfo.groupAScore
        val groupBScore = cachePkInfo.groupBScore


        //小页面
        findViewById<TextView>(R.id.tv_group_a_name_mini)?.text = cachePkInfo.groupAUsers[0].nick
        findViewById<TextView>(R.id.tv_group_b_name_mini)?.text = cachePkInfo.groupBUsers[0].nick

        //大页面名字
        findViewById<TextView>(R.id.tv_group_a_name_max)?.text = cachePkInfo.groupAUsers[0].nick
        findViewById<TextView>(R.id.tv_group_b_name_max)?.text = cachePkInfo.groupBUsers[0].nick

        // The same two scores are written to both the small and the big score labels.
        findViewById<TextView>(R.id.tv_group_a_score_small)?.text = groupAScore.toString()
        findViewById<TextView>(R.id.tv_group_b_score_small)?.text = groupBScore.toString()

        findViewById<TextView>(R.id.tv_group_a_score_big)?.text = groupAScore.toString()
        findViewById<TextView>(R.id.tv_group_b_score_big)?.text = groupBScore.toString()

        //头像
        ImageUtil.loadImage(context, cachePkInfo.groupAUsers[0].avatar, R.mipmap.default_avatar, findViewById<CircleImageView>(R.id.iv_group_a_member_logo))
        ImageUtil.loadImage(context, cachePkInfo.groupBUsers[0].avatar, R.mipmap.default_avatar, findViewById<CircleImageView>(R.id.iv_group_b_member_logo))

        // One ratio pair feeds both bars, so the mini bar and the max bar always show the same
        // split.
        val pkProgressRatio = getPkProgressRatio(groupAScore, groupBScore)
        updateProgressBarMini(Pair(pkProgressRatio.first, pkProgressRatio.second))
        updateProgressBarMax(Pair(pkProgressRatio.first, pkProgressRatio.second))
    }

    /**
     * 更新大进度条
     * @param pkRatio 要显示pk结果的
     */
    private fun updateProgressBarMax(pkRatio: Pair<Float, Float>) {
        // The left share is clamped to 5%–95% of a 230 dp track, so each side stays visible. For
        // example, with fullWidth 690 px, leftMax is 655 and leftMin is 35. A 0 to 10 score gives
        // left 35 and right 655.
        val fullWidth = PixelUtil.dp2Px(context, 230f)
        val leftMax = (fullWidth * 0.95f).toInt()
        val leftMin = fullWidth - leftMax

        // 计算新的宽度
        var leftWidth = (fullWidth * pkRatio.first).toInt()
        // The two widths always add up to fullWidth, because the right width is whatever the
        // clamped left width leaves.
        if (leftWidth > leftMax) {
            leftWidth = leftMax
        }
        if (leftWidth < leftMin) {
            leftWidth = leftMin
        }
        val rightWidth = fullWidth - leftWidth

        // 设置左边进度条的宽度
        val leftParams = findViewById<ImageView>(R.id.iv_pk_progress_bar_a_big)?.layoutParams
        leftParams?.width = leftWidth
        findViewById<ImageView>(R.id.iv_pk_progress_bar_a_big)?.layoutParams = leftParams

        // 设置右边进度条的宽度
        val rightParams = findViewById<ImageView>(R.id.iv_pk_progress_bar_b_big)?.layoutParams
        rightParams?.width = rightWidth
        findViewById<ImageView>(R.id.iv_pk_progress_bar_b_big)?.layoutParams = rightParams
    }

    /**
     * 更新小进度条
     * @param pkRatio 要显示pk结果的
     */
    private fun updateProgressBarMini(pkRatio: Pair<Float, Float>) {
        // Same clamping as the max bar on a 105 dp track. For example, with fullWidth 315 px,
        // leftMax is 299 and leftMin is 16.
        val fullWidth = PixelUtil.dp2Px(context, 105f)
        val leftMax = (fullWidth * 0.95f).toInt()
        val leftMin = fullWidth - leftMax

        // 计算新的宽度
        var leftWidth = (fullWidth * pkRatio.first).toInt()
        if (leftWidth > leftMax) {
            leftWidth = leftMax
        }
        if (leftWidth < leftMin) {
            leftWidth = leftMin
        }

        val rightWidth = fullWidth - leftWidth

        // 设置左边进度条的宽度
        val leftParams = findViewById<ImageView>(R.id.iv_pk_progress_bar_a_small)?.layoutParams
        leftParams?.width = leftWidth
        findViewById<ImageView>(R.id.iv_pk_progress_bar_a_small)?.layoutParams = leftParams

        // 设置右边进度条的宽度
        val rightParams = findViewById<ImageView?>(R.id.iv_pk_progress_bar_b_small)?.layoutParams
        rightParams?.width = rightWidth
        findViewById<ImageView>(R.id.iv_pk_progress_bar_b_small)?.layoutParams = rightParams
    }

    // 根据两个分数计算进度条的比例，返回一个Pair，包含两个Float值
    private fun getPkProgressRatio(groupAScore: Int, groupBScore: Int): Pair<Float, Float> {
        // 计算总分，如果总分为0，返回默认值0.5和0.5
        val totalScore = groupAScore + groupBScore
        // A zero total would otherwise divide by zero, so an even split is shown before any votes
        // arrive.
        if (totalScore == 0) {
            return Pair(0.5f, 0.5f)
        }

        // 计算两个分数的比例，并返回一个Pair，包含两个Float值
        val leftRatio = groupAScore.toFloat() / totalScore.toFloat()
        val rightRatio = groupBScore.toFloat() / totalScore.toFloat()
        return Pair(leftRatio, rightRatio)
    }


    private fun showPkMiniView() {
        findViewById<ConstraintLayout>(R.id.cl_pk_mini_view)?.visibility = View.VISIBLE
    }

    private fun hidePkMiniView() {
        findViewById<ConstraintLayout>(R.id.cl_pk_mini_view)?.visibility = View.GONE
    }


    override fun onAttachedToWindow() {
        super.onAttachedToWindow()
        // The check prevents registering twice if the view is attached again while still
        // registered.
        if (!EventBus.getDefault().isRegistered(this)) {
            EventBus.getDefault().register(this)
        }
    }

    /**
     * Called when the view is detached from a window.
     */
    override fun onDetachedFromWindow() {
        super.onDetachedFromWindow()
        // Unsubscribing and cancelling both timers stops events and ticks from touching the view
        // after it leaves the window. Clearing the references also lets the next PK start fresh
        // timers.
        EventBus.getDefault().unregister(this)
        pkCountDownTimer?.cancel()
        pkCountdownTimerMini?.cancel()
        pkCountdownTimerMini = null
        pkCountDownTimer = null
    }


}
