/*
 * Builds the menu for choosing how to add a room manager: pick from users on seats, search by ID,
 * or cancel. The first two items open a page through ActivityUtil and then dismiss the dialog. The
 * cancel item only dismisses it. show() creates the dialog through ViewUtils.showPopupComponent
 * with an empty Bundle.
 */
package com.talrevo.mm.voiceroom.widget

import android.app.Activity
import android.os.Bundle
import android.support.v4.app.FragmentManager
import com.talrevo.mm.util.ActivityUtil
import com.talrevo.mm.util.ViewUtils

/**
 * 添加房间管理员
 * 选择模式
 * 1. 麦上用户选择
 * 2. ID 搜索
 */
class AddManagerModeSelectDialog : BasicControlDialog() {

    /**
     * Items are appended to the root layout in this order. The two action items share the accent
     * colour and cancel is grey.
     */
    override fun initFuncItem() {
        addFuncItem("麦上用户选择","#C800FF"){
            ActivityUtil.gotoAddRoomManagerOnSeat(activity)
            dismissAllowingStateLoss()
        }
        addFuncItem("搜索ID","#C800FF"){
            ActivityUtil.gotoRoomManagerSettingPage(activity)
            dismissAllowingStateLoss()
        }
        addFuncItem("取消","#999999"){
            dismissAllowingStateLoss()
        }
    }

    companion object{
        const val TAG = "AddManagerModeSelectDialog"

        /**
         * The empty Bundle carries no uid, so mUid in the base class stays 0.
         */
        @JvmStatic
        fun show(activity : Activity,manager: FragmentManager){
            ViewUtils.showPopupComponent(
                activity,
                manager,
                Bundle(),
                AddManagerModeSelectDialog::class.java,
                TAG
            )
        }
    }
}
