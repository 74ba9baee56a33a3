/*
 * Groups a room's owner seat, guest seats, and per-seat rights stored in an int-keyed sparse
 * array.
 */
package com.talrevo.mm.core.room.bean

import android.support.v4.util.SparseArrayCompat

data class VoiceRoomSeatInfo(
        var seat_ow: VoiceRoomUserInfo?,
        var seat_guest: MutableList<VoiceRoomUserInfo>?,
        // 权限map
        var seatRightsMap: SparseArrayCompat<VoiceRoomSeatRightInfo>
)
