/*
 * Holds one background-music track for a voice room: its server id, display details, download url,
 * local file path once downloaded, and a musicState showing where the track stands between not
 * downloaded and playing. Identity rests on musicId alone. equals and hashCode both read only that
 * field, so a list search or a hash set treats two copies of a track as the same item even when
 * their state or file path differ. toString lists only the id and the four display strings.
 */
package com.talrevo.mm.core.room.bean;

import android.support.annotation.Keep;

/**
 * 语音房背景音乐信息,背景音乐相关信息和状态.
 */
@Keep
public class VoiceRoomBgMusicInfo {
    /**
     * 音乐ID
     */
    public long musicId;
    /**
     * 音乐名
     */
    public String musicName;
    /**
     * 音乐大小
     */
    public String musicSize;
    /**
     * 作者
     */
    public String musicAuthorName;
    /**
     * 上传者
     */
    public String musicUploaderName;
    /**
     * 音乐创建时间
     */
    public long musicCreateTime;
    /**
     * 音乐下载时间
     */
    public long musicDownloadTime;
    /**
     * 音乐本地文件路径,音乐被下载后才有路径,该字段才有意义.
     */
    public String musicFilePath;
    /**
     * 音乐下载url
     */
    public String musicDownloadUrl;
    /**
     * 音乐列表中对音乐的展示状态,分为以下情况:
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
    public VoiceRoomBgMusicState musicState = VoiceRoomBgMusicState.STATE_NOT_DOWNLOAD;

    /**
     * The no-arg form leaves numbers at 0 and strings null, but musicState still starts as
     * STATE_NOT_DOWNLOAD from its field initializer.
     */
    public VoiceRoomBgMusicInfo() {
    }

    /**
     * Copies every argument as given. A null musicState here replaces the STATE_NOT_DOWNLOAD
     * default.
     */
    public VoiceRoomBgMusicInfo(long musicId, String musicName, String musicSize, String musicAuthorName, String musicUploaderName, long musicCreateTime, long musicDownloadTime, String musicFilePath, String musicDownloadUrl, VoiceRoomBgMusicState musicState) {
        this.musicId = musicId;
        this.musicName = musicName;
        this.musicSize = musicSize;
        this.musicAuthorName = musicAuthorName;
        this.musicUploaderName = musicUploaderName;
        this.musicCreateTime = musicCreateTime;
        this.musicDownloadTime = musicDownloadTime;
        this.musicFilePath = musicFilePath;
        this.musicDownloadUrl = musicDownloadUrl;
        this.musicState = musicState;
    }

    @Override
    public String toString() {
        return "VoiceRoomBgMusicInfo{" + "musicId=" + musicId + ", musicName='" + musicName + '\'' + ", musicSize='" + musicSize + '\'' + ", musicAuthorName='" + musicAuthorName + '\'' + ", musicUploaderName='" + musicUploaderName + '\'' +
                '}';
    }

    @Override
    public boolean equals(Object obj) {
        if (obj instanceof VoiceRoomBgMusicInfo) {
            // Only the ids are compared. A track at STATE_PLAYING equals a copy of itself at
            // STATE_NOT_DOWNLOAD.
            return musicId == ((VoiceRoomBgMusicInfo) obj).musicId;
        }

        return false;
    }

    @Override
    public int hashCode() {
        // Folds the 64-bit id into 32 bits by XOR-ing its high half onto its low half, in step
        // with equals. For example, 5 gives 5, and 2^32 gives (2^32 ^ 1) cast to int, which is 1.
        return (int) (musicId ^ (musicId >>> 32));
    }
}
