package com.talrevo.mm.core.agora.event

/**
 * 停止播放音乐事件
 */
class StopAudioMixingEvent() {
}
