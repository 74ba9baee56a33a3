/*
 * Permission-denied action: a toast tells the user the mic cannot open without recording
 * permission.
 */
package com.talrevo.mm.voiceroom.bottomcomponent

import com.talrevo.mm.util.CommonToast
import com.yanzhenjie.permission.Action

internal object VoiceRoomBottomFragmentOnMyInSeatStatusChangeEventDeniedClosure : Action<List<String>> {
    override fun onAction(permissions: List<String>) {
        CommonToast.show("无录音权限，无法开麦")
    }
}
