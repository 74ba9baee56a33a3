/*
 * Shows a one-line text input as a DialogFragment whose title, hint, button labels and input type
 * travel in its arguments Bundle and are read back into fields in onCreate. show builds that
 * Bundle, hands it to ViewUtils.showPopupComponent and then attaches the listener to the returned
 * fragment. The listener is held only in a field, not in the arguments, and is cleared in
 * onDestroy. onCreateDialog styles the window, onCreateView inflates the layout, and onViewCreated
 * copies the fields into the views and wires the two buttons.
 */
package com.talrevo.mm.widgt

import android.app.Activity
import android.app.Dialog
import android.os.Bundle
import android.support.v4.app.DialogFragment
import android.support.v4.app.FragmentManager
import android.text.InputType
import android.view.Gravity
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.view.Window
import android.view.WindowManager
import android.widget.EditText
import android.widget.TextView

import com.talrevo.mm.R
import com.talrevo.mm.util.FP
import com.talrevo.mm.util.PixelUtil
import com.talrevo.mm.util.ViewUtils

/**
 * One-line input dialog (room password, user id ...). The confirm button hands the text to
 * OnConfirmOrCancelListener.onConfirm, and the dialog only closes when that returns true, so the
 * caller can reject the input with a toast and let the user correct it. Cancel always closes.
 */
class CommonInputDialog : DialogFragment() {

    private var title: String = ""

    private var hint: String = ""

    /**
     * Default cancel label, kept when the arguments carry no KEY_CANCEL_LABEL, because onCreate
     * passes the current value as the fallback.
     */
    private var cancelLabel: String = "\u53d6\u6d88"

    private var okLabel: String = "\u786e\u5b9a"

    /**
     * Holds InputType flags for the EditText; the default is the plain text class with no
     * variation or multi-line flag.
     */
    private var inputType: Int = InputType.TYPE_CLASS_TEXT

    private var listener: OnConfirmOrCancelListener? = null

    interface OnConfirmOrCancelListener {
        /** @return true to close the dialog, false to keep it open */
        fun onConfirm(text: String): Boolean

        fun onCancel()
    }

    fun setOnConfirmOrCancelListener(listener: OnConfirmOrCancelListener) {
        this.listener = listener
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // A fullscreen theme without a title bar is the base; onCreateDialog then narrows the
        // window to 270dp and centers it.
        setStyle(STYLE_NORMAL, android.R.style.Theme_Black_NoTitleBar_Fullscreen)
        // arguments is null when the fragment was created without a Bundle; the field defaults
        // then stay as they are.
        arguments?.also {
            title = it.getString(KEY_TITLE, "")
            hint = it.getString(KEY_HINT, "")
            cancelLabel = it.getString(KEY_CANCEL_LABEL, cancelLabel)
            okLabel = it.getString(KEY_OK_LABEL, okLabel)
            inputType = it.getInt(KEY_INPUT_TYPE, InputType.TYPE_CLASS_TEXT)
        }
    }

    override fun onCreateDialog(savedInstanceState: Bundle?): Dialog {
        val dialog = super.onCreateDialog(savedInstanceState)
        // Outside touches, the back key and the fragment's own isCancelable are all switched off,
        // so the dialog ends only through one of its two buttons.
        dialog.setCanceledOnTouchOutside(false)
        dialog.setCancelable(false)
        isCancelable = false
        dialog.requestWindowFeature(Window.FEATURE_NO_TITLE)
        dialog.window?.run {
            setDimAmount(0.6f)
            addFlags(WindowManager.LayoutParams.FLAG_DIM_BEHIND)
            // Clearing FLAG_ALT_FOCUSABLE_IM keeps the window able to work with the soft keyboard;
            // ALWAYS_VISIBLE opens the keyboard with the dialog and ADJUST_RESIZE resizes the
            // window to make room for it.
            clearFlags(WindowManager.LayoutParams.FLAG_ALT_FOCUSABLE_IM)
            setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_ALWAYS_VISIBLE or WindowManager.LayoutParams.SOFT_INPUT_ADJUST_RESIZE)
            setWindowAnimations(R.style.DialogAnimation)
            setBackgroundDrawableResource(R.color.transparent)
            setGravity(Gravity.CENTER)
            // dp2Px converts 270dp into pixels for the current density, while the height follows
            // the content.
            setLayout(PixelUtil.dp2Px(dialog.context, 270f), ViewGroup.LayoutParams.WRAP_CONTENT)
        }
        return dialog
    }

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? {
        return inflater.inflate(R.layout.layout_common_input_dialog, container, false)
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        view.findViewById<TextView>(R.id.tv_input_dialog_title)?.also {
            it.text = title
            // An empty title hides the view, so no blank row is left above the input.
            it.visibility = if (FP.empty(title)) View.GONE else View.VISIBLE
        }
        val input = view.findViewById<EditText>(R.id.et_input_dialog_content)
        input?.hint = hint
        input?.inputType = inputType
        // Focus goes to the field at once, so typing can start without a tap.
        input?.requestFocus()
        view.findViewById<TextView>(R.id.tv_input_dialog_cancel_button)?.also {
            it.text = cancelLabel
            it.setOnClickListener {
                // The listener is told before the dismiss; dismissAllowingStateLoss does not throw
                // when the host has already saved its state.
                listener?.onCancel()
                dismissAllowingStateLoss()
            }
        }
        view.findViewById<TextView>(R.id.tv_input_dialog_ok_button)?.also {
            it.text = okLabel
            it.setOnClickListener {
                // A missing field or null text becomes an empty string, so onConfirm always
                // receives a non-null value.
                val text = input?.text?.toString() ?: ""
                // The test is != false, so a missing listener (null result) also closes the
                // dialog; only an explicit false keeps it open.
                if (listener?.onConfirm(text) != false) {
                    dismissAllowingStateLoss()
                }
            }
        }
    }

    override fun onDestroy() {
        super.onDestroy()
        // Dropping the reference releases whatever the caller captured in the listener once the
        // fragment is gone.
        listener = null
    }

    companion object {
        const val TAG = "CommonInputDialog"
        /**
         * onCreate reads the arguments back with the same keys that show writes them under.
         */
        private const val KEY_TITLE = "key_title"
        private const val KEY_HINT = "key_hint"
        private const val KEY_CANCEL_LABEL = "key_cancel_label"
        private const val KEY_OK_LABEL = "key_ok_label"
        private const val KEY_INPUT_TYPE = "key_input_type"

        @JvmStatic
        fun show(activity: Activity, manager: FragmentManager, title: String, hint: String,
                 cancelLabel: String, okLabel: String, inputType: Int, listener: OnConfirmOrCancelListener) {
            val arguments = Bundle()
            arguments.putString(KEY_TITLE, title)
            arguments.putString(KEY_HINT, hint)
            arguments.putString(KEY_CANCEL_LABEL, cancelLabel)
            arguments.putString(KEY_OK_LABEL, okLabel)
            arguments.putInt(KEY_INPUT_TYPE, inputType)
            // The safe cast below leaves the listener unset when showPopupComponent returns null
            // or a fragment of another type.
            val fragment = ViewUtils.showPopupComponent(activity, manager, arguments, CommonInputDialog::class.java, TAG)
            (fragment as? CommonInputDialog)?.setOnConfirmOrCancelListener(listener)
        }
    }
}
