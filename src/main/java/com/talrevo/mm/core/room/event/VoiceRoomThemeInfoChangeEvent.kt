package com.talrevo.mm.core.room.event

import com.talrevo.mm.core.room.bean.VoiceRoomThemeInfo

/**
 * describe：房间主题变化了
 */
data class VoiceRoomThemeInfoChangeEvent(var themeInfo: VoiceRoomThemeInfo)
