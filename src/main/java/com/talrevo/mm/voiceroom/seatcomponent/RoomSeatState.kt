/*
 * The two seat states that RoomSeatView switches on: empty and taken.
 */
package com.talrevo.mm.voiceroom.seatcomponent

enum class RoomSeatState {
    SEAT_STATE_EMPTY,
    SEAT_STATE_TAKE
}
