/*
 * Shows a confirm dialog with two buttons as a DialogFragment. show packs the title, message and
 * button labels into the arguments Bundle, displays the fragment through
 * ViewUtils.showPopupComponent and then sets the listener on the returned fragment. onCreate reads
 * the arguments back into fields, onCreateDialog dims, sizes and centers the window, and
 * onViewCreated copies the fields into the inflated views and wires the buttons. The listener is
 * held only in a field, not in the arguments, and is cleared in onDestroy.
 */
package com.talrevo.mm.widgt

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
import com.talrevo.mm.util.FP
import com.talrevo.mm.util.PixelUtil
import com.talrevo.mm.util.ViewUtils

/**
 * Confirm dialog with a title (hidden when empty), a message and two buttons. Either button closes
 * the dialog after calling its listener method; back and outside touches do not close it.
 */
class CommonOkCancelDialog : DialogFragment() {

    private var title: String = ""

    private var message: String = ""

    /**
     * Default label, kept when the arguments give none, because onCreate passes it as the
     * fallback.
     */
    private var cancelLabel: String = "\u53d6\u6d88"

    private var okLabel: String = "\u786e\u5b9a"

    private var okCancelListener: OkCancelListener? = null

    interface OkCancelListener {
        fun onOk()
        fun onCancel()
    }

    fun setOkCancelListener(listener: OkCancelListener) {
        this.okCancelListener = listener
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setStyle(STYLE_NORMAL, android.R.style.Theme_Black_NoTitleBar_Fullscreen)
        // Without arguments, the empty title, the empty message and the default labels stay.
        arguments?.also {
            title = it.getString(KEY_TITLE, "")
            message = it.getString(KEY_MESSAGE, "")
            cancelLabel = it.getString(KEY_CANCEL_LABEL, cancelLabel)
            okLabel = it.getString(KEY_OK_LABEL, okLabel)
        }
    }

    override fun onCreateDialog(savedInstanceState: Bundle?): Dialog {
        val dialog = super.onCreateDialog(savedInstanceState)
        // Outside touches, the back key and isCancelable are all turned off, so only the two
        // buttons can end the dialog.
        dialog.setCanceledOnTouchOutside(false)
        dialog.setCancelable(false)
        isCancelable = false
        dialog.requestWindowFeature(Window.FEATURE_NO_TITLE)
        dialog.window?.run {
            setDimAmount(0.6f)
            addFlags(WindowManager.LayoutParams.FLAG_DIM_BEHIND)
            setWindowAnimations(R.style.DialogAnimation)
            setBackgroundDrawableResource(R.color.transparent)
            setGravity(Gravity.CENTER)
            // 270dp is converted to pixels for this density for the width; the height comes from
            // the layout.
            setLayout(PixelUtil.dp2Px(dialog.context, 270f), ViewGroup.LayoutParams.WRAP_CONTENT)
        }
        return dialog
    }

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? {
        return inflater.inflate(R.layout.layout_common_ok_cancel_dialog, container, false)
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        view.findViewById<TextView>(R.id.tv_ok_cancel_title)?.also {
            it.text = title
            // An empty title is set to GONE, so the message moves up in its place.
            it.visibility = if (FP.empty(title)) View.GONE else View.VISIBLE
        }
        // The message is set even when it is empty; unlike the title, its view stays visible.
        view.findViewById<TextView>(R.id.tv_ok_cancel_message)?.text = message
        view.findViewById<TextView>(R.id.tv_ok_cancel_cancel_button)?.also {
            it.text = cancelLabel
            it.setOnClickListener {
                // The listener is called before the dismiss, and with no listener the button still
                // closes the dialog.
                okCancelListener?.onCancel()
                dismissAllowingStateLoss()
            }
        }
        view.findViewById<TextView>(R.id.tv_ok_cancel_ok_button)?.also {
            it.text = okLabel
            it.setOnClickListener {
                // Unlike the confirm button in CommonInputDialog, onOk returns nothing, so OK
                // always closes the dialog after the call.
                okCancelListener?.onOk()
                dismissAllowingStateLoss()
            }
        }
    }

    override fun onDestroy() {
        super.onDestroy()
        // Clearing the reference lets the caller's listener go together with the fragment.
        okCancelListener = null
    }

    companion object {
        const val TAG = "CommonOkCancelDialog"
        private const val KEY_TITLE = "key_title"
        private const val KEY_MESSAGE = "key_message"
        private const val KEY_CANCEL_LABEL = "key_cancel_label"
        private const val KEY_OK_LABEL = "key_ok_label"

        @JvmStatic
        fun show(activity: Activity, manager: FragmentManager, title: String, message: String,
                 cancelLabel: String, okLabel: String, listener: OkCancelListener) {
            val arguments = Bundle()
            arguments.putString(KEY_TITLE, title)
            arguments.putString(KEY_MESSAGE, message)
            arguments.putString(KEY_CANCEL_LABEL, cancelLabel)
            arguments.putString(KEY_OK_LABEL, okLabel)
            // The safe cast leaves the listener unset when showPopupComponent returns null or a
            // fragment of a different type.
            val fragment = ViewUtils.showPopupComponent(activity, manager, arguments, CommonOkCancelDialog::class.java, TAG)
            (fragment as? CommonOkCancelDialog)?.setOkCancelListener(listener)
        }
    }
}
