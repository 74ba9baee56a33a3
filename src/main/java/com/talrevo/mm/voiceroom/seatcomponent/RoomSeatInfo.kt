/*
 * Pairs a seat's occupancy state with its occupant, who may be null.
 */
package com.talrevo.mm.voiceroom.seatcomponent

import com.talrevo.mm.core.room.bean.VoiceRoomUserInfo

data class RoomSeatInfo(
    var seatState: RoomSeatState,
    var userInfo: VoiceRoomUserInfo?
) {
}
