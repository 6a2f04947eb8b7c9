/*
 * Room DAO implementation that stores and queries MessageSyncFail rows. Each write runs inside its
 * own transaction, and that transaction is marked successful only after the statement returns, so
 * an exception rolls it back. The two delete statements are compiled once, reused across calls and
 * released in finally, so the next caller can acquire them. Reads bind a pooled RoomSQLiteQuery,
 * copy cursor values into plain objects, and close the cursor and release the query before
 * returning.
 */
package com.norvavio.mail.rom.db.message;

import android.database.Cursor;

import androidx.room.EntityDeletionOrUpdateAdapter;
import androidx.room.EntityInsertionAdapter;
import androidx.room.RoomDatabase;
import androidx.room.RoomSQLiteQuery;
import androidx.room.SharedSQLiteStatement;
import androidx.room.util.CursorUtil;
import androidx.room.util.DBUtil;
import androidx.sqlite.db.SupportSQLiteStatement;

import java.util.ArrayList;
import java.util.List;

public final class MessageSyncFailDao_Impl implements MessageSyncFailDao {
  private final RoomDatabase __db;

  private final EntityInsertionAdapter<MessageSyncFail> __insertionAdapterOfMessageSyncFail;

  private final EntityDeletionOrUpdateAdapter<MessageSyncFail> __updateAdapterOfMessageSyncFail;

  private final SharedSQLiteStatement __preparedStmtOfDeleteAll;

  private final SharedSQLiteStatement __preparedStmtOfDelete;

  public MessageSyncFailDao_Impl(RoomDatabase __db) {
    this.__db = __db;
    this.__insertionAdapterOfMessageSyncFail = new EntityInsertionAdapter<MessageSyncFail>(__db) {
      @Override
      public String createQuery() {
        // nullif(?, 0) turns a uid of 0 into NULL so SQLite generates the _id, while a nonzero uid
        // that matches an existing row replaces that row. Only _id is unique, so inserting with
        // uid 0 adds a new row even when the same accountKey and serverId already exist.
        return "INSERT OR REPLACE INTO `MessageSyncFail` (`_id`,`serverId`,`accountKey`,`count`) VALUES (nullif(?, 0),?,?,?)";
      }

      @Override
      public void bind(SupportSQLiteStatement stmt, MessageSyncFail value) {
        stmt.bindLong(1, value.uid);
        if (value.serverId == null) {
          stmt.bindNull(2);
        } else {
          stmt.bindString(2, value.serverId);
        }
        stmt.bindLong(3, value.accountKey);
        stmt.bindLong(4, value.count);
      }
    };
    this.__updateAdapterOfMessageSyncFail = new EntityDeletionOrUpdateAdapter<MessageSyncFail>(__db) {
      @Override
      public String createQuery() {
        // UPDATE OR ABORT matches by _id, so nothing changes if no row has that _id; a constraint
        // conflict throws, and the surrounding transaction then rolls back.
        return "UPDATE OR ABORT `MessageSyncFail` SET `_id` = ?,`serverId` = ?,`accountKey` = ?,`count` = ? WHERE `_id` = ?";
      }

      @Override
      public void bind(SupportSQLiteStatement stmt, MessageSyncFail value) {
        stmt.bindLong(1, value.uid);
        if (value.serverId == null) {
          stmt.bindNull(2);
        } else {
          stmt.bindString(2, value.serverId);
        }
        stmt.bindLong(3, value.accountKey);
        stmt.bindLong(4, value.count);
        // The uid is bound twice: parameter 1 rewrites _id to the same value and parameter 5
        // selects the row in the WHERE clause.
        stmt.bindLong(5, value.uid);
      }
    };
    this.__preparedStmtOfDeleteAll = new SharedSQLiteStatement(__db) {
      @Override
      public String createQuery() {
        final String _query = "DELETE FROM MessageSyncFail WHERE accountKey = ?";
        return _query;
      }
    };
    this.__preparedStmtOfDelete = new SharedSQLiteStatement(__db) {
      @Override
      public String createQuery() {
        final String _query = "DELETE FROM MessageSyncFail WHERE accountKey = ? and serverId = ?";
        return _query;
      }
    };
  }

  @Override
  public void insertAll(final MessageSyncFail... fails) {
    // Room rejects this blocking call when it is made inside a suspending transaction.
    __db.assertNotSuspendingTransaction();
    __db.beginTransaction();
    try {
      // All rows go in one transaction, so if any insert fails none of the batch is kept; an empty
      // array commits nothing.
      __insertionAdapterOfMessageSyncFail.insert(fails);
      __db.setTransactionSuccessful();
    } finally {
      __db.endTransaction();
    }
  }

  @Override
  public void insert(final MessageSyncFail fail) {
    __db.assertNotSuspendingTransaction();
    __db.beginTransaction();
    try {
      __insertionAdapterOfMessageSyncFail.insert(fail);
      __db.setTransactionSuccessful();
    } finally {
      __db.endTransaction();
    }
  }

  @Override
  public void update(final MessageSyncFail fail) {
    __db.assertNotSuspendingTransaction();
    __db.beginTransaction();
    try {
      // The changed-row count from handle is not passed back to the caller.
      __updateAdapterOfMessageSyncFail.handle(fail);
      __db.setTransactionSuccessful();
    } finally {
      __db.endTransaction();
    }
  }

  @Override
  public void deleteAll(final long accountKey) {
    __db.assertNotSuspendingTransaction();
    final SupportSQLiteStatement _stmt = __preparedStmtOfDeleteAll.acquire();
    int _argIndex = 1;
    // Removes every failure row of the account, whatever its serverId or count.
    _stmt.bindLong(_argIndex, accountKey);
    __db.beginTransaction();
    try {
      _stmt.executeUpdateDelete();
      __db.setTransactionSuccessful();
    } finally {
      __db.endTransaction();
      // Release runs after endTransaction, so the shared statement goes back for reuse even when
      // the delete throws.
      __preparedStmtOfDeleteAll.release(_stmt);
    }
  }

  @Override
  public void delete(final long accountKey, final String serverId) {
    __db.assertNotSuspendingTransaction();
    final SupportSQLiteStatement _stmt = __preparedStmtOfDelete.acquire();
    int _argIndex = 1;
    _stmt.bindLong(_argIndex, accountKey);
    _argIndex = 2;
    // A null serverId binds NULL, and since serverId = NULL is never true in SQL, the delete then
    // removes no rows.
    if (serverId == null) {
      _stmt.bindNull(_argIndex);
    } else {
      _stmt.bindString(_argIndex, serverId);
    }
    __db.beginTransaction();
    try {
      _stmt.executeUpdateDelete();
      __db.setTransactionSuccessful();
    } finally {
      __db.endTransaction();
      __preparedStmtOfDelete.release(_stmt);
    }
  }

  @Override
  public List<String> loadByAccountKey(final long accountKey, final int count) {
    // The threshold is inclusive: with count = 3, rows whose count is 3 or more are returned and a
    // row with count 2 is not. No match gives an empty list, not null.
    final String _sql = "SELECT serverId FROM MessageSyncFail WHERE accountKey = ? and count >= ?";
    final RoomSQLiteQuery _statement = RoomSQLiteQuery.acquire(_sql, 2);
    int _argIndex = 1;
    _statement.bindLong(_argIndex, accountKey);
    _argIndex = 2;
    _statement.bindLong(_argIndex, count);
    __db.assertNotSuspendingTransaction();
    final Cursor _cursor = DBUtil.query(__db, _statement, false, null);
    try {
      final List<String> _result = new ArrayList<String>(_cursor.getCount());
      while (_cursor.moveToNext()) {
        final String _item;
        // A row stored with a null serverId yields a null entry in the list.
        if (_cursor.isNull(0)) {
          _item = null;
        } else {
          _item = _cursor.getString(0);
        }
        _result.add(_item);
      }
      return _result;
    } finally {
      _cursor.close();
      _statement.release();
    }
  }

  @Override
  public MessageSyncFail load(final long accountKey, final String serverId) {
    // Only the first matching row is returned and null means no match; a null serverId also gives
    // null, because the = comparison with NULL is never true.
    final String _sql = "SELECT * FROM MessageSyncFail WHERE accountKey = ? and serverId = ?";
    final RoomSQLiteQuery _statement = RoomSQLiteQuery.acquire(_sql, 2);
    int _argIndex = 1;
    _statement.bindLong(_argIndex, accountKey);
    _argIndex = 2;
    if (serverId == null) {
      _statement.bindNull(_argIndex);
    } else {
      _statement.bindString(_argIndex, serverId);
    }
    __db.assertNotSuspendingTransaction();
    final Cursor _cursor = DBUtil.query(__db, _statement, false, null);
    try {
      // Column indexes are looked up by name, so the column order of SELECT * does not matter; a
      // missing column throws IllegalArgumentException.
      final int _cursorIndexOfUid = CursorUtil.getColumnIndexOrThrow(_cursor, "_id");
      final int _cursorIndexOfServerId = CursorUtil.getColumnIndexOrThrow(_cursor, "serverId");
      final int _cursorIndexOfAccountKey = CursorUtil.getColumnIndexOrThrow(_cursor, "accountKey");
      final int _cursorIndexOfCount = CursorUtil.getColumnIndexOrThrow(_cursor, "count");
      final MessageSyncFail _result;
      if(_cursor.moveToFirst()) {
        _result = new MessageSyncFail();
        _result.uid = _cursor.getLong(_cursorIndexOfUid);
        _result.serverId = _cursor.getString(_cursorIndexOfServerId);
        _result.accountKey = _cursor.getLong(_cursorIndexOfAccountKey);
        _result.count = _cursor.getLong(_cursorIndexOfCount);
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
