/*
 * Shows a bottom sheet where the user picks one of two PK types, and reports the choice through
 * OnPkTypeSelectListener. The companion show() creates the fragment through
 * ViewUtils.showPopupComponent and then sets the listener on the instance it returns. So the
 * listener is attached only after the fragment has been handed to the fragment manager.
 * onCreateDialog sizes and dims the window, onCreateView inflates the layout, and onViewCreated
 * wires each row to report its type and then dismiss. The listener is cleared in onDestroyView, so
 * a rebuilt view reports nothing until setPkTypeSelectListener is called again.
 */
package com.talrevo.mm.voiceroom.widget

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
import android.widget.LinearLayout
import android.widget.TextView

import com.talrevo.mm.R
import com.talrevo.mm.util.PixelUtil
import com.talrevo.mm.util.ResolutionUtils
import com.talrevo.mm.util.ViewUtils

/*
 *  描述：语音房 PK 类型选择弹窗
 */
class RoomPkTypeSelectDialog : DialogFragment() {
    /**
     * Returns the fragment's view and throws if it is null, so it only works between onCreateView
     * and onDestroyView.
     */
    private fun requireView(): View = view!!
    /**
     * Nullable, so a click made before a listener is set, or after onDestroyView, only dismisses
     * the dialog.
     */
    private var pkTypeSelectListener: OnPkTypeSelectListener? = null
    fun setPkTypeSelectListener(listener: OnPkTypeSelectListener) {
        this.pkTypeSelectListener = listener
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // Full-screen, no-title theme; the window size and gravity set in onCreateDialog then
        // decide the visible area.
        setStyle(DialogFragment.STYLE_NORMAL, android.R.style.Theme_Black_NoTitleBar_Fullscreen)
    }

    override fun onCreateDialog(savedInstanceState: Bundle?): Dialog {
        val dialog = super.onCreateDialog(savedInstanceState)
        dialog.setCanceledOnTouchOutside(true)
        // The fragment-level flag lets back-press cancel the dialog, alongside the outside-touch
        // cancel set on the dialog itself.
        isCancelable = true
        dialog.requestWindowFeature(Window.FEATURE_NO_TITLE)
        val window = dialog.window
        window?.setDimAmount(0.6f)
        window?.addFlags(WindowManager.LayoutParams.FLAG_DIM_BEHIND)
        window?.setWindowAnimations(R.style.DialogAnimation)
        window?.setBackgroundDrawableResource(R.color.transparent)
        window?.setGravity(Gravity.BOTTOM)

        // Width spans the whole screen and height is 200 dp converted to pixels; with BOTTOM
        // gravity, this gives a fixed-height strip along the bottom edge.
        if (window != null) {
            window.setLayout(ResolutionUtils.getScreenWidth(activity),
                PixelUtil.dp2Px(activity, 200F))
        }
        return dialog
    }

    override fun onCreateView(
        inflater: LayoutInflater,
        container: ViewGroup?,
        savedInstanceState: Bundle?,
    ): View? {
        return inflater.inflate(R.layout.layout_pk_type_select_dialog, container, false)
    }

    /**
     * in case for initializing children views
     */
    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        val llPkType1 = requireView().findViewById<LinearLayout>(R.id.ll_pk_type_1)
        llPkType1?.setOnClickListener(object : View.OnClickListener {
            override fun onClick(v: View?) {
                // The listener is called before dismissing. dismissAllowingStateLoss lets the
                // dismiss go through even after the activity has saved its state.
                pkTypeSelectListener?.onSelect(1)
                this@RoomPkTypeSelectDialog.dismissAllowingStateLoss()
            }
        })
        val llPkType2 = requireView().findViewById<LinearLayout>(R.id.ll_pk_type_2)
        llPkType2?.setOnClickListener(object : View.OnClickListener {
            override fun onClick(v: View?) {
                pkTypeSelectListener?.onSelect(2)
                this@RoomPkTypeSelectDialog.dismissAllowingStateLoss()
            }
        })
        val tvCancel = requireView().findViewById<TextView>(R.id.tv_cancel)
        tvCancel?.setOnClickListener(object : View.OnClickListener {
            override fun onClick(v: View?) {
                this@RoomPkTypeSelectDialog.dismissAllowingStateLoss()
            }
        })
    }

    override fun onDestroyView() {
        super.onDestroyView()
        // Drops the reference so the fragment no longer holds the caller's listener once its view
        // is gone.
        pkTypeSelectListener = null
    }

    interface OnPkTypeSelectListener {
        fun onSelect(type: Int)
    }

    companion object {
        const val TAG = "RoomPkTypeSelectDialog"

        @JvmStatic
        fun show(
            activity: Activity,
            fmManager: FragmentManager,
            listener: OnPkTypeSelectListener,
        ) {
            // activity.let only passes the activity through. The cast below requires
            // showPopupComponent to return the RoomPkTypeSelectDialog it created.
            val dialog =
                activity.let {
                    ViewUtils.showPopupComponent(
                        it,
                        fmManager,
                        Bundle(),
                        RoomPkTypeSelectDialog::class.java,
                        TAG
                    )
                }
            (dialog as RoomPkTypeSelectDialog).setPkTypeSelectListener(listener)
        }
    }
}
