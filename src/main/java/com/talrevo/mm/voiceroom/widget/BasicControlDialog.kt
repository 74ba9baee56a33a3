/*
 * Base class for a dimmed, full-width dialog anchored to the bottom of the screen whose content is
 * a column of text rows. onCreate sets a full-screen, no-title style and reads an optional uid.
 * onCreateDialog configures the window, and onCreateView inflates the root layout. onViewCreated
 * keeps that root as mRootView and then calls the subclass's initFuncItem, which adds rows through
 * addFuncItem.
 */
package com.talrevo.mm.voiceroom.widget

import android.app.Dialog
import android.graphics.Color
import android.os.Bundle
import android.support.v4.app.DialogFragment
import android.view.Gravity
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.view.WindowManager
import android.widget.LinearLayout
import android.widget.TextView
import com.talrevo.mm.R
import com.talrevo.mm.util.ResolutionUtils

/**
 * 通用交互 Dialog
 */
abstract class BasicControlDialog : DialogFragment() {

    // 参数中传入的 uid
    protected var mUid: Long = 0

    // 根 View
    protected var mRootView: LinearLayout? = null

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setStyle(DialogFragment.STYLE_NORMAL, android.R.style.Theme_Black_NoTitleBar_Fullscreen)
        // Falls back to 0 both when there are no arguments and when the key is absent.
        mUid = arguments?.getLong(UID_KEY,0) ?: 0
    }

    override fun onCreateDialog(savedInstanceState: Bundle?): Dialog {
        val dialog = super.onCreateDialog(savedInstanceState)
        // Touching outside the dialog and pressing back both cancel it.
        dialog.setCanceledOnTouchOutside(true)
        isCancelable = true
        dialog.requestWindowFeature(STYLE_NO_TITLE)
        dialog.window?.setDimAmount(0.6f)
        dialog.window?.addFlags(WindowManager.LayoutParams.FLAG_DIM_BEHIND)
        dialog.window?.setWindowAnimations(R.style.DialogAnimation)
        dialog.window?.setBackgroundDrawableResource(R.color.transparent)
        dialog.window?.setGravity(Gravity.BOTTOM)
        // Width is the full screen width reported by ResolutionUtils, and height wraps the rows.
        dialog.window?.setLayout(
            ResolutionUtils.getScreenWidth(activity),
            ViewGroup.LayoutParams.WRAP_CONTENT
        )
        return dialog
    }

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? {
        return inflater.inflate(R.layout.layout_basic_control_dialog, container, false)
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        // The cast requires the layout root to be a LinearLayout. It must run before initFuncItem,
        // because addFuncItem inflates into and appends to mRootView.
        mRootView = view as LinearLayout
        initFuncItem()
    }

    abstract fun initFuncItem()

    /**
     * Inflates one row, passing mRootView for layout params without attaching it yet. It sets the
     * label and its colour, wires the listener, appends the row and returns it. textColor must be
     * a string Color.parseColor accepts, such as "#C800FF". Call it only once mRootView is set.
     */
    fun addFuncItem(content: String, textColor: String, onClickListener: View.OnClickListener?) : View{
        val itemView = LayoutInflater.from(mRootView?.context)
            .inflate(R.layout.item_basic_control, mRootView, false)
        val textContent = itemView.findViewById<TextView>(R.id.tv_basic_control_button)
        textContent.text = content
        textContent.setTextColor(Color.parseColor(textColor))
        itemView.setOnClickListener(onClickListener)
        mRootView?.addView(itemView)
        return itemView
    }

    companion object{
        const val TAG = "BasicControlDialog"
        /**
         * Key under which onCreate reads mUid from the arguments.
         */
        const val UID_KEY = "BasicControlDialog"
    }
}
