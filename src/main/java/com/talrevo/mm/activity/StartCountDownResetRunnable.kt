/*
 * Sets the consumer's label back to the get_code string and re-enables it so it can be tapped
 * again.
 */
package com.talrevo.mm.activity

import com.talrevo.mm.R

internal class StartCountDownResetRunnable(val countDown: StartCountDownConsumer) : Runnable {

    override fun run() {
        countDown.tv!!.apply {
            text = countDown.activity.getString(R.string.get_code)
            isEnabled = true
        }
    }

}
