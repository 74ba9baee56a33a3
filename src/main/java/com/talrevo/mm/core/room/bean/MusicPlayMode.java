package com.talrevo.mm.core.room.bean;

/**
 * 音乐播放模式.分为顺序播放,随机播放和单曲循环.
 */
public enum MusicPlayMode {
    /**
     * 顺序播放
     */
    DEFAULT,
    /**
     * 随机播放
     */
    RANDOM,
    /**
     * 单曲循环
     */
    CIRCLE
}
