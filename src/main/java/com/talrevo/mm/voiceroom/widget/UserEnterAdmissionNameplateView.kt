/*
 * Shows user-entry nameplates one at a time. Each incoming event is queued, and a single playback
 * chain pops the head, fills the medal image and nickname, and runs a slide-in, hold and slide-out
 * animation. The end of that animation triggers the next pop. An AtomicBoolean marks whether the
 * chain is active, so only an event arriving while idle starts it; the flag is cleared once the
 * queue runs dry.
 */
package com.talrevo.mm.voiceroom.widget

import android.animation.Animator
import android.animation.AnimatorListenerAdapter
import android.animation.AnimatorSet
import android.animation.ObjectAnimator
import android.content.Context
import android.support.constraint.ConstraintLayout
import android.util.AttributeSet
import android.view.LayoutInflater
import android.view.View
import android.widget.ImageView
import android.widget.TextView

import com.talrevo.mm.R
import com.talrevo.mm.core.room.event.UserEnterWithAdmissionNameplateEvent
import com.talrevo.mm.util.ImageUtil
import com.talrevo.mm.util.PixelUtil

import java.util.LinkedList
import java.util.concurrent.atomic.AtomicBoolean

class UserEnterAdmissionNameplateView @JvmOverloads constructor(context: Context?, attrs: AttributeSet? = null,
                                                                defStyleAttr: Int = 0) : ConstraintLayout(context, attrs, defStyleAttr) {

    init {
        LayoutInflater.from(context).inflate(R.layout.layout_user_enter_admission_view, this, true)
    }

    private val isRunning = AtomicBoolean(false)

    private val admissionQueen = LinkedList<UserEnterWithAdmissionNameplateEvent>()

    /**
     * compareAndSet lets only the event that finds the view idle start playNext. Later events wait
     * in the queue for the running chain.
     */
    fun onUserEnterWithAdmissionNameplateEvent(event: UserEnterWithAdmissionNameplateEvent) {
        admissionQueen.add(event)
        if (isRunning.compareAndSet(false, true)) {
            playNext()
        }
    }

    /**
     * Only empties the queue. An animation in progress still finishes, then playNext finds nothing
     * and resets isRunning.
     */
    fun release(){
        admissionQueen.clear()
    }

    private fun playNext() {
        var event: UserEnterWithAdmissionNameplateEvent? = null
        try {
            // removeFirst throws on an empty queue; the catch turns that into a null event, which
            // ends the chain.
            event = admissionQueen.removeFirst()
        } catch (e: Exception) {//ignore
        }
        if (event != null) {
            ImageUtil.loadImage(context, event.userAdmissionNameplateInfo.link, -1,
                    findViewById<ImageView>(R.id.iv_user_enter_admission_medal))
            findViewById<TextView>(R.id.tv_user_enter_admission_nick)?.text = event.userNick
            visibility = View.VISIBLE
            // Timeline per entry: slide in from -125dp over 500 ms, hold 2000 ms, slide out over
            // 500 ms, then stay off-screen 500 ms. Each nameplate therefore takes 3500 ms before
            // the next begins.
            val transX = PixelUtil.dp2Px(context, 125f).toFloat()
            val animatorSet = AnimatorSet()
            val animator1 = ObjectAnimator.ofFloat(this, View.TRANSLATION_X, -transX, 0f)
            animator1.duration = 500L
            val animator2 = ObjectAnimator.ofFloat(this, View.TRANSLATION_X, 0f, 0f)
            animator2.duration = 2000L
            val animator3 = ObjectAnimator.ofFloat(this, View.TRANSLATION_X, 0f, -transX)
            animator3.duration = 500L
            val animator4 = ObjectAnimator.ofFloat(this, View.TRANSLATION_X, -transX, -transX)
            animator4.duration = 500L
            animator4.addListener(object : AnimatorListenerAdapter() {
                // Hiding the view and calling playNext only after the last step keeps entries
                // strictly one after another.
                override fun onAnimationEnd(animation: Animator?) {
                    super.onAnimationEnd(animation)
                    visibility = View.GONE
                    playNext()
                }
            })
            animatorSet.playSequentially(animator1, animator2, animator3, animator4)
            animatorSet.start()
        } else {
            isRunning.set(false)
        }
    }
}
