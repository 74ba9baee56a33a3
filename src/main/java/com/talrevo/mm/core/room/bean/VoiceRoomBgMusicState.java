package com.talrevo.mm.core.room.bean;

/**
 * 语音房背景音乐信息状态.
 * <p>
 * STATE_NOT_DOWNLOAD : 音频没下载
 * </p>
 * <p>
 * STATE_DOWNLOADING : 音频正在下载,需要区分音频下载和开始播放
 * </p>
 * <p>
 * STATE_DOWNLOADED_READY_TO_PLAY : 音频下载完成
 * </p>
 * <p>
 * STATE_PLAYING : 音频开始播放
 * </p>
 */
public enum VoiceRoomBgMusicState {
    STATE_NOT_DOWNLOAD,
    STATE_DOWNLOADING,
    STATE_DOWNLOADED_READY_TO_PLAY,
    STATE_PLAYING
}
