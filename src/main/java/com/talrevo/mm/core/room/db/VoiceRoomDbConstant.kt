/*
 * Table and column names for the local music table, kept per owner uid.
 */
package com.talrevo.mm.core.room.db

object VoiceRoomDbConstant {

    //本地音乐表
    const val LOCAL_MUSIC_TABLE_NAME = "voice_room_local_music"
    const val LOCAL_MUSIC_OWNER_UID = "ownerUid"  //拥有者uid
    const val LOCAL_MUSIC_ID = "musicId"   //音乐id
    const val LOCAL_MUSIC_DOWNLOAD_TIME = "musicDownloadTime" //音乐下载时间
}
