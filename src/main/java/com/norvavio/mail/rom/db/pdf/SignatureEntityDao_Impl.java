/*
 * Implements SignatureEntityDao on a RoomDatabase for the signatureEntity table. Inserts and
 * deletes run through adapters and shared statements built once in the constructor, and each write
 * runs in its own transaction. Deletes can target one entity, an id string, or every row of an
 * account. One LiveData query lists an account's signatures, newest first, and re-runs whenever
 * the table changes.
 */
package com.norvavio.mail.rom.db.pdf;

import android.database.Cursor;

import androidx.lifecycle.LiveData;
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
import java.util.concurrent.Callable;

public final class SignatureEntityDao_Impl implements SignatureEntityDao {
  private final RoomDatabase __db;

  private final EntityInsertionAdapter<SignatureEntity> __insertionAdapterOfSignatureEntity;

  private final EntityDeletionOrUpdateAdapter<SignatureEntity> __deletionAdapterOfSignatureEntity;

  private final SharedSQLiteStatement __preparedStmtOfDeleteByIds;

  private final SharedSQLiteStatement __preparedStmtOfDeleteAll;

  public SignatureEntityDao_Impl(RoomDatabase __db) {
    this.__db = __db;
    this.__insertionAdapterOfSignatureEntity = new EntityInsertionAdapter<SignatureEntity>(__db) {
      @Override
      public String createQuery() {
        // nullif(?, 0) maps uid 0 to NULL so SQLite assigns a new _id. A nonzero uid that already
        // exists has its row replaced because of OR REPLACE.
        return "INSERT OR REPLACE INTO `signatureEntity` (`_id`,`url`,`accountKey`,`timeStamp`) VALUES (nullif(?, 0),?,?,?)";
      }

      @Override
      public void bind(SupportSQLiteStatement stmt, SignatureEntity value) {
        stmt.bindLong(1, value.uid);
        // bindString does not accept null, so a missing url is bound as SQL NULL.
        if (value.signatureUrl == null) {
          stmt.bindNull(2);
        } else {
          stmt.bindString(2, value.signatureUrl);
        }
        stmt.bindLong(3, value.accountKey);
        stmt.bindLong(4, value.timeStamp);
      }
    };
    this.__deletionAdapterOfSignatureEntity = new EntityDeletionOrUpdateAdapter<SignatureEntity>(__db) {
      @Override
      public String createQuery() {
        // Deletes by _id alone. A uid with no row deletes nothing.
        return "DELETE FROM `signatureEntity` WHERE `_id` = ?";
      }

      @Override
      public void bind(SupportSQLiteStatement stmt, SignatureEntity value) {
        stmt.bindLong(1, value.uid);
      }
    };
    this.__preparedStmtOfDeleteByIds = new SharedSQLiteStatement(__db) {
      @Override
      public String createQuery() {
        final String _query = "DELETE FROM signatureEntity WHERE _id in (?)";
        return _query;
      }
    };
    this.__preparedStmtOfDeleteAll = new SharedSQLiteStatement(__db) {
      @Override
      public String createQuery() {
        final String _query = "DELETE FROM signatureEntity WHERE accountKey = ?";
        return _query;
      }
    };
  }

  @Override
  public void insert(SignatureEntity signatureEntity) {
    __db.assertNotSuspendingTransaction();
    // If the insert throws, setTransactionSuccessful is skipped and endTransaction rolls the
    // insert back.
    __db.beginTransaction();
    try {
      __insertionAdapterOfSignatureEntity.insert(signatureEntity);
      __db.setTransactionSuccessful();
    } finally {
      __db.endTransaction();
    }
  }

  @Override
  public void delete(SignatureEntity signatureEntity) {
    __db.assertNotSuspendingTransaction();
    __db.beginTransaction();
    try {
      __deletionAdapterOfSignatureEntity.handle(signatureEntity);
      __db.setTransactionSuccessful();
    } finally {
      __db.endTransaction();
    }
  }

  @Override
  public void deleteByIds(String ids) {
    __db.assertNotSuspendingTransaction();
    final SupportSQLiteStatement _stmt = __preparedStmtOfDeleteByIds.acquire();
    int _argIndex = 1;
    // The whole string is bound as one value for the single placeholder. A null ids binds SQL
    // NULL.
    if (ids == null) {
      _stmt.bindNull(_argIndex);
    } else {
      _stmt.bindString(_argIndex, ids);
    }
    __db.beginTransaction();
    try {
      _stmt.executeUpdateDelete();
      __db.setTransactionSuccessful();
    } finally {
      __db.endTransaction();
      // Released after the transaction ends, even on failure, so the shared statement goes back to
      // the pool.
      __preparedStmtOfDeleteByIds.release(_stmt);
    }
  }

  @Override
  public void deleteAll(long accountKey) {
    __db.assertNotSuspendingTransaction();
    final SupportSQLiteStatement _stmt = __preparedStmtOfDeleteAll.acquire();
    int _argIndex = 1;
    // Removes every signature row whose accountKey matches. An account with no rows deletes
    // nothing.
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
  public LiveData<List<SignatureEntity>> loadSignatureByAccountKey(long accountKey) {
    // DESC puts the largest timeStamp first, so the newest signature is at index 0.
    final String _sql = "SELECT * FROM signatureEntity WHERE accountKey = ? ORDER BY timeStamp DESC";
    final RoomSQLiteQuery _statement = RoomSQLiteQuery.acquire(_sql, 1);
    int _argIndex = 1;
    _statement.bindLong(_argIndex, accountKey);
    // Any write to signatureEntity re-runs this query and emits a fresh list. This includes writes
    // for other accounts.
    return __db.getInvalidationTracker().createLiveData(new String[]{"signatureEntity"}, false, new Callable<List<SignatureEntity>>() {
      @Override
      public List<SignatureEntity> call() throws Exception {
        final Cursor _cursor = DBUtil.query(__db, _statement, false, null);
        try {
          final int _cursorIndexOfUid = CursorUtil.getColumnIndexOrThrow(_cursor, "_id");
          final int _cursorIndexOfSignatureUrl = CursorUtil.getColumnIndexOrThrow(_cursor, "url");
          final int _cursorIndexOfAccountKey = CursorUtil.getColumnIndexOrThrow(_cursor, "accountKey");
          final int _cursorIndexOfTimeStamp = CursorUtil.getColumnIndexOrThrow(_cursor, "timeStamp");
          // No matching row gives an empty list, not null.
          final List<SignatureEntity> _result = new ArrayList<SignatureEntity>(_cursor.getCount());
          while (_cursor.moveToNext()) {
            final SignatureEntity _item;
            _item = new SignatureEntity();
            _item.uid = _cursor.getLong(_cursorIndexOfUid);
            _item.signatureUrl = _cursor.getString(_cursorIndexOfSignatureUrl);
            _item.accountKey = _cursor.getLong(_cursorIndexOfAccountKey);
            _item.timeStamp = _cursor.getLong(_cursorIndexOfTimeStamp);
            _result.add(_item);
          }
          return _result;
        } finally {
          _cursor.close();
        }
      }

      // The query object is released only when the Callable is collected, because the LiveData may
      // re-run it many times.
      @Override
      protected void finalize() {
        _statement.release();
      }
    });
  }
}
