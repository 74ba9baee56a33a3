package com.talrevo.mm.voiceroom.event

/**
 * Description：发送外部功能区显示状态改变的消息
 */
data class BottomExtensionAreaShowStateChangeEvent(var isShow: Boolean)
