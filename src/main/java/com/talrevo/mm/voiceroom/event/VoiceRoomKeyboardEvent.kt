package com.talrevo.mm.voiceroom.event

/**
 * 语音房间键盘显示和隐藏事件
 * 会用来显示和隐藏房间页面的礼物区域打赏的按钮
 */
data class VoiceRoomKeyboardEvent(var isShow: Boolean)
