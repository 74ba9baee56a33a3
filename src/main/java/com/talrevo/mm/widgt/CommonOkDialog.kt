/*
 * Shows a non-cancelable, centered dialog with a title, a message and a single OK button. Callers
 * use the companion show, which packs the three strings into an arguments bundle, gets the
 * fragment from ViewUtils.showPopupComponent and then attaches the OK listener. onCreate reads the
 * strings back from the arguments, onCreateDialog sets up the window, and onViewCreated binds the
 * texts and the click handler.
 */
package com.talrevo.mm.widgt

import android.app.Activity
import android.app.Dialog
import android.content.Context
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

import kotlin.jvm.JvmStatic

class CommonOkDialog : DialogFragment() {
    /**
     * The !! throws when no view exists, so this is only safe from onViewCreated onward.
     */
    private fun requireView(): View = view!!


    /**
     * These defaults apply only when there are no arguments; a missing key yields an empty string
     * instead.
     */
    private var title: String = "title"

    private var message: String = "message"

    private var okLabel: String = "\u786e\u5b9a"


    /**
     * Kept only in this field, not in the arguments bundle, so it is set after the fragment is
     * created.
     */
    private var okListener: CommonOkDialog.OkListener? = null

    public interface OkListener {
        public fun onOk();
    }


    public fun setOkListener(listener: OkListener) {
        this.okListener = listener;
    }

    @Override
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setStyle(STYLE_NORMAL, android.R.style.Theme_Black_NoTitleBar_Fullscreen)
        // With the empty-string fallbacks, a missing title becomes "", which later hides the title
        // view.
        arguments?.also {
            title = it.getString(KEY_TITLE, "")
            message = it.getString(KEY_MESSAGE, "")
            okLabel = it.getString(KEY_OK_LABEL, "")
        }

    }

    @Override
    override fun onCreateDialog(savedInstanceState: Bundle?): Dialog {
        val dialog = super.onCreateDialog(savedInstanceState)
        dialog.setCanceledOnTouchOutside(false)
        dialog.setCancelable(false)
        // The fragment flag is set as well as the dialog flags, so only the OK button closes the
        // dialog.
        isCancelable = false
        dialog.requestWindowFeature(Window.FEATURE_NO_TITLE)
        dialog.window?.run {
            setDimAmount(0.6f)
        }
        dialog.window?.run {
            addFlags(WindowManager.LayoutParams.FLAG_DIM_BEHIND)
        }
        dialog.window?.run {
            setWindowAnimations(R.style.DialogAnimation)
        }
        dialog.window?.run {
            setBackgroundDrawableResource(R.color.transparent)
        }
        dialog.window?.run {
            setGravity(Gravity.CENTER);
        }
        dialog.window?.run {
            // Sets the width to 250 dp converted to pixels and lets the height wrap the content;
            // this needs the fragment to be attached to an activity.
            setLayout(PixelUtil.dp2Px(activity as Context, 250f), ViewGroup.LayoutParams.WRAP_CONTENT)
        }
        return dialog
    }

    override fun onCreateView(
        inflater: LayoutInflater, container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View? {

        return inflater.inflate(R.layout.layout_common_ok_dialog, container, false)
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        requireView().findViewById<TextView>(R.id.tv_title)?.also {
            it.text = title
        }
        // When FP.empty judges the title empty, the title view is set to GONE so that only the
        // message shows.
        if (FP.empty(title)) {
            requireView().findViewById<TextView>(R.id.tv_title)?.also {
                it.visibility = View.GONE
            }
        }
        requireView().findViewById<TextView>(R.id.tv_message)?.also {
            it.text = message
        }

        requireView().findViewById<TextView>(R.id.tv_ok_button)?.also {
            it.text = okLabel
        }
        requireView().findViewById<TextView>(R.id.tv_ok_button)?.also {
            it.setOnClickListener(object : View.OnClickListener {
                override fun onClick(v: View?) {
                    // The listener runs before the dismiss; with no listener, the click only
                    // dismisses the dialog.
                    okListener?.apply { onOk() }
                    // Dismisses without throwing if the activity's state has already been saved.
                    dismissAllowingStateLoss()
                }
            })
        }
    }


    companion object {
        const val TAG = "CommonOkDialog"
        private const val KEY_TITLE = "key_title"
        private const val KEY_MESSAGE = "key_message"
        private const val KEY_OK_LABEL = "key_ok_label"

        @JvmStatic
        fun show(activity: Activity, manager: FragmentManager, title: String, message: String, okLabel: String, okListener: OkListener) {
            val arguments = Bundle()
            arguments.putString(KEY_TITLE, title)
            arguments.putString(KEY_MESSAGE, message)
            arguments.putString(KEY_OK_LABEL, okLabel)
            var commonOkDialog = ViewUtils.showPopupComponent(activity, manager, arguments, CommonOkDialog::class.java, TAG)
            // The cast assumes showPopupComponent returns an instance of the class passed to it.
            val commonOkDialogCover = commonOkDialog as CommonOkDialog;
            commonOkDialogCover.setOkListener(okListener);
        }
    }

}
