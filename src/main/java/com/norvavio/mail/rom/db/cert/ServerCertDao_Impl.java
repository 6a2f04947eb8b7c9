/*
 * Implements the ServerCert data access operations on a RoomDatabase, binding ServerCert fields
 * into SQLite statements and mapping cursor rows back into ServerCert objects. The constructor
 * builds the insert, delete-by-entity and update adapters and two shared delete statements once,
 * and every write reuses them. Each write method first runs the database's suspending-transaction
 * assertion, then does its work inside its own transaction, so a thrown exception skips
 * setTransactionSuccessful and endTransaction rolls the change back. getAllCert returns LiveData
 * that re-runs its query whenever the ServerCert table is invalidated, while loadByUid and
 * selectById query once.
 */
package com.norvavio.mail.rom.db.cert;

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

@SuppressWarnings({"unchecked", "deprecation"})
public final class ServerCertDao_Impl implements ServerCertDao {
  private final RoomDatabase __db;

  private final EntityInsertionAdapter<ServerCert> __insertionAdapterOfServerCert;

  private final EntityDeletionOrUpdateAdapter<ServerCert> __deletionAdapterOfServerCert;

  private final EntityDeletionOrUpdateAdapter<ServerCert> __updateAdapterOfServerCert;

  private final SharedSQLiteStatement __preparedStmtOfDelete;

  private final SharedSQLiteStatement __preparedStmtOfDeleteByAccountKey;

  // Every adapter and shared statement is bound to this one database, so writes through them join
  // the transactions the methods below open on it.
  public ServerCertDao_Impl(RoomDatabase __db) {
    this.__db = __db;
    this.__insertionAdapterOfServerCert = new EntityInsertionAdapter<ServerCert>(__db) {
      @Override
      public String createQuery() {
        // nullif turns a bound id of 0 into NULL, so SQLite assigns a fresh _id. OR REPLACE
        // deletes any row that clashes on _id or on the unique uid before inserting; inserting id
        // 0 with an existing uid replaces that row, and the new row gets a new _id.
        return "INSERT OR REPLACE INTO `ServerCert` (`_id`,`uid`,`accountKey`,`cert`,`trust`) VALUES (nullif(?, 0),?,?,?,?)";
      }

      @Override
      public void bind(SupportSQLiteStatement stmt, ServerCert value) {
        // The id is bound even when it is 0; the nullif in the SQL decides whether it becomes a
        // new key.
        stmt.bindLong(1, value.id);
        if (value.mUid == null) {
          stmt.bindNull(2);
        } else {
          stmt.bindString(2, value.mUid);
        }
        stmt.bindLong(3, value.mAccountKey);
        if (value.myCert == null) {
          stmt.bindNull(4);
        } else {
          stmt.bindBlob(4, value.myCert);
        }
        final int _tmp;
        // SQLite has no boolean type, so trust is stored as 1 or 0.
        _tmp = value.mTrust ? 1 : 0;
        stmt.bindLong(5, _tmp);
      }
    };
    this.__deletionAdapterOfServerCert = new EntityDeletionOrUpdateAdapter<ServerCert>(__db) {
      @Override
      public String createQuery() {
        // Only the primary key is matched; the other fields of the passed object are ignored.
        return "DELETE FROM `ServerCert` WHERE `_id` = ?";
      }

      @Override
      public void bind(SupportSQLiteStatement stmt, ServerCert value) {
        stmt.bindLong(1, value.id);
      }
    };
    this.__updateAdapterOfServerCert = new EntityDeletionOrUpdateAdapter<ServerCert>(__db) {
      @Override
      public String createQuery() {
        // OR ABORT makes a uid that collides with another row's uid throw, which leaves the
        // transaction unmarked and rolled back.
        return "UPDATE OR ABORT `ServerCert` SET `_id` = ?,`uid` = ?,`accountKey` = ?,`cert` = ?,`trust` = ? WHERE `_id` = ?";
      }

      @Override
      public void bind(SupportSQLiteStatement stmt, ServerCert value) {
        stmt.bindLong(1, value.id);
        if (value.mUid == null) {
          stmt.bindNull(2);
        } else {
          stmt.bindString(2, value.mUid);
        }
        stmt.bindLong(3, value.mAccountKey);
        if (value.myCert == null) {
          stmt.bindNull(4);
        } else {
          stmt.bindBlob(4, value.myCert);
        }
        final int _tmp;
        _tmp = value.mTrust ? 1 : 0;
        stmt.bindLong(5, _tmp);
        // Parameter 6 is the WHERE key; it is the same id as parameter 1, so _id never changes and
        // an id absent from the table updates no row.
        stmt.bindLong(6, value.id);
      }
    };
    this.__preparedStmtOfDelete = new SharedSQLiteStatement(__db) {
      @Override
      public String createQuery() {
        // A null uid binds NULL, and since uid = NULL is never true in SQL, that call deletes
        // nothing.
        final String _query = "DELETE FROM ServerCert WHERE  uid = ? and accountKey = ?";
        return _query;
      }
    };
    this.__preparedStmtOfDeleteByAccountKey = new SharedSQLiteStatement(__db) {
      @Override
      public String createQuery() {
        final String _query = "DELETE FROM ServerCert WHERE accountKey = ?";
        return _query;
      }
    };
  }

  @Override
  public void insertAll(final ServerCert... certs) {
    __db.assertNotSuspendingTransaction();
    __db.beginTransaction();
    try {
      // All certs go into one transaction: if one insert throws, none are kept. Empty varargs
      // insert nothing.
      __insertionAdapterOfServerCert.insert(certs);
      __db.setTransactionSuccessful();
    } finally {
      __db.endTransaction();
    }
  }

  @Override
  public void delete(final ServerCert serverCert) {
    __db.assertNotSuspendingTransaction();
    __db.beginTransaction();
    try {
      // A row with that id that no longer exists is not an error; the affected count is discarded.
      __deletionAdapterOfServerCert.handle(serverCert);
      __db.setTransactionSuccessful();
    } finally {
      __db.endTransaction();
    }
  }

  @Override
  public void update(final ServerCert serverCert) {
    __db.assertNotSuspendingTransaction();
    __db.beginTransaction();
    try {
      __updateAdapterOfServerCert.handle(serverCert);
      __db.setTransactionSuccessful();
    } finally {
      __db.endTransaction();
    }
  }

  @Override
  public void delete(final String uid, final long accountKey) {
    __db.assertNotSuspendingTransaction();
    // The shared statement is acquired for this call and released in the finally block after the
    // transaction ends, so later calls can reuse it.
    final SupportSQLiteStatement _stmt = __preparedStmtOfDelete.acquire();
    int _argIndex = 1;
    if (uid == null) {
      _stmt.bindNull(_argIndex);
    } else {
      _stmt.bindString(_argIndex, uid);
    }
    _argIndex = 2;
    _stmt.bindLong(_argIndex, accountKey);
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
  public void delete(final long accountKey) {
    __db.assertNotSuspendingTransaction();
    final SupportSQLiteStatement _stmt = __preparedStmtOfDeleteByAccountKey.acquire();
    int _argIndex = 1;
    _stmt.bindLong(_argIndex, accountKey);
    __db.beginTransaction();
    try {
      // Removes every certificate stored for the account, whatever its uid.
      _stmt.executeUpdateDelete();
      __db.setTransactionSuccessful();
    } finally {
      __db.endTransaction();
      __preparedStmtOfDeleteByAccountKey.release(_stmt);
    }
  }

  @Override
  public LiveData<List<ServerCert>> getAllCert(final long accountKey) {
    final String _sql = "SELECT * FROM ServerCert where accountKey = ?";
    // The query object comes from Room's pool sized for one argument and is bound once, then
    // reused on every re-query below.
    final RoomSQLiteQuery _statement = RoomSQLiteQuery.acquire(_sql, 1);
    int _argIndex = 1;
    _statement.bindLong(_argIndex, accountKey);
    // false means the callable runs outside a transaction; it runs again each time the ServerCert
    // table changes while the LiveData is observed.
    return __db.getInvalidationTracker().createLiveData(new String[]{"ServerCert"}, false, new Callable<List<ServerCert>>() {
      @Override
      public List<ServerCert> call() throws Exception {
        final Cursor _cursor = DBUtil.query(__db, _statement, false, null);
        try {
          final int _cursorIndexOfId = CursorUtil.getColumnIndexOrThrow(_cursor, "_id");
          final int _cursorIndexOfUid = CursorUtil.getColumnIndexOrThrow(_cursor, "uid");
          final int _cursorIndexOfAccountKey = CursorUtil.getColumnIndexOrThrow(_cursor, "accountKey");
          final int _cursorIndexOfMyCert = CursorUtil.getColumnIndexOrThrow(_cursor, "cert");
          final int _cursorIndexOfMTrust = CursorUtil.getColumnIndexOrThrow(_cursor, "trust");
          // The list is presized from the row count to avoid regrowth.
          final List<ServerCert> _result = new ArrayList<ServerCert>(_cursor.getCount());
          while(_cursor.moveToNext()) {
            final ServerCert _item;
            _item = new ServerCert();
            _item.id = _cursor.getLong(_cursorIndexOfId);
            _item.mUid = _cursor.getString(_cursorIndexOfUid);
            _item.mAccountKey = _cursor.getLong(_cursorIndexOfAccountKey);
            _item.myCert = _cursor.getBlob(_cursorIndexOfMyCert);
            final boolean _tmpMTrust;
            final int _tmp;
            _tmp = _cursor.getInt(_cursorIndexOfMTrust);
            // Any nonzero stored value counts as trusted, so 1 and 5 both read true.
            _tmpMTrust = _tmp != 0;
            _item.mTrust = _tmpMTrust;
            _result.add(_item);
          }
          return _result;
        } finally {
          _cursor.close();
        }
      }

      // The pooled query is released only when this callable is collected, since each re-query
      // needs it bound.
      @Override
      protected void finalize() {
        _statement.release();
      }
    });
  }

  @Override
  public Cursor selectById(final long id) {
    final String _sql = "SELECT * FROM ServerCert WHERE _id = ?";
    final RoomSQLiteQuery _statement = RoomSQLiteQuery.acquire(_sql, 1);
    int _argIndex = 1;
    _statement.bindLong(_argIndex, id);
    // The cursor is returned open; the caller owns it and must close it.
    final Cursor _result = __db.query(_statement);
    return _result;
  }

  @Override
  public ServerCert loadByUid(final String uid) {
    // uid has a unique index, so at most one row matches; moveToFirst takes it and an empty result
    // yields null, as does a null uid.
    final String _sql = "SELECT * FROM ServerCert WHERE uid = ? ";
    final RoomSQLiteQuery _statement = RoomSQLiteQuery.acquire(_sql, 1);
    int _argIndex = 1;
    if (uid == null) {
      _statement.bindNull(_argIndex);
    } else {
      _statement.bindString(_argIndex, uid);
    }
    __db.assertNotSuspendingTransaction();
    final Cursor _cursor = DBUtil.query(__db, _statement, false, null);
    try {
      final int _cursorIndexOfId = CursorUtil.getColumnIndexOrThrow(_cursor, "_id");
      final int _cursorIndexOfUid = CursorUtil.getColumnIndexOrThrow(_cursor, "uid");
      final int _cursorIndexOfAccountKey = CursorUtil.getColumnIndexOrThrow(_cursor, "accountKey");
      final int _cursorIndexOfMyCert = CursorUtil.getColumnIndexOrThrow(_cursor, "cert");
      final int _cursorIndexOfMTrust = CursorUtil.getColumnIndexOrThrow(_cursor, "trust");
      final ServerCert _result;
      if(_cursor.moveToFirst()) {
        _result = new ServerCert();
        _result.id = _cursor.getLong(_cursorIndexOfId);
        _result.mUid = _cursor.getString(_cursorIndexOfUid);
        _result.mAccountKey = _cursor.getLong(_cursorIndexOfAccountKey);
        _result.myCert = _cursor.getBlob(_cursorIndexOfMyCert);
        final boolean _tmpMTrust;
        final int _tmp;
        _tmp = _cursor.getInt(_cursorIndexOfMTrust);
        _tmpMTrust = _tmp != 0;
        _result.mTrust = _tmpMTrust;
      } else {
        _result = null;
      }
      return _result;
    } finally {
      // Closing the cursor before releasing the statement returns the query to the pool only after
      // its result is no longer read.
      _cursor.close();
      _statement.release();
    }
  }
}
