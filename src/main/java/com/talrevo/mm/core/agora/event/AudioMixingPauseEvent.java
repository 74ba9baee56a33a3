package com.talrevo.mm.core.agora.event;

/**
 * BGM暂停事件,在音频混音暂停时,送达.
 */
public class AudioMixingPauseEvent {
}
