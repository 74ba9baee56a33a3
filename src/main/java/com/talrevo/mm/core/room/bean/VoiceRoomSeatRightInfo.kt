/*
 * Holds one seat's right settings in a room, with a toString that lists every field.
 */
package com.talrevo.mm.core.room.bean

/**
 * index, block and music default to -1, while roomId and mute must always be given.
 */
class VoiceRoomSeatRightInfo(var roomId: Long, var index: Int = -1, var block: Int = -1, var music: Int = -1, var mute: Boolean) {
    override fun toString(): String {
        return "VoiceRoomSeatRightInfo(roomId=$roomId, index=$index, block=$block, music=$music, mute=$mute)"
    }
}
