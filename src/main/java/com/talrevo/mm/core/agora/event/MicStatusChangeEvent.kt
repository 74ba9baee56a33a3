package com.talrevo.mm.core.agora.event

/**
 * @param isMicOpen true:已开麦 false:已闭麦
 */
data class MicStatusChangeEvent(var isMicOpen: Boolean)
