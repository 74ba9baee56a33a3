/*
 * Shows a full-width, 200 dp tall dialog at the bottom of the screen with two wheel pickers, for
 * choosing a PK duration as minutes 0 to 30 and seconds 0 to 59. The companion show passes the
 * starting minute and second as arguments and attaches the listener to the instance it gets back.
 * onCreate reads the starting values, and onViewCreated fills both wheels, preselects them and
 * keeps pkMin and pkSec in step with scrolling. Confirm passes the current pair to the listener
 * and then dismisses. Cancel or a tap outside dismisses without a callback.
 */
package com.talrevo.mm.voiceroom.widget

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
import com.aigestudio.wheelpicker.WheelPicker
import com.talrevo.mm.R
import com.talrevo.mm.util.PixelUtil
import com.talrevo.mm.util.ResolutionUtils
import com.talrevo.mm.util.ViewUtils

class RoomPkTimeSelectDialog : DialogFragment() {

    companion object {
        const val TAG = "RoomPkTimeSelectDialog"

        const val KEY_MIN = "key_min"
        const val KEY_SEC = "key_sec"

        @JvmStatic
        fun show(activity: Activity, fmManager: FragmentManager, defaultMin: Int, defaultSec: Int, listener: OnPkTimeSelectListener) {
            val bundle = Bundle()
            bundle.putInt(KEY_MIN, defaultMin)
            bundle.putInt(KEY_SEC, defaultSec)
            // The listener is set on the instance that showPopupComponent returns, so the cast
            // requires that call to return this dialog type.
            val pkTimeSelectDialog = ViewUtils.showPopupComponent(activity, fmManager, bundle, RoomPkTimeSelectDialog::class.java, TAG) as RoomPkTimeSelectDialog
            pkTimeSelectDialog.setPkTimeSelectListener(listener)
        }
    }

    /**
     * These hold the current selection and are overwritten in onCreate from the arguments.
     */
    private var pkSec: Int = 30
    private var pkMin: Int = 0
    private var pkTimeSelectListener: OnPkTimeSelectListener? = null

    fun setPkTimeSelectListener(listener: OnPkTimeSelectListener) {
        this.pkTimeSelectListener = listener
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setStyle(DialogFragment.STYLE_NORMAL, android.R.style.Theme_Black_NoTitleBar_Fullscreen)
        // If no arguments exist, both values become 0.
        pkMin = arguments?.getInt(KEY_MIN, 0) ?: 0
        pkSec = arguments?.getInt(KEY_SEC, 0) ?: 0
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
        dialog.window?.setGravity(Gravity.BOTTOM)
        dialog.window?.setLayout(
                ResolutionUtils.getScreenWidth(activity as Context),
                PixelUtil.dp2Px(activity as Context, 200f))
        return dialog
    }

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? {
        return inflater.inflate(R.layout.layout_pk_time_select_dialog, container, false)
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        val minList = ArrayList<PkTimeBean>()
        // Each item's value equals its position, so pkMin can be used directly as the wheel
        // position. For example, a default minute of 5 selects the item "5".
        for (i in 0..30) {
            minList.add(PkTimeBean(i.toString(), i))
        }

        getView()!!.findViewById<WheelPicker>(R.id.min_wheel_picker)?.data = minList
        getView()!!.findViewById<WheelPicker>(R.id.min_wheel_picker)?.setSelectedItemPosition(pkMin, false)
        getView()!!.findViewById<WheelPicker>(R.id.min_wheel_picker)?.setOnItemSelectedListener(
                object : WheelPicker.OnItemSelectedListener {
                    override fun onItemSelected(picker: WheelPicker?, data: Any?, position: Int) {
                        // This updates only when the wheel is scrolled. A wheel left alone keeps
                        // the starting value, and confirm reports that value.
                        pkMin = (data as PkTimeBean).value
                    }
                })

        val secList = ArrayList<PkTimeBean>()
        // Seconds have 60 entries, 0 to 59, again with value equal to position.
        for (i in 0..59) {
            secList.add(PkTimeBean(i.toString(), i))
        }

        getView()!!.findViewById<WheelPicker>(R.id.sec_wheel_picker)?.data = secList

        getView()!!.findViewById<TextView>(R.id.tv_cancel)?.setOnClickListener {
            dismissAllowingStateLoss()
        }

        // The saved second is used as the position, as for minutes.
        getView()!!.findViewById<WheelPicker>(R.id.sec_wheel_picker)?.setSelectedItemPosition(pkSec, false)
        getView()!!.findViewById<WheelPicker>(R.id.sec_wheel_picker)?.setOnItemSelectedListener(
                object : WheelPicker.OnItemSelectedListener {
                    override fun onItemSelected(picker: WheelPicker?, data: Any?, position: Int) {
                        pkSec = (data as PkTimeBean).value
                    }
                })

        getView()!!.findViewById<TextView>(R.id.tv_confirm)?.setOnClickListener {
            // If no listener was set, confirm just dismisses.
            pkTimeSelectListener?.onTimeSelect(pkMin, pkSec)
            dismissAllowingStateLoss()
        }
    }

    override fun onDestroyView() {
        super.onDestroyView()
        // After this, confirm can reach a caller only if setPkTimeSelectListener is called again.
        pkTimeSelectListener = null
    }

    /**
     * Minutes and seconds arrive as separate values, so the receiver must combine them into a
     * total duration.
     */
    interface OnPkTimeSelectListener {
        fun onTimeSelect(min: Int, sec: Int)
    }

}
