/*
 * Stores and reads SConversation rows that link a messageKey and an accountKey to spam and ignore
 * flags, using Room adapters and statements over one shared RoomDatabase. The constructor builds
 * the insert and update adapters and two reusable delete statements once. Each write method then
 * runs its statement inside its own transaction. The single read turns at most one cursor row back
 * into an object. Booleans are stored as 1 or 0 and read back as true for any nonzero value.
 */
package com.norvavio.mail.rom.db.contact;

import android.database.Cursor;

import androidx.room.EntityDeletionOrUpdateAdapter;
import androidx.room.EntityInsertionAdapter;
import androidx.room.RoomDatabase;
import androidx.room.RoomSQLiteQuery;
import androidx.room.SharedSQLiteStatement;
import androidx.room.util.CursorUtil;
import androidx.room.util.DBUtil;
import androidx.sqlite.db.SupportSQLiteStatement;

public final class SConversationDao_Impl implements SConversationDao {
  private final RoomDatabase __db;

  private final EntityInsertionAdapter<SConversation> __insertionAdapterOfSConversation;

  private final EntityDeletionOrUpdateAdapter<SConversation> __updateAdapterOfSConversation;

  /**
   * Compiled once and shared across calls; delete borrows it with acquire and hands it back with
   * release so it can be reused.
   */
  private final SharedSQLiteStatement __preparedStmtOfDelete;

  private final SharedSQLiteStatement __preparedStmtOfDeleteAll;

  public SConversationDao_Impl(RoomDatabase __db) {
    this.__db = __db;
    this.__insertionAdapterOfSConversation = new EntityInsertionAdapter<SConversation>(__db) {
      @Override
      public String createQuery() {
        // OR IGNORE skips a row that clashes with an existing unique key without raising an error.
        // nullif turns an id of 0 into NULL so SQLite can assign the key instead of storing 0.
        return "INSERT OR IGNORE INTO `SConversation` (`_id`,`messageKey`,`spam`,`ignore`,`accountKey`) VALUES (nullif(?, 0),?,?,?,?)";
      }

      @Override
      public void bind(SupportSQLiteStatement stmt, SConversation value) {
        stmt.bindLong(1, value.id);
        stmt.bindLong(2, value.messageKey);
        final int _tmp;
        _tmp = value.spam ? 1 : 0;
        stmt.bindLong(3, _tmp);
        final int _tmp_1;
        _tmp_1 = value.ignore ? 1 : 0;
        stmt.bindLong(4, _tmp_1);
        stmt.bindLong(5, value.accountKey);
      }
    };
    this.__updateAdapterOfSConversation = new EntityDeletionOrUpdateAdapter<SConversation>(__db) {
      @Override
      public String createQuery() {
        // The row is matched on the object's own id, which is bound both as the new value and in
        // the WHERE clause. A conflict on a unique column aborts the statement and throws instead
        // of changing rows.
        return "UPDATE OR ABORT `SConversation` SET `_id` = ?,`messageKey` = ?,`spam` = ?,`ignore` = ?,`accountKey` = ? WHERE `_id` = ?";
      }

      @Override
      public void bind(SupportSQLiteStatement stmt, SConversation value) {
        stmt.bindLong(1, value.id);
        stmt.bindLong(2, value.messageKey);
        final int _tmp;
        _tmp = value.spam ? 1 : 0;
        stmt.bindLong(3, _tmp);
        final int _tmp_1;
        _tmp_1 = value.ignore ? 1 : 0;
        stmt.bindLong(4, _tmp_1);
        stmt.bindLong(5, value.accountKey);
        stmt.bindLong(6, value.id);
      }
    };
    this.__preparedStmtOfDelete = new SharedSQLiteStatement(__db) {
      @Override
      public String createQuery() {
        // Removes every row carrying this messageKey, not just one.
        final String _query = "DELETE FROM SConversation WHERE messageKey = ?";
        return _query;
      }
    };
    this.__preparedStmtOfDeleteAll = new SharedSQLiteStatement(__db) {
      @Override
      public String createQuery() {
        // Clears all rows of one account in a single statement.
        final String _query = "DELETE FROM SConversation WHERE accountKey = ?";
        return _query;
      }
    };
  }

  @Override
  public void insertAll(final SConversation... conversations) {
    __db.assertNotSuspendingTransaction();
    // The inserts commit only if setTransactionSuccessful runs before endTransaction. If insert
    // throws, the finally block ends the transaction unmarked and every row of this call is rolled
    // back, so insertAll(a, b) with b failing keeps neither a nor b.
    __db.beginTransaction();
    try {
      __insertionAdapterOfSConversation.insert(conversations);
      __db.setTransactionSuccessful();
    } finally {
      __db.endTransaction();
    }
  }

  @Override
  public void insert(final SConversation conversation) {
    __db.assertNotSuspendingTransaction();
    __db.beginTransaction();
    try {
      __insertionAdapterOfSConversation.insert(conversation);
      __db.setTransactionSuccessful();
    } finally {
      __db.endTransaction();
    }
  }

  @Override
  public void update(final SConversation conversation) {
    __db.assertNotSuspendingTransaction();
    __db.beginTransaction();
    try {
      // The count of changed rows that handle returns is dropped, so an object whose id matches no
      // row changes nothing and raises no error.
      __updateAdapterOfSConversation.handle(conversation);
      __db.setTransactionSuccessful();
    } finally {
      __db.endTransaction();
    }
  }

  @Override
  public void delete(final long messageKey) {
    __db.assertNotSuspendingTransaction();
    final SupportSQLiteStatement _stmt = __preparedStmtOfDelete.acquire();
    int _argIndex = 1;
    _stmt.bindLong(_argIndex, messageKey);
    // The key is bound before the transaction opens. release runs in finally after endTransaction,
    // so the shared statement is returned even when the delete throws.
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
  public void deleteAll(final long accountKey) {
    __db.assertNotSuspendingTransaction();
    final SupportSQLiteStatement _stmt = __preparedStmtOfDeleteAll.acquire();
    int _argIndex = 1;
    _stmt.bindLong(_argIndex, accountKey);
    __db.beginTransaction();
    try {
      _stmt.executeUpdateDelete();
      __db.setTransactionSuccessful();
    } finally {
      __db.endTransaction();
      __preparedStmtOfDeleteAll.release(_stmt);
    }
  }

  @Override
  public SConversation loadByMessageKey(final long messageKey) {
    // The query has no ORDER BY, so if several rows share the messageKey, which one is returned is
    // not fixed.
    final String _sql = "SELECT * FROM SConversation WHERE messageKey = ? ";
    final RoomSQLiteQuery _statement = RoomSQLiteQuery.acquire(_sql, 1);
    int _argIndex = 1;
    _statement.bindLong(_argIndex, messageKey);
    __db.assertNotSuspendingTransaction();
    final Cursor _cursor = DBUtil.query(__db, _statement, false, null);
    try {
      final int _cursorIndexOfId = CursorUtil.getColumnIndexOrThrow(_cursor, "_id");
      final int _cursorIndexOfMessageKey = CursorUtil.getColumnIndexOrThrow(_cursor, "messageKey");
      final int _cursorIndexOfSpam = CursorUtil.getColumnIndexOrThrow(_cursor, "spam");
      final int _cursorIndexOfIgnore = CursorUtil.getColumnIndexOrThrow(_cursor, "ignore");
      final int _cursorIndexOfAccountKey = CursorUtil.getColumnIndexOrThrow(_cursor, "accountKey");
      final SConversation _result;
      // Only the first row is read; when no row matches, the method returns null rather than an
      // empty object.
      if(_cursor.moveToFirst()) {
        final long _tmpId;
        _tmpId = _cursor.getLong(_cursorIndexOfId);
        final long _tmpMessageKey;
        _tmpMessageKey = _cursor.getLong(_cursorIndexOfMessageKey);
        final boolean _tmpSpam;
        final int _tmp;
        _tmp = _cursor.getInt(_cursorIndexOfSpam);
        _tmpSpam = _tmp != 0;
        final boolean _tmpIgnore;
        final int _tmp_1;
        _tmp_1 = _cursor.getInt(_cursorIndexOfIgnore);
        _tmpIgnore = _tmp_1 != 0;
        final long _tmpAccountKey;
        _tmpAccountKey = _cursor.getLong(_cursorIndexOfAccountKey);
        _result = new SConversation();
        _result.id = _tmpId;
        _result.messageKey = _tmpMessageKey;
        _result.spam = _tmpSpam;
        _result.ignore = _tmpIgnore;
        _result.accountKey = _tmpAccountKey;
      } else {
        _result = null;
      }
      return _result;
    } finally {
      // Closing the cursor and releasing the pooled query in finally happens even if mapping a
      // column throws.
      _cursor.close();
      _statement.release();
    }
  }
}
