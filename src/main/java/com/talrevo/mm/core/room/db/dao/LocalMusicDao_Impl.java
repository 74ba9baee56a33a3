/*
 * Implements the local music DAO against a RoomDatabase by binding entity fields to prepared SQL
 * by hand. Inserts and deletes go through two adapters built once in the constructor, and each
 * runs inside its own transaction. The listing query binds the owner UID, walks the cursor by
 * column name and builds a fresh entity for each row. All three operations share the one database
 * handle.
 */
package com.talrevo.mm.core.room.db.dao;

import android.arch.persistence.db.SupportSQLiteStatement;
import android.arch.persistence.room.EntityDeletionOrUpdateAdapter;
import android.arch.persistence.room.EntityInsertionAdapter;
import android.arch.persistence.room.RoomDatabase;
import android.arch.persistence.room.RoomSQLiteQuery;
import android.database.Cursor;

import com.talrevo.mm.core.room.db.entity.LocalMusicDbInfo;

import java.util.ArrayList;
import java.util.List;

public class LocalMusicDao_Impl implements LocalMusicDao {
  private final RoomDatabase __db;

  private final EntityInsertionAdapter __insertionAdapterOfLocalMusicDbInfo;

  private final EntityDeletionOrUpdateAdapter __deletionAdapterOfLocalMusicDbInfo;

  public LocalMusicDao_Impl(RoomDatabase __db) {
    this.__db = __db;
    // The adapter reuses one prepared INSERT OR REPLACE statement; bind must fill the nine
    // placeholders in the same order as the column list, so adding a column means changing both.
    this.__insertionAdapterOfLocalMusicDbInfo = new EntityInsertionAdapter<LocalMusicDbInfo>(__db) {
      @Override
      public String createQuery() {
        return "INSERT OR REPLACE INTO `voice_room_local_music`(`ownerUid`,`musicId`,`musicName`,`musicSize`,`musicAuthorName`,`musicUploaderName`,`musicCreateTime`,`musicDownloadTime`,`musicFilePath`) VALUES (?,?,?,?,?,?,?,?,?)";
      }

      @Override
      public void bind(SupportSQLiteStatement stmt, LocalMusicDbInfo value) {
        stmt.bindLong(1, value.ownerUid);
        stmt.bindLong(2, value.musicId);
        if (value.musicName == null) {
          stmt.bindNull(3);
        } else {
          stmt.bindString(3, value.musicName);
        }
        if (value.musicSize == null) {
          stmt.bindNull(4);
        } else {
          stmt.bindString(4, value.musicSize);
        }
        if (value.musicAuthorName == null) {
          stmt.bindNull(5);
        } else {
          stmt.bindString(5, value.musicAuthorName);
        }
        if (value.musicUploaderName == null) {
          stmt.bindNull(6);
        } else {
          stmt.bindString(6, value.musicUploaderName);
        }
        stmt.bindLong(7, value.musicCreateTime);
        stmt.bindLong(8, value.musicDownloadTime);
        if (value.musicFilePath == null) {
          stmt.bindNull(9);
        } else {
          stmt.bindString(9, value.musicFilePath);
        }
      }
    };
    // Deletion finds a row by the composite key alone, so bind reads only ownerUid and musicId
    // from the passed object and ignores its other fields.
    this.__deletionAdapterOfLocalMusicDbInfo = new EntityDeletionOrUpdateAdapter<LocalMusicDbInfo>(__db) {
      @Override
      public String createQuery() {
        return "DELETE FROM `voice_room_local_music` WHERE `ownerUid` = ? AND `musicId` = ?";
      }

      @Override
      public void bind(SupportSQLiteStatement stmt, LocalMusicDbInfo value) {
        stmt.bindLong(1, value.ownerUid);
        stmt.bindLong(2, value.musicId);
      }
    };
  }

  @Override
  public void addLocalMusic(LocalMusicDbInfo info) {
    // setTransactionSuccessful runs only if the insert returns normally; if it throws,
    // endTransaction in the finally block ends the transaction without committing it.
    __db.beginTransaction();
    try {
      __insertionAdapterOfLocalMusicDbInfo.insert(info);
      __db.setTransactionSuccessful();
    } finally {
      __db.endTransaction();
    }
  }

  @Override
  public void deleteMusic(LocalMusicDbInfo info) {
    __db.beginTransaction();
    try {
      // handle binds the key and runs the DELETE; a key that matches no row simply deletes
      // nothing.
      __deletionAdapterOfLocalMusicDbInfo.handle(info);
      __db.setTransactionSuccessful();
    } finally {
      __db.endTransaction();
    }
  }

  @Override
  public List<LocalMusicDbInfo> getAllLocalMusic(long ownerUid) {
    final String _sql = "SElECT * FROM voice_room_local_music WHERE ownerUid = ? ORDER BY musicDownloadTime DESC";
    // acquire takes a pooled query object sized for one argument; it must be released after the
    // cursor is closed, which the finally block does even when reading throws.
    final RoomSQLiteQuery _statement = RoomSQLiteQuery.acquire(_sql, 1);
    int _argIndex = 1;
    _statement.bindLong(_argIndex, ownerUid);
    final Cursor _cursor = __db.query(_statement);
    try {
      // Columns are found by name, so the column order of SELECT * does not matter, but a missing
      // column makes getColumnIndexOrThrow throw.
      final int _cursorIndexOfOwnerUid = _cursor.getColumnIndexOrThrow("ownerUid");
      final int _cursorIndexOfMusicId = _cursor.getColumnIndexOrThrow("musicId");
      final int _cursorIndexOfMusicName = _cursor.getColumnIndexOrThrow("musicName");
      final int _cursorIndexOfMusicSize = _cursor.getColumnIndexOrThrow("musicSize");
      final int _cursorIndexOfMusicAuthorName = _cursor.getColumnIndexOrThrow("musicAuthorName");
      final int _cursorIndexOfMusicUploaderName = _cursor.getColumnIndexOrThrow("musicUploaderName");
      final int _cursorIndexOfMusicCreateTime = _cursor.getColumnIndexOrThrow("musicCreateTime");
      final int _cursorIndexOfMusicDownloadTime = _cursor.getColumnIndexOrThrow("musicDownloadTime");
      final int _cursorIndexOfMusicFilePath = _cursor.getColumnIndexOrThrow("musicFilePath");
      // The list is presized to the row count; when the owner has no rows an empty list is
      // returned, not null.
      final List<LocalMusicDbInfo> _result = new ArrayList<LocalMusicDbInfo>(_cursor.getCount());
      while(_cursor.moveToNext()) {
        final LocalMusicDbInfo _item;
        _item = new LocalMusicDbInfo();
        _item.ownerUid = _cursor.getLong(_cursorIndexOfOwnerUid);
        _item.musicId = _cursor.getLong(_cursorIndexOfMusicId);
        _item.musicName = _cursor.getString(_cursorIndexOfMusicName);
        _item.musicSize = _cursor.getString(_cursorIndexOfMusicSize);
        _item.musicAuthorName = _cursor.getString(_cursorIndexOfMusicAuthorName);
        _item.musicUploaderName = _cursor.getString(_cursorIndexOfMusicUploaderName);
        _item.musicCreateTime = _cursor.getLong(_cursorIndexOfMusicCreateTime);
        _item.musicDownloadTime = _cursor.getLong(_cursorIndexOfMusicDownloadTime);
        _item.musicFilePath = _cursor.getString(_cursorIndexOfMusicFilePath);
        _result.add(_item);
      }
      return _result;
    } finally {
      _cursor.close();
      _statement.release();
    }
  }
}
