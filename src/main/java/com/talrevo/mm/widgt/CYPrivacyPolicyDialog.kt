/*
 * Shows the privacy-policy and user-agreement text with two inline links and buttons to agree or
 * disagree. show() creates the fragment through ViewUtils.showPopupComponent and then attaches the
 * caller's listener to the returned instance. The listener is held only in a field, not in the
 * argument bundle. Agreeing calls onOk, stores a true flag in CommonPref under
 * KEY_PRIVACY_POLICY_AGREE and dismisses. Disagreeing calls onCancel and dismisses. In the body
 * text, two ClickableTextSpan ranges are found by searching for bracketed titles, and each opens a
 * web page.
 */
package com.talrevo.mm.widgt

import android.app.Activity
import android.app.Dialog
import android.graphics.Color
import android.os.Bundle
import android.support.v4.app.DialogFragment
import android.support.v4.app.FragmentManager
import android.text.Spannable
import android.text.SpannableString
import android.text.method.LinkMovementMethod
import android.view.Gravity
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.view.Window
import android.view.WindowManager
import android.widget.TextView

import com.talrevo.mm.R
import com.talrevo.mm.app.AppURLProvider
import com.talrevo.mm.util.ActivityUtil
import com.talrevo.mm.util.CommonPref
import com.talrevo.mm.util.ResolutionUtils
import com.talrevo.mm.util.ViewUtils

class CYPrivacyPolicyDialog :  DialogFragment() {
    companion object {
        const val TAG = "CYPrivacyPolicyDialog"
        const val KEY_PRIVACY_POLICY_AGREE = "key_privacy_policy_agree"

        @JvmStatic
        fun show(activity: Activity, manager: FragmentManager, okCancelListener: OkCancelListener) {
            // The returned component is cast to this class so the listener can be set on the
            // instance being shown.
            val ft = ViewUtils.showPopupComponent(activity, manager, Bundle(),
                CYPrivacyPolicyDialog::class.java, TAG)
            (ft as CYPrivacyPolicyDialog).setOkCancelListener(okCancelListener)
        }
    }

    /**
     * The listener stays null until set. Every call on it is null-safe, so without one the buttons
     * only dismiss.
     */
    private var okCancelListener: OkCancelListener? = null

    fun setOkCancelListener(listener: OkCancelListener) {
        okCancelListener = listener
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setStyle(STYLE_NORMAL, android.R.style.Theme_Black_NoTitleBar_Fullscreen)
    }

    override fun onCreateDialog(savedInstanceState: Bundle?): Dialog {
        val dialog = super.onCreateDialog(savedInstanceState)
        dialog.setCanceledOnTouchOutside(true)
        isCancelable = true
        dialog.requestWindowFeature(Window.FEATURE_NO_TITLE)
        dialog.window?.setDimAmount(0.6f)
        dialog.window?.addFlags(WindowManager.LayoutParams.FLAG_DIM_BEHIND)
        dialog.window?.setWindowAnimations(R.style.DialogAnimation)
        dialog.window?.setBackgroundDrawableResource(R.color.transparent)
        dialog.window?.setGravity(Gravity.CENTER)
        // The window gets 84% of screen width and 70% of height. For example, 1080x1920 gives
        // 907x1344 after truncation.
        val width = ResolutionUtils.getScreenWidth(activity)
        val height = ResolutionUtils.getScreenHeight(activity)
        dialog.window?.setLayout((width * 0.84).toInt(), (height * 0.7).toInt())

        return dialog
    }

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? {
        return inflater.inflate(R.layout.layout_cy_privacy_policy_dialog, container, false)
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        val disagreeButton = this.view!!.findViewById<TextView>(R.id.tv_button_disagree_privacy_policy)
        disagreeButton?.setOnClickListener(object : View.OnClickListener {
            override fun onClick(v: View?) {
                // The listener is told before dismissal, while the fragment is still attached.
                okCancelListener?.onCancel()
                dismissAllowingStateLoss()
            }
        })
        val agreeButton = this.view!!.findViewById<TextView>(R.id.tv_button_agree_privacy_policy)
        agreeButton?.setOnClickListener(object : View.OnClickListener {
            override fun onClick(v: View?) {
                // The callback runs first, then the agreement flag is written, then the dialog
                // closes.
                okCancelListener?.onOk()
                CommonPref.instance(context).putBoolean(KEY_PRIVACY_POLICY_AGREE, true)

                dismissAllowingStateLoss()
            }
        })

        val tipText = activity!!.getString(R.string.cy_privacy_policy_content)
        val spannable = SpannableString(tipText)

        val privacyClickableSpan = ClickableTextSpan(Color.parseColor("#66ADFF"), object : ClickableTextSpan.OnTextClickListener{
            override fun onClick(v: View) {
                // The privacy link opens the privacy URL from AppURLProvider in the app's web view
                // activity.
                ActivityUtil.gotoWebViewActivity(activity, AppURLProvider.getUserPrivacyLicenseUrl())
            }
        })
        // The span covers the first occurrence of the bracketed title, with both brackets included
        // in the range.
        privacyClickableSpan.let {span ->
            spannable.setSpan(span, tipText.indexOf("《隐私政策》"), tipText.indexOf("《隐私政策》") + "《隐私政策》".length, Spannable.SPAN_INCLUSIVE_EXCLUSIVE)
        }

        val licenseClickableSpan = ClickableTextSpan(Color.parseColor("#66ADFF"), object : ClickableTextSpan.OnTextClickListener{
            override fun onClick(v: View) {
                // The agreement link opens the user-licence URL from AppURLProvider in the same
                // way.
                ActivityUtil.gotoWebViewActivity(activity, AppURLProvider.getUserLicenseUrl())
            }
        })
        licenseClickableSpan.let {span ->
            spannable.setSpan(span, tipText.indexOf("《用户协议》"), tipText.indexOf("《用户协议》") + "《用户协议》".length, Spannable.SPAN_INCLUSIVE_EXCLUSIVE)
        }
        // The spans only affect the view if the spannable is set as its text, not the plain
        // string.
        val contentView = this.view!!.findViewById<TextView>(R.id.tv_privacy_content)
        contentView?.setText(spannable)
        val mtvPrivacyContent = this.view!!.findViewById<TextView>(R.id.tv_privacy_content)
        // LinkMovementMethod routes touches to the ClickableSpans. Without it, the two links
        // render in colour but never fire.
        mtvPrivacyContent?.movementMethod = LinkMovementMethod.getInstance()
    }

    /**
     * Callback for the two buttons: onCancel on disagree, onOk on agree, each called before
     * dismissal.
     */
    interface OkCancelListener {
        fun onCancel()
        fun onOk()
    }
}
