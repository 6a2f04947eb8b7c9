/*
 * Room DAO implementation that inserts, updates and reads PeriodicSyncInfo rows, binding entity
 * fields by position into prepared SQL. Each write checks that no suspending transaction is open,
 * begins a transaction, and marks it successful only after the adapter returns. It ends the
 * transaction in finally, so a throwing write rolls back. getSyncInfo maps columns by name onto a
 * new entity, or returns null when nothing matches.
 */
package com.velberia.email.receivetime.info;

import android.database.Cursor;

import androidx.room.EntityDeletionOrUpdateAdapter;
import androidx.room.EntityInsertionAdapter;
import androidx.room.RoomDatabase;
import androidx.room.RoomSQLiteQuery;
import androidx.room.util.CursorUtil;
import androidx.room.util.DBUtil;
import androidx.sqlite.db.SupportSQLiteStatement;

@SuppressWarnings({"unchecked", "deprecation"})
public final class PeriodicSyncInfoDao_Impl implements PeriodicSyncInfoDao {
  private final RoomDatabase __db;

  private final EntityInsertionAdapter<PeriodicSyncInfo> __insertionAdapterOfPeriodicSyncInfo;

  private final EntityDeletionOrUpdateAdapter<PeriodicSyncInfo> __updateAdapterOfPeriodicSyncInfo;

  public PeriodicSyncInfoDao_Impl(RoomDatabase __db) {
    this.__db = __db;
    this.__insertionAdapterOfPeriodicSyncInfo = new EntityInsertionAdapter<PeriodicSyncInfo>(__db) {
      @Override
      public String createQuery() {
        // nullif(?, 0) turns an id of 0 into NULL so SQLite assigns a fresh rowid; a nonzero id is
        // kept, and OR REPLACE then overwrites any existing row with that id instead of failing.
        return "INSERT OR REPLACE INTO `PeriodicSyncInfo` (`id`,`account`,`periodicInfo`,`dayInfo`) VALUES (nullif(?, 0),?,?,?)";
      }

      @Override
      public void bind(SupportSQLiteStatement stmt, PeriodicSyncInfo value) {
        // Parameter indexes 1 to 4 follow the column order in the INSERT, and null strings are
        // bound as SQL NULL.
        stmt.bindLong(1, value.id);
        if (value.account == null) {
          stmt.bindNull(2);
        } else {
          stmt.bindString(2, value.account);
        }
        if (value.info == null) {
          stmt.bindNull(3);
        } else {
          stmt.bindString(3, value.info);
        }
        if (value.day == null) {
          stmt.bindNull(4);
        } else {
          stmt.bindString(4, value.day);
        }
      }
    };
    this.__updateAdapterOfPeriodicSyncInfo = new EntityDeletionOrUpdateAdapter<PeriodicSyncInfo>(__db) {
      @Override
      public String createQuery() {
        // The id is bound twice, as the new value and as the WHERE key, so the row is rewritten in
        // place; an entity whose id matches no row changes nothing and does not throw.
        return "UPDATE OR ABORT `PeriodicSyncInfo` SET `id` = ?,`account` = ?,`periodicInfo` = ?,`dayInfo` = ? WHERE `id` = ?";
      }

      @Override
      public void bind(SupportSQLiteStatement stmt, PeriodicSyncInfo value) {
        stmt.bindLong(1, value.id);
        if (value.account == null) {
          stmt.bindNull(2);
        } else {
          stmt.bindString(2, value.account);
        }
        if (value.info == null) {
          stmt.bindNull(3);
        } else {
          stmt.bindString(3, value.info);
        }
        if (value.day == null) {
          stmt.bindNull(4);
        } else {
          stmt.bindString(4, value.day);
        }
        // Parameter 5 is the WHERE id, so it must match parameter 1's value for the row to keep
        // its key.
        stmt.bindLong(5, value.id);
      }
    };
  }

  // All given rows go through one transaction, so a failure on any of them also rolls back the
  // rows inserted before it.
  @Override
  public void insertAll(PeriodicSyncInfo... infos) {
    __db.assertNotSuspendingTransaction();
    __db.beginTransaction();
    try {
      __insertionAdapterOfPeriodicSyncInfo.insert(infos);
      __db.setTransactionSuccessful();
    } finally {
      __db.endTransaction();
    }
  }

  @Override
  public void insert(PeriodicSyncInfo info) {
    __db.assertNotSuspendingTransaction();
    __db.beginTransaction();
    try {
      __insertionAdapterOfPeriodicSyncInfo.insert(info);
      __db.setTransactionSuccessful();
    } finally {
      __db.endTransaction();
    }
  }

  @Override
  public void update(PeriodicSyncInfo info) {
    __db.assertNotSuspendingTransaction();
    __db.beginTransaction();
    try {
      // handle returns the number of rows changed, which is discarded here.
      __updateAdapterOfPeriodicSyncInfo.handle(info);
      __db.setTransactionSuccessful();
    } finally {
      __db.endTransaction();
    }
  }

  @Override
  public PeriodicSyncInfo getSyncInfo(String day, String account) {
    // With SQL "=", a day or account bound as NULL never matches, so a null argument always yields
    // a null result.
    final String _sql = "SELECT * FROM PeriodicSyncInfo WHERE dayInfo = ? AND account = ?";
    final RoomSQLiteQuery _statement = RoomSQLiteQuery.acquire(_sql, 2);
    if (day == null) {
      _statement.bindNull(1);
    } else {
      _statement.bindString(1, day);
    }
    if (account == null) {
      _statement.bindNull(2);
    } else {
      _statement.bindString(2, account);
    }
    __db.assertNotSuspendingTransaction();
    final Cursor _cursor = DBUtil.query(__db, _statement, false, null);
    try {
      final int _cursorIndexOfId = CursorUtil.getColumnIndexOrThrow(_cursor, "id");
      final int _cursorIndexOfAccount = CursorUtil.getColumnIndexOrThrow(_cursor, "account");
      final int _cursorIndexOfInfo = CursorUtil.getColumnIndexOrThrow(_cursor, "periodicInfo");
      final int _cursorIndexOfDay = CursorUtil.getColumnIndexOrThrow(_cursor, "dayInfo");
      final PeriodicSyncInfo _result;
      // Only the first matching row is read, and with no ORDER BY, which of several rows for the
      // same day and account comes first is not set by the query.
      if(_cursor.moveToFirst()) {
        _result = new PeriodicSyncInfo();
        _result.id = _cursor.getInt(_cursorIndexOfId);
        _result.account = _cursor.getString(_cursorIndexOfAccount);
        _result.info = _cursor.getString(_cursorIndexOfInfo);
        _result.day = _cursor.getString(_cursorIndexOfDay);
      } else {
        _result = null;
      }
      return _result;
    } finally {
      _cursor.close();
      _statement.release();
    }
  }
}
