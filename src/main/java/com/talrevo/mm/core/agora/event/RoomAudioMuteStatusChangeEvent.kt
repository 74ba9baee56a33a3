/*
 * Event reporting whether room audio is now muted (true) or unmuted.
 */
package com.talrevo.mm.core.agora.event

data class RoomAudioMuteStatusChangeEvent(var isMute: Boolean)
