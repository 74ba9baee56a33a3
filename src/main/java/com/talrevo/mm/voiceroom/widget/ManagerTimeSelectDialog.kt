/*
 * Offers four durations for a new room manager and reports the chosen one to a listener as seconds
 * plus its label. show() creates the dialog through ViewUtils.showPopupComponent, casts the
 * returned fragment and sets the listener on it. Each item calls the listener, if any, and then
 * dismisses.
 */
package com.talrevo.mm.voiceroom.widget

import android.app.Activity
import android.os.Bundle
import android.support.v4.app.FragmentManager
import com.talrevo.mm.util.ViewUtils

/**
 * 添加房间管理员
 * 选择时间
 */
class ManagerTimeSelectDialog : BasicControlDialog() {

    /**
     * Held only in memory. When it is null, taps still dismiss the dialog but report nothing.
     */
    private var onTimeSelectedListener : OnTimeSelectedListener? = null

    fun setOnTimeSelectedListener(listener: OnTimeSelectedListener) {
        onTimeSelectedListener = listener
    }

    companion object {
        const val TAG = "ManagerTimeSelectDialog"

        @JvmStatic
        fun show(
            activity: Activity,
            manager: FragmentManager,
            listener: OnTimeSelectedListener
        ) {
            val fragment = ViewUtils.showPopupComponent(
                activity,
                manager,
                Bundle(),
                ManagerTimeSelectDialog::class.java,
                TAG
            ) as ManagerTimeSelectDialog
            // Set right after creation, before any item can be tapped.
            fragment.onTimeSelectedListener = listener
        }
    }

    /**
     * 选择事件
     */
    interface OnTimeSelectedListener{
        // time 单位秒
        fun onSelected(time: Long,content: String)
    }

    override fun initFuncItem() {
        addFuncItem("1小时","#C800FF"){
            // 3600 seconds is one hour.
            onTimeSelectedListener?.onSelected(3600,"1小时")
            dismissAllowingStateLoss()
        }
        addFuncItem("3小时","#C800FF"){
            // 3 × 3600 = 10800 seconds.
            onTimeSelectedListener?.onSelected(3600 * 3,"3小时")
            dismissAllowingStateLoss()
        }
        addFuncItem("24小时","#C800FF"){
            // 24 × 3600 = 86400 seconds.
            onTimeSelectedListener?.onSelected(3600 * 24,"24小时")
            dismissAllowingStateLoss()
        }
        addFuncItem("永久","#C800FF"){
            // 0 is passed for the permanent option instead of a duration.
            onTimeSelectedListener?.onSelected(0,"永久")
            dismissAllowingStateLoss()
        }
    }

}
