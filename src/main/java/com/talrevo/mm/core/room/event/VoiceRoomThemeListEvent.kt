/*
 * Wraps a list of VoiceRoomThemeInfo entries in a single event object whose list reference can be
 * reassigned.
 */
package com.talrevo.mm.core.room.event

import com.talrevo.mm.core.room.bean.VoiceRoomThemeInfo

data class VoiceRoomThemeListEvent(
    var roomThemeList: List<VoiceRoomThemeInfo>
)
