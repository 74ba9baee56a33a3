/*
 * Updates a countdown label from emitted tick counts, showing 60 minus the count, and at count 60
 * schedules a reset of the label.
 */
package com.talrevo.mm.activity

import android.widget.TextView
import io.reactivex.functions.Consumer

internal class StartCountDownConsumer(val activity: NewIDCertificationActivity, val tv: TextView?) : Consumer<Long> {

    override fun accept(count: Long) {
        tv?.apply {
            // For example, a count of 45 shows 15.
            val r = 60L - count
            text = String.format("等待(%d)", r)
            // Restore the button one second after the countdown reaches its end
            if (count == 60L) {
                postDelayed(StartCountDownResetRunnable(this@StartCountDownConsumer), 1000)
            }
        }
    }

}
