/*
 * Declares a single-table Room database for locally saved music, at schema version 1 with schema
 * export on. Its only entity is LocalMusicDbInfo, reached through getLocalMusicDao.
 */
package com.talrevo.mm.core.room.db;

import android.arch.persistence.room.Database;
import android.arch.persistence.room.RoomDatabase;

import com.talrevo.mm.core.room.db.dao.LocalMusicDao;
import com.talrevo.mm.core.room.db.entity.LocalMusicDbInfo;

/**
 * 本地保存的音乐表数据库.
 */
@Database(entities = {LocalMusicDbInfo.class}, version = 1, exportSchema = true)
public abstract class LocalMusicDataBase extends RoomDatabase {

    public abstract LocalMusicDao getLocalMusicDao();

}
