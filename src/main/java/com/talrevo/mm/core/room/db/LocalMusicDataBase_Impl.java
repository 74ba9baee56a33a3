/*
 * Backs LocalMusicDataBase on one SQLite table, voice_room_local_music, keyed by the pair
 * (ownerUid, musicId) so each owner keeps their own copy of a track. createOpenHelper wraps schema
 * creation, drop, open and post-migration checks in a RoomOpenHelper and hands it to the
 * configured SQLite helper factory. The invalidation tracker watches that one table.
 * clearAllTables wipes it inside a transaction and then compacts the file. The DAO is created
 * lazily once and shared across threads.
 */
package com.talrevo.mm.core.room.db;

import android.arch.persistence.db.SupportSQLiteDatabase;
import android.arch.persistence.db.SupportSQLiteOpenHelper;
import android.arch.persistence.room.DatabaseConfiguration;
import android.arch.persistence.room.InvalidationTracker;
import android.arch.persistence.room.RoomDatabase;
import android.arch.persistence.room.RoomOpenHelper;
import android.arch.persistence.room.util.TableInfo;

import com.talrevo.mm.core.room.db.dao.LocalMusicDao;
import com.talrevo.mm.core.room.db.dao.LocalMusicDao_Impl;

import java.util.Arrays;
import java.util.HashMap;
import java.util.HashSet;

@SuppressWarnings({"unchecked", "deprecation"})
public class LocalMusicDataBase_Impl extends LocalMusicDataBase {
  // Stays null until the first getLocalMusicDao call. volatile lets the unlocked read in that
  // method see a fully built DAO.
  private volatile LocalMusicDao _localMusicDao;

  @Override
  protected SupportSQLiteOpenHelper createOpenHelper(DatabaseConfiguration configuration) {
    // The 1 given to Delegate is the schema version and matches version = 1 on LocalMusicDataBase.
    // The two hash strings passed after the delegate are what RoomOpenHelper checks against the
    // hash stored in room_master_table when the database opens.
    final SupportSQLiteOpenHelper.Callback _openCallback = new RoomOpenHelper(configuration, new RoomOpenHelper.Delegate(1) {
      @Override
      public void createAllTables(SupportSQLiteDatabase _db) {
        // Compared with VoiceRoomBgMusicInfo, the table adds ownerUid and stores neither
        // musicDownloadUrl nor musicState. The long columns are NOT NULL, while the text columns
        // accept null.
        _db.execSQL("CREATE TABLE IF NOT EXISTS `voice_room_local_music` (`ownerUid` INTEGER NOT NULL, `musicId` INTEGER NOT NULL, `musicName` TEXT, `musicSize` TEXT, `musicAuthorName` TEXT, `musicUploaderName` TEXT, `musicCreateTime` INTEGER NOT NULL, `musicDownloadTime` INTEGER NOT NULL, `musicFilePath` TEXT, PRIMARY KEY(`ownerUid`, `musicId`))");
        // The primary key's index starts with ownerUid, so this separate, non-unique index is what
        // serves lookups by musicId alone.
        _db.execSQL("CREATE  INDEX `index_voice_room_local_music_musicId` ON `voice_room_local_music` (`musicId`)");
        // INSERT OR REPLACE on a fixed id keeps a single row holding the schema hash that later
        // opens compare against.
        _db.execSQL("CREATE TABLE IF NOT EXISTS room_master_table (id INTEGER PRIMARY KEY,identity_hash TEXT)");
        _db.execSQL("INSERT OR REPLACE INTO room_master_table (id,identity_hash) VALUES(42, \"82592b9b6c9c3abc005ec86469c98f1d\")");
      }

      @Override
      public void dropAllTables(SupportSQLiteDatabase _db) {
        // Drops only the data table. RoomOpenHelper pairs this with createAllTables when a version
        // change is handled by rebuilding, so all stored rows are lost in that case.
        _db.execSQL("DROP TABLE IF EXISTS `voice_room_local_music`");
      }

      @Override
      protected void onCreate(SupportSQLiteDatabase _db) {
        // mCallbacks is null when no callbacks were registered on the database builder, hence the
        // guard.
        if (mCallbacks != null) {
          for (int _i = 0, _size = mCallbacks.size(); _i < _size; _i++) {
            mCallbacks.get(_i).onCreate(_db);
          }
        }
      }

      @Override
      public void onOpen(SupportSQLiteDatabase _db) {
        // Sets mDatabase before the tracker setup and the user callbacks run, so both work on this
        // open connection.
        mDatabase = _db;
        // Prepares change tracking for voice_room_local_music on this connection, which lets
        // observers of the table be notified.
        internalInitInvalidationTracker(_db);
        if (mCallbacks != null) {
          for (int _i = 0, _size = mCallbacks.size(); _i < _size; _i++) {
            mCallbacks.get(_i).onOpen(_db);
          }
        }
      }

      @Override
      protected void validateMigration(SupportSQLiteDatabase _db) {
        // Capacity 9 matches the column count. The last Column argument is the position in the
        // primary key: 1 for ownerUid, 2 for musicId, and 0 for columns outside the key.
        final HashMap<String, TableInfo.Column> _columnsVoiceRoomLocalMusic = new HashMap<String, TableInfo.Column>(9);
        _columnsVoiceRoomLocalMusic.put("ownerUid", new TableInfo.Column("ownerUid", "INTEGER", true, 1));
        _columnsVoiceRoomLocalMusic.put("musicId", new TableInfo.Column("musicId", "INTEGER", true, 2));
        _columnsVoiceRoomLocalMusic.put("musicName", new TableInfo.Column("musicName", "TEXT", false, 0));
        _columnsVoiceRoomLocalMusic.put("musicSize", new TableInfo.Column("musicSize", "TEXT", false, 0));
        _columnsVoiceRoomLocalMusic.put("musicAuthorName", new TableInfo.Column("musicAuthorName", "TEXT", false, 0));
        _columnsVoiceRoomLocalMusic.put("musicUploaderName", new TableInfo.Column("musicUploaderName", "TEXT", false, 0));
        _columnsVoiceRoomLocalMusic.put("musicCreateTime", new TableInfo.Column("musicCreateTime", "INTEGER", true, 0));
        _columnsVoiceRoomLocalMusic.put("musicDownloadTime", new TableInfo.Column("musicDownloadTime", "INTEGER", true, 0));
        _columnsVoiceRoomLocalMusic.put("musicFilePath", new TableInfo.Column("musicFilePath", "TEXT", false, 0));
        final HashSet<TableInfo.ForeignKey> _foreignKeysVoiceRoomLocalMusic = new HashSet<TableInfo.ForeignKey>(0);
        // Expects exactly one index, the non-unique one on musicId, and no foreign keys.
        final HashSet<TableInfo.Index> _indicesVoiceRoomLocalMusic = new HashSet<TableInfo.Index>(1);
        _indicesVoiceRoomLocalMusic.add(new TableInfo.Index("index_voice_room_local_music_musicId", false, Arrays.asList("musicId")));
        final TableInfo _infoVoiceRoomLocalMusic = new TableInfo("voice_room_local_music", _columnsVoiceRoomLocalMusic, _foreignKeysVoiceRoomLocalMusic, _indicesVoiceRoomLocalMusic);
        // Reads back the schema that actually exists after a migration, for comparison with the
        // expected layout.
        final TableInfo _existingVoiceRoomLocalMusic = TableInfo.read(_db, "voice_room_local_music");
        // Any difference in columns, types, nullability, key positions or indices stops the open
        // with an IllegalStateException that prints both layouts.
        if (! _infoVoiceRoomLocalMusic.equals(_existingVoiceRoomLocalMusic)) {
          throw new IllegalStateException("Migration didn't properly handle voice_room_local_music(com.talrevo.mm.core.room.db.entity.LocalMusicDbInfo).\n"
                  + " Expected:\n" + _infoVoiceRoomLocalMusic + "\n"
                  + " Found:\n" + _existingVoiceRoomLocalMusic);
        }
      }
    }, "82592b9b6c9c3abc005ec86469c98f1d", "058f76f106f45bda158d4ab32e071359");
    // Uses the database name from configuration and installs the RoomOpenHelper above as the
    // callback, so create, open and migration events all go through the delegate.
    final SupportSQLiteOpenHelper.Configuration _sqliteConfig = SupportSQLiteOpenHelper.Configuration.builder(configuration.context)
        .name(configuration.name)
        .callback(_openCallback)
        .build();
    final SupportSQLiteOpenHelper _helper = configuration.sqliteOpenHelperFactory.create(_sqliteConfig);
    return _helper;
  }

  @Override
  protected InvalidationTracker createInvalidationTracker() {
    // Only voice_room_local_music is registered, since it is the sole table that observers can
    // watch.
    return new InvalidationTracker(this, "voice_room_local_music");
  }

  @Override
  public void clearAllTables() {
    // Room rejects this call on the main thread unless the builder allowed main-thread queries.
    super.assertNotMainThread();
    final SupportSQLiteDatabase _db = super.getOpenHelper().getWritableDatabase();
    try {
      // The delete runs in a transaction. endTransaction sits in finally, so a failed delete rolls
      // back instead of leaving the transaction open.
      super.beginTransaction();
      _db.execSQL("DELETE FROM `voice_room_local_music`");
      super.setTransactionSuccessful();
    } finally {
      super.endTransaction();
      // Runs after the transaction ends, so committed write-ahead-log pages reach the main file
      // before VACUUM. The result cursor is closed at once.
      _db.query("PRAGMA wal_checkpoint(FULL)").close();
      // VACUUM cannot run inside a transaction. It is skipped if an outer transaction is still
      // open, and otherwise shrinks the file after the rows are gone.
      if (!_db.inTransaction()) {
        _db.execSQL("VACUUM");
      }
    }
  }

  @Override
  public LocalMusicDao getLocalMusicDao() {
    // Fast path: once the DAO exists, callers get it without taking the lock.
    if (_localMusicDao != null) {
      return _localMusicDao;
    } else {
      synchronized(this) {
        // Re-checked under the lock, so two threads that both saw null still create only one
        // LocalMusicDao_Impl.
        if(_localMusicDao == null) {
          _localMusicDao = new LocalMusicDao_Impl(this);
        }
        return _localMusicDao;
      }
    }
  }
}
