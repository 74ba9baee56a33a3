package com.talrevo.mm.core.room.event

import com.talrevo.mm.core.room.bean.VoiceRoomPkInfo

/**
 * describe：房间pk信息更新通知
 */
data class VoiceRoomPkInfoUpdateEvent(var pkInfo: VoiceRoomPkInfo?)
