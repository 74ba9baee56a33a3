/*
 * Bundles a seat index and uid with nick, avatar, aperture and decoration in one value object.
 */
package com.talrevo.mm.core.room.event

data class VoiceRoomUserTakeSeatEvent(
    var index: Int,
    var uid: Long,
    var nick: String,
    var avatar: String,
    var aperture: Int,
    var decoration: String
)
