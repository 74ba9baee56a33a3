/*
 * Click handler that saves the mic decoration, turns edit mode off in VoiceRoomCore, then posts
 * CloseMicDecotationEditModeEvent on the default EventBus so subscribers learn that edit mode
 * ended.
 */
package com.talrevo.mm.voiceroom.bottomcomponent

import android.view.View
import com.talrevo.mm.core.room.VoiceRoomCore
import com.talrevo.mm.voiceroom.event.CloseMicDecotationEditModeEvent
import org.greenrobot.eventbus.EventBus

internal object VoiceRoomBottomFragmentSaveMicDecorationClosure : View.OnClickListener {
    override fun onClick(v: View?) {
        VoiceRoomCore.saveMicDecoration()
        VoiceRoomCore.setIsInMicDecorationEditMode(false)
        EventBus.getDefault().post(CloseMicDecotationEditModeEvent())
    }
}
