/*
 * Runs once recording permission is granted: sets the Agora client role to 1, then sets the
 * recording volume to 300 when the event grants mic right and the user has not muted voice,
 * otherwise to 0.
 */
package com.talrevo.mm.voiceroom.bottomcomponent

import com.talrevo.mm.core.agora.channel.AgoraChannelCore
import com.talrevo.mm.core.room.event.MyInSeatStatusChangeEvent
import com.yanzhenjie.permission.Action

internal class VoiceRoomBottomFragmentOnMyInSeatStatusChangeEventGrantedClosure(private val event: MyInSeatStatusChangeEvent) : Action<List<String>> {
    override fun onAction(permissions: List<String>) {
        AgoraChannelCore.setClientRole(1)
        AgoraChannelCore.setRecordingSignalVolume(
                if (event.hasMicRight && !AgoraChannelCore.isUserMuteVoice()) 300
                else 0
        )
    }
}
