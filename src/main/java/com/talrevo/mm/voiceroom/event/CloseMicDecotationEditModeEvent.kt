package com.talrevo.mm.voiceroom.event

/**
 * 关闭麦位装饰框编辑模式
 */
class CloseMicDecotationEditModeEvent
