/*
 * Shows a centered dialog where the user types an SMS verification code. The title travels in the
 * argument bundle: show() puts it there, onCreate reads it, and onViewCreated writes it into the
 * title view. show() then casts the fragment it gets back and attaches the completion listener.
 * When the code input reports a finished code, the listener receives it and the dialog dismisses
 * itself; onDestroy drops the listener. The listener lives only in a field, so a fragment the
 * system recreates from its arguments has none, and completion then only dismisses.
 */
package com.talrevo.mm.component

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
import android.widget.TextView

import com.talrevo.mm.R
import com.talrevo.mm.util.PixelUtil
import com.talrevo.mm.util.ViewUtils
import com.dalimao.corelibrary.VerificationCodeInput

/**
 * 验证码输入弹窗
 */
class CommonSmsCodeInputDialog : DialogFragment() {
    /**
     * Throws NullPointerException when the fragment has no view, so call it only after the view is
     * created and before it is destroyed.
     */
    private fun requireView(): View = view!!

    /**
     * Set by show() after the fragment is created and cleared in onDestroy; while it is null, a
     * completed code is dropped.
     */
    private var codeCompleteListener: OnSmsCodeCompleteListener? = null

    /**
     * Empty until onCreate copies the argument in, and it stays empty if the argument is missing.
     */
    private var title = ""

    companion object {
        /**
         * Passed as the fragment tag to ViewUtils.showPopupComponent.
         */
        const val TAG = "CommonSmsCodeInputDialog"
        /**
         * The bundle key shared by show(), which writes the title, and onCreate, which reads it.
         */
        const val KEY_TITLE = "key_title"

        @JvmStatic
        fun show(activity: Activity,
                 manager: FragmentManager,
                 title: String,
                 codeCompleteListener: OnSmsCodeCompleteListener) {
            val args = Bundle()
            args.putString(KEY_TITLE, title)
            // The cast throws ClassCastException if the returned fragment is not a
            // CommonSmsCodeInputDialog.
            val fragment = ViewUtils.showPopupComponent(activity, manager, args, CommonSmsCodeInputDialog::class.java, TAG)
            (fragment as CommonSmsCodeInputDialog).setCodeCompleteListener(codeCompleteListener)
        }
    }

    fun setCodeCompleteListener(listener: OnSmsCodeCompleteListener) {
        this.codeCompleteListener = listener
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // setStyle must run before onCreateDialog builds the dialog, which is why it is called in
        // onCreate.
        setStyle(STYLE_NORMAL, android.R.style.Theme_Black_NoTitleBar_Fullscreen)
        // If there are no arguments or no title, the title falls back to an empty string rather
        // than null.
        title = arguments?.getString(KEY_TITLE) ?: ""
    }

    override fun onCreateDialog(savedInstanceState: Bundle?): Dialog {
        val dialog = super.onCreateDialog(savedInstanceState)
        // Both a touch outside the window and the back key cancel the dialog.
        dialog.setCanceledOnTouchOutside(true)
        isCancelable = true
        dialog.requestWindowFeature(Window.FEATURE_NO_TITLE)
        dialog.window?.setDimAmount(0.6f)
        // Clearing FLAG_ALT_FOCUSABLE_IM lets the window take keyboard input, and the next line
        // shows the keyboard at once and resizes the window around it.
        dialog.window?.clearFlags(WindowManager.LayoutParams.FLAG_ALT_FOCUSABLE_IM)
        dialog.window?.setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_ALWAYS_VISIBLE or WindowManager.LayoutParams.SOFT_INPUT_ADJUST_RESIZE)
        dialog.window?.addFlags(WindowManager.LayoutParams.FLAG_DIM_BEHIND)
        dialog.window?.setWindowAnimations(R.style.DialogAnimation)
        dialog.window?.setBackgroundDrawableResource(R.color.transparent)
        dialog.window?.setGravity(Gravity.CENTER)
        // Fixes the window at 250 by 150 dp, converted to pixels for the current context.
        dialog.window?.setLayout(PixelUtil.dp2Px(context, 250f), PixelUtil.dp2Px(context, 150f))
        return dialog
    }

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? {
        return inflater.inflate(R.layout.layout_common_sms_code_input_dialog, container, false)
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        // findViewById returns null if the layout lacks this id, and the safe call then skips
        // wiring the listener.
        val verifyCodeInput: VerificationCodeInput? = requireView().findViewById(R.id.verify_code_input)
        verifyCodeInput?.setOnCompleteListener(object : VerificationCodeInput.Listener {
            override fun onComplete(content: String?) {
                // The !! throws if the input reports a null code; the listener is called before
                // the dismissal.
                codeCompleteListener?.onCodeComplete(content!!)
                // Dismissing while allowing state loss avoids an exception if the host state has
                // already been saved.
                dismissAllowingStateLoss()
            }
        })
        val tvTitle: TextView? = requireView().findViewById(R.id.tv_common_sms_input_title)
        if (tvTitle != null) {
            tvTitle.text = title
        }
    }

    override fun onDestroy() {
        super.onDestroy()
        // Drops the reference so the destroyed dialog no longer holds the caller's listener.
        codeCompleteListener = null
    }

    interface OnSmsCodeCompleteListener {

        /**
         * Receives the completed code as a non-null string.
         */
        fun onCodeComplete(code: String)
    }
}
