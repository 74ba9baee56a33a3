/*
 * Handles the two buttons of a confirm dialog built around a VoiceRoomOwPullSeatEvent. Confirming
 * asks at runtime for audio-recording permission. Once the permission is granted, it sets the
 * Agora client role and then the capture volume from the rights of the seat at the event's index.
 * Declining releases that seat for the event's uid.
 */
package com.talrevo.mm.voiceroom.seatcomponent

import com.talrevo.mm.core.agora.channel.AgoraChannelCore
import com.talrevo.mm.core.room.VoiceRoomCore
import com.talrevo.mm.core.room.bean.VoiceRoomSeatRightInfo
import com.talrevo.mm.core.room.event.VoiceRoomOwPullSeatEvent
import com.talrevo.mm.util.CommonToast
import com.talrevo.mm.widgt.CommonOkCancelDialog
import com.yanzhenjie.permission.AndPermission

class VoiceRoomSeatFragmentOnOwPullSeatEventClosure(private val fragment: VoiceRoomSeatFragment, private val event: VoiceRoomOwPullSeatEvent) :
    CommonOkCancelDialog.OkCancelListener {

    override fun onOk() {
        // 动态获取麦克风权限，否则无法开麦
        AndPermission.with(fragment.context)
            .runtime()
            .permission("android.permission.RECORD_AUDIO")
            .onGranted {
                AgoraChannelCore.setClientRole(1)
                val rsi: VoiceRoomSeatRightInfo? =
                    VoiceRoomCore.getSeatRightInfo(event.index)
                // The volume is 0 when the seat has no rights info, the seat is muted, or the user
                // has muted their own voice; otherwise it is 300.
                AgoraChannelCore.setRecordingSignalVolume(if (rsi == null || rsi.mute || AgoraChannelCore.isUserMuteVoice()) 0 else 300)
            }
            .onDenied {
                // On denial only a toast appears, so setClientRole and the volume are left
                // untouched.
                CommonToast.show("\u65e0\u5f55\u97f3\u6743\u9650\uff0c\u65e0\u6cd5\u5f00\u9ea6")
            }
            .start()
    }

    override fun onCancel() {
        // The event's uid and index name the seat to release; the third argument is passed as
        // null.
        VoiceRoomCore.leaveSeat(event.uid, event.index, null, VoiceRoomSeatFragmentOnOwPullSeatEventLeaveSeatClosure())
    }

}
