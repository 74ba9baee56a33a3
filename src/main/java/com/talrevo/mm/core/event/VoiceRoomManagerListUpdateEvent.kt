/*
 * Event carrying a non-null list of VoiceRoomManagerInfo entries, which may be empty.
 */
package com.talrevo.mm.core.event

import com.talrevo.mm.core.room.bean.VoiceRoomManagerInfo

data class VoiceRoomManagerListUpdateEvent(var managerList: List<VoiceRoomManagerInfo>)
