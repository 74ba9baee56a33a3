/*
 * Declares Room operations on stored local music: insert, delete, and a per-owner list with the
 * latest download first.
 */
package com.talrevo.mm.core.room.db.dao;

import android.arch.persistence.room.Dao;
import android.arch.persistence.room.Delete;
import android.arch.persistence.room.Insert;
import android.arch.persistence.room.OnConflictStrategy;
import android.arch.persistence.room.Query;

import com.talrevo.mm.core.room.db.entity.LocalMusicDbInfo;

import java.util.List;

@Dao
public interface LocalMusicDao {
    /**
     * REPLACE makes a second add with the same owner and music ID overwrite the existing row
     * rather than fail.
     */
    @Insert(onConflict = OnConflictStrategy.REPLACE)
    void addLocalMusic(LocalMusicDbInfo info);

    @Delete
    void deleteMusic(LocalMusicDbInfo info);

    @Query("SElECT * FROM voice_room_local_music WHERE ownerUid = :ownerUid ORDER BY musicDownloadTime DESC")
    List<LocalMusicDbInfo> getAllLocalMusic(long ownerUid);
}
