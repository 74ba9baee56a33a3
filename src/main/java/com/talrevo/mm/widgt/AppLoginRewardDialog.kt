/*
 * Shows a centred popup with the user's consecutive login day count and today's coin reward. The
 * static show() puts both numbers into the argument bundle and hands it to
 * ViewUtils.showPopupComponent. onCreate reads the numbers back into fields, and onCreateDialog
 * styles and sizes the window. onViewCreated then writes the numbers into two text views. Because
 * the values travel as fragment arguments rather than through setters, they are still there when
 * the framework recreates the fragment.
 */
package com.talrevo.mm.widgt

import android.annotation.SuppressLint
import android.app.Activity
import android.app.Dialog
import android.os.Bundle
import android.support.v4.app.DialogFragment
import android.support.v4.app.FragmentManager
import android.view.Gravity
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.view.Window
import android.view.WindowManager
import android.widget.ImageView
import android.widget.TextView

import com.talrevo.mm.R
import com.talrevo.mm.util.PixelUtil
import com.talrevo.mm.util.ViewUtils

class AppLoginRewardDialog : DialogFragment() {

    companion object {
        const val TAG = "AppLoginRewardDialog"
        const val KEY_DAY_COUNT = "key_day_count"
        const val KEY_FREE_COIN = "key_free_coin"

        @JvmStatic
        fun show(activity: Activity, manager: FragmentManager, dayCount: Int, freeCoin: Int) {
            val bundle = Bundle().apply {
                putInt(KEY_DAY_COUNT, dayCount)
                putInt(KEY_FREE_COIN, freeCoin)
            }
            ViewUtils.showPopupComponent(activity, manager, bundle,
                AppLoginRewardDialog::class.java, TAG)
        }
    }

    /**
     * Both fields stay 0 when arguments are missing or lack the keys, so the text then shows 0.
     */
    private var dayCount: Int = 0
    private var freeCoin: Int = 0

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // The theme is full-screen and untitled, and onCreateDialog then shrinks the window to a
        // fixed box.
        setStyle(STYLE_NORMAL, android.R.style.Theme_Black_NoTitleBar_Fullscreen)
        arguments?.let { ars ->
            dayCount = ars.getInt(KEY_DAY_COUNT, 0)
            freeCoin = ars.getInt(KEY_FREE_COIN, 0)
        }
    }

    override fun onCreateDialog(savedInstanceState: Bundle?): Dialog {
        val dialog = super.onCreateDialog(savedInstanceState)
        // A tap outside, the back key or the close button each dismiss the dialog.
        dialog.setCanceledOnTouchOutside(true)
        isCancelable = true
        dialog.requestWindowFeature(Window.FEATURE_NO_TITLE)
        dialog.window?.setDimAmount(0.6f)
        dialog.window?.addFlags(WindowManager.LayoutParams.FLAG_DIM_BEHIND)
        dialog.window?.setWindowAnimations(R.style.DialogAnimation)
        dialog.window?.setBackgroundDrawableResource(R.color.transparent)
        dialog.window?.setGravity(Gravity.CENTER)
        // The fixed box is 231.5 by 338 dp, converted to pixels for the current screen density, so
        // it keeps the same physical size across devices.
        dialog.window?.setLayout(PixelUtil.dp2Px(activity, 231.5f), PixelUtil.dp2Px(activity, 338f))

        return dialog
    }

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? {
        return inflater.inflate(R.layout.app_login_reward_dialog, container, false)
    }

    @SuppressLint("SetTextI18n")
    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        // this.view is the view that onCreateView just returned, the same one passed in as the
        // parameter.
        val closeBtn = this.view!!.findViewById<ImageView>(R.id.iv_close_button)
        closeBtn?.setOnClickListener(object : View.OnClickListener {
            override fun onClick(v: View?) {
                // dismissAllowingStateLoss avoids the exception plain dismiss throws after the
                // activity has saved its state.
                dismissAllowingStateLoss()
            }
        })
        val tvDayCount = this.view!!.findViewById<TextView>(R.id.tv_login_day_count)
        // The count is spliced into fixed text, so a dayCount of 3 puts "3" between the two
        // literal parts.
        tvDayCount?.text = "你已连续登录" + dayCount + "天"
        val tvFreeCoin = this.view!!.findViewById<TextView>(R.id.tv_login_reward_free_coin)
        tvFreeCoin?.text = "今天获得奖励+" + freeCoin + "金币"
    }
}
