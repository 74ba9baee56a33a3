package com.talrevo.mm.core.agora.event

/**
 * 音乐播放开始事件
 */
class AudioMixingStartEvent() {
}
