/*
 * Click handler whose only effect is posting OpenMicDecorationListEvent(0) on the default
 * EventBus.
 */
package com.talrevo.mm.voiceroom.topcomponent

import android.view.View
import com.talrevo.mm.voiceroom.event.OpenMicDecorationListEvent
import org.greenrobot.eventbus.EventBus

internal object VoiceRoomTopFragmentOpenMicDecorationListClosure : View.OnClickListener {
    override fun onClick(v: View?) {
        EventBus.getDefault().post(OpenMicDecorationListEvent(0))
    }
}
