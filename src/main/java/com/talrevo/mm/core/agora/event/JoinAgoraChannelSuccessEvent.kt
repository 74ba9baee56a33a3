package com.talrevo.mm.core.agora.event

/**
 * @param roomId 房间id
 */
data class JoinAgoraChannelSuccessEvent(var roomId: String)
