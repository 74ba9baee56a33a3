package com.talrevo.mm.core.room.event

/**
 * 本人在麦位的状态变化事件
 */
data class MyInSeatStatusChangeEvent(var isInSeat: Boolean, var hasMicRight: Boolean)
