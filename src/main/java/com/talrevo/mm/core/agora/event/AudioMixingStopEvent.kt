package com.talrevo.mm.core.agora.event

/**
 * 音乐播放结束事件
 */
class AudioMixingStopEvent() {
}
