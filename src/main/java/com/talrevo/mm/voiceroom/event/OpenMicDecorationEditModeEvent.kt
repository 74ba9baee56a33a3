package com.talrevo.mm.voiceroom.event

/**
 * 开启麦位装饰框编辑模式
 */
class OpenMicDecorationEditModeEvent
