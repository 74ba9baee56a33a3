package com.talrevo.mm.voiceroom.event

/**
 * Description：发送关闭外部功能区消息
 */
class CloseBottomExtensionAreaEvent
