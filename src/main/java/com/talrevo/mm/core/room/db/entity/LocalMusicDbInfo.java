/*
 * Defines the Room row for one downloaded track held by one owner, with the size kept as text and
 * both times as longs.
 */
package com.talrevo.mm.core.room.db.entity;

import android.arch.persistence.room.Entity;
import android.arch.persistence.room.Index;
import android.support.annotation.Keep;

/**
 * The key pairs ownerUid with musicId, so a track is stored once per owner; musicId also gets its
 * own index, since the key's index leads with ownerUid.
 */
@Entity(tableName = "voice_room_local_music",
        primaryKeys = {"ownerUid", "musicId"},
        indices = {@Index(value = {"musicId"})}
)
@Keep
public class LocalMusicDbInfo {
    /**
     * 归属人UID
     */
    public long ownerUid;
    /**
     * 音乐ID
     */
    public long musicId;
    /**
     * 音乐名
     */
    public String musicName;
    /**
     * 音乐存储空间大小
     */
    public String musicSize;
    /**
     * 音乐词曲作者名
     */
    public String musicAuthorName;
    /**
     * 上传者名
     */
    public String musicUploaderName;

    /**
     * 音乐上传时间
     */
    public long musicCreateTime;

    /**
     * 音乐下载时间
     */
    public long musicDownloadTime;

    /**
     * 音乐文件地址
     */
    public String musicFilePath;
}
