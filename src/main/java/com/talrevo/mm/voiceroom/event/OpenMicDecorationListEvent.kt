package com.talrevo.mm.voiceroom.event

/**
 * 打开麦位装饰编辑列表并定位到位置
 *
 */
data class OpenMicDecorationListEvent(var index: Int)
