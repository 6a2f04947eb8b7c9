/*
 * Implements BContactDao over a shared RoomDatabase for the BContact table, whose rows carry a
 * contact's name, email, pinyin sort keys and upload and whitelist flags, and are grouped by the
 * myemail column that most queries filter on. The insert, delete and update adapters and the two
 * delete statements are built once in the constructor and reused on every call. Every write method
 * runs inside begin, setTransactionSuccessful and endTransaction, so it commits or rolls back as a
 * unit. Reads return LiveData that is re-queried when the table changes, one mapped row or null, a
 * list, or a raw Cursor. Each mapper turns the 0/1 upload and whitelist columns back into
 * booleans.
 */
package com.norvavio.mail.rom.db.contact;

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

public final class BContactDao_Impl implements BContactDao {
  /**
   * Database shared by all adapters and queries here; each transaction is begun and ended on it.
   */
  private final RoomDatabase __db;

  private final EntityInsertionAdapter<BContact> __insertionAdapterOfBContact;

  private final EntityDeletionOrUpdateAdapter<BContact> __deletionAdapterOfBContact;

  private final EntityDeletionOrUpdateAdapter<BContact> __updateAdapterOfBContact;

  /**
   * Compiled once and handed out by acquire; each acquire must be matched by release so later
   * calls can reuse it.
   */
  private final SharedSQLiteStatement __preparedStmtOfDeleteAll;

  private final SharedSQLiteStatement __preparedStmtOfDelete;

  public BContactDao_Impl(RoomDatabase __db) {
    this.__db = __db;
    this.__insertionAdapterOfBContact = new EntityInsertionAdapter<BContact>(__db) {
      @Override
      public String createQuery() {
        // nullif turns a uid of 0 into NULL, so the table assigns a new _id. For example, a
        // contact with uid 0 gets a fresh key, while one with uid 42 replaces the existing row
        // with _id 42 because of OR REPLACE.
        return "INSERT OR REPLACE INTO `BContact` (`_id`,`name`,`email`,`pinyin`,`f_pinyin`,`myemail`,`upload`,`whitelist`) VALUES (nullif(?, 0),?,?,?,?,?,?,?)";
      }

      @Override
      public void bind(SupportSQLiteStatement stmt, BContact value) {
        // Bind positions 1 to 8 must follow the column order in the INSERT above; moving a column
        // without moving its bind puts values in the wrong columns.
        stmt.bindLong(1, value.uid);
        if (value.mName == null) {
          stmt.bindNull(2);
        } else {
          stmt.bindString(2, value.mName);
        }
        if (value.mEmail == null) {
          stmt.bindNull(3);
        } else {
          stmt.bindString(3, value.mEmail);
        }
        if (value.mPinyin == null) {
          stmt.bindNull(4);
        } else {
          stmt.bindString(4, value.mPinyin);
        }
        if (value.mFirstPinyin == null) {
          stmt.bindNull(5);
        } else {
          stmt.bindString(5, value.mFirstPinyin);
        }
        if (value.myemail == null) {
          stmt.bindNull(6);
        } else {
          stmt.bindString(6, value.myemail);
        }
        final int _tmp;
        // Booleans are stored as 1 or 0, and the readers below treat any nonzero value as true.
        _tmp = value.upload ? 1 : 0;
        stmt.bindLong(7, _tmp);
        final int _tmp_1;
        _tmp_1 = value.whitelist ? 1 : 0;
        stmt.bindLong(8, _tmp_1);
      }
    };
    this.__deletionAdapterOfBContact = new EntityDeletionOrUpdateAdapter<BContact>(__db) {
      @Override
      public String createQuery() {
        // Only the _id is used to find the row; the other fields of the passed contact are
        // ignored.
        return "DELETE FROM `BContact` WHERE `_id` = ?";
      }

      @Override
      public void bind(SupportSQLiteStatement stmt, BContact value) {
        stmt.bindLong(1, value.uid);
      }
    };
    this.__updateAdapterOfBContact = new EntityDeletionOrUpdateAdapter<BContact>(__db) {
      @Override
      public String createQuery() {
        // OR ABORT stops the statement on a constraint violation and leaves the row as it was. The
        // uid is bound both to the SET and to the WHERE, so _id itself never changes, and a uid
        // with no matching row updates nothing.
        return "UPDATE OR ABORT `BContact` SET `_id` = ?,`name` = ?,`email` = ?,`pinyin` = ?,`f_pinyin` = ?,`myemail` = ?,`upload` = ?,`whitelist` = ? WHERE `_id` = ?";
      }

      @Override
      public void bind(SupportSQLiteStatement stmt, BContact value) {
        stmt.bindLong(1, value.uid);
        if (value.mName == null) {
          stmt.bindNull(2);
        } else {
          stmt.bindString(2, value.mName);
        }
        if (value.mEmail == null) {
          stmt.bindNull(3);
        } else {
          stmt.bindString(3, value.mEmail);
        }
        if (value.mPinyin == null) {
          stmt.bindNull(4);
        } else {
          stmt.bindString(4, value.mPinyin);
        }
        if (value.mFirstPinyin == null) {
          stmt.bindNull(5);
        } else {
          stmt.bindString(5, value.mFirstPinyin);
        }
        if (value.myemail == null) {
          stmt.bindNull(6);
        } else {
          stmt.bindString(6, value.myemail);
        }
        final int _tmp;
        _tmp = value.upload ? 1 : 0;
        stmt.bindLong(7, _tmp);
        final int _tmp_1;
        _tmp_1 = value.whitelist ? 1 : 0;
        stmt.bindLong(8, _tmp_1);
        stmt.bindLong(9, value.uid);
      }
    };
    this.__preparedStmtOfDeleteAll = new SharedSQLiteStatement(__db) {
      @Override
      public String createQuery() {
        // SQLite compares column names without regard to case, so myEmail matches the myemail
        // column. A null argument binds NULL, and = NULL matches no row, so nothing is deleted.
        final String _query = "DELETE FROM BContact WHERE myEmail = ?";
        return _query;
      }
    };
    this.__preparedStmtOfDelete = new SharedSQLiteStatement(__db) {
      @Override
      public String createQuery() {
        // Deletes only rows where both the contact email and the myemail value match.
        final String _query = "DELETE FROM BContact WHERE  email = ? and myemail = ?";
        return _query;
      }
    };
  }

  @Override
  public void insertAll(final BContact... bcontacts) {
    // Room's check that this blocking call is not made inside a suspending transaction on this
    // thread.
    __db.assertNotSuspendingTransaction();
    __db.beginTransaction();
    try {
      __insertionAdapterOfBContact.insert(bcontacts);
      // Must stay the last step in the try. If any insert throws first, endTransaction rolls the
      // whole batch back, so none of the given contacts are kept.
      __db.setTransactionSuccessful();
    } finally {
      __db.endTransaction();
    }
  }

  @Override
  public void delete(final BContact user) {
    __db.assertNotSuspendingTransaction();
    __db.beginTransaction();
    try {
      // Deletes the row whose _id equals user.uid; when no row matches, nothing changes and no
      // error is raised.
      __deletionAdapterOfBContact.handle(user);
      __db.setTransactionSuccessful();
    } finally {
      __db.endTransaction();
    }
  }

  @Override
  public void update(final BContact bcontact) {
    __db.assertNotSuspendingTransaction();
    __db.beginTransaction();
    try {
      __updateAdapterOfBContact.handle(bcontact);
      __db.setTransactionSuccessful();
    } finally {
      __db.endTransaction();
    }
  }

  @Override
  public void deleteAll(final String email) {
    __db.assertNotSuspendingTransaction();
    // The shared statement is acquired and bound before the transaction starts, and it is returned
    // in the finally below.
    final SupportSQLiteStatement _stmt = __preparedStmtOfDeleteAll.acquire();
    int _argIndex = 1;
    if (email == null) {
      _stmt.bindNull(_argIndex);
    } else {
      _stmt.bindString(_argIndex, email);
    }
    __db.beginTransaction();
    try {
      _stmt.executeUpdateDelete();
      __db.setTransactionSuccessful();
    } finally {
      __db.endTransaction();
      // Released after endTransaction and inside finally, so a failed delete still returns the
      // statement for reuse.
      __preparedStmtOfDeleteAll.release(_stmt);
    }
  }

  @Override
  public void delete(final String email, final String myemail) {
    __db.assertNotSuspendingTransaction();
    final SupportSQLiteStatement _stmt = __preparedStmtOfDelete.acquire();
    int _argIndex = 1;
    if (email == null) {
      _stmt.bindNull(_argIndex);
    } else {
      _stmt.bindString(_argIndex, email);
    }
    // The SQL binds email to position 1 and myemail to position 2, which is the same order as the
    // parameters.
    _argIndex = 2;
    if (myemail == null) {
      _stmt.bindNull(_argIndex);
    } else {
      _stmt.bindString(_argIndex, myemail);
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
  public LiveData<List<BContact>> getAll() {
    final String _sql = "SELECT * FROM BContact ORDER BY pinyin ASC";
    // No arguments to bind, so the pooled query is acquired with a count of 0.
    final RoomSQLiteQuery _statement = RoomSQLiteQuery.acquire(_sql, 0);
    // Room runs the callable again whenever the BContact table is invalidated by a write. The
    // false flag runs the query outside a transaction.
    return __db.getInvalidationTracker().createLiveData(new String[]{"BContact"}, false, new Callable<List<BContact>>() {
      @Override
      public List<BContact> call() throws Exception {
        // The same _statement is used on every re-query, so it cannot be released after a single
        // call.
        final Cursor _cursor = DBUtil.query(__db, _statement, false, null);
        try {
          final int _cursorIndexOfUid = CursorUtil.getColumnIndexOrThrow(_cursor, "_id");
          final int _cursorIndexOfMName = CursorUtil.getColumnIndexOrThrow(_cursor, "name");
          final int _cursorIndexOfMEmail = CursorUtil.getColumnIndexOrThrow(_cursor, "email");
          final int _cursorIndexOfMPinyin = CursorUtil.getColumnIndexOrThrow(_cursor, "pinyin");
          final int _cursorIndexOfMFirstPinyin = CursorUtil.getColumnIndexOrThrow(_cursor, "f_pinyin");
          final int _cursorIndexOfMyemail = CursorUtil.getColumnIndexOrThrow(_cursor, "myemail");
          final int _cursorIndexOfUpload = CursorUtil.getColumnIndexOrThrow(_cursor, "upload");
          final int _cursorIndexOfWhitelist = CursorUtil.getColumnIndexOrThrow(_cursor, "whitelist");
          // The cursor's row count is used as the list capacity; an empty table gives an empty
          // list, not null.
          final List<BContact> _result = new ArrayList<BContact>(_cursor.getCount());
          while(_cursor.moveToNext()) {
            final BContact _item;
            _item = new BContact();
            _item.uid = _cursor.getLong(_cursorIndexOfUid);
            _item.mName = _cursor.getString(_cursorIndexOfMName);
            _item.mEmail = _cursor.getString(_cursorIndexOfMEmail);
            _item.mPinyin = _cursor.getString(_cursorIndexOfMPinyin);
            _item.mFirstPinyin = _cursor.getString(_cursorIndexOfMFirstPinyin);
            _item.myemail = _cursor.getString(_cursorIndexOfMyemail);
            final int _tmp;
            _tmp = _cursor.getInt(_cursorIndexOfUpload);
            // Any value other than 0 reads as true, matching the 1/0 written by the adapters.
            _item.upload = _tmp != 0;
            final int _tmp_1;
            _tmp_1 = _cursor.getInt(_cursorIndexOfWhitelist);
            _item.whitelist = _tmp_1 != 0;
            _result.add(_item);
          }
          return _result;
        } finally {
          _cursor.close();
        }
      }

      @Override
      protected void finalize() {
        _statement.release();
      }
    });
  }

  @Override
  public LiveData<List<BContact>> loadAllByEmail(final String myemail) {
    // Rows with whitelist 1 are left out. Rows whose pinyin starts with a letter a to z in either
    // case get key 1 and sort first, then everything is ordered by pinyin. For example, "li" and
    // "Zhang" come before "#x" and "123", and a NULL pinyin falls in the second group.
    final String _sql = "SELECT * FROM BContact WHERE myemail = ? AND whitelist != 1 ORDER BY case when substr(lower(pinyin),1,1) BETWEEN 'a' and 'z' then 1 else 0 end desc, pinyin";
    final RoomSQLiteQuery _statement = RoomSQLiteQuery.acquire(_sql, 1);
    int _argIndex = 1;
    if (myemail == null) {
      _statement.bindNull(_argIndex);
    } else {
      _statement.bindString(_argIndex, myemail);
    }
    // Same re-query behavior as getAll, restricted to the given myemail.
    return __db.getInvalidationTracker().createLiveData(new String[]{"BContact"}, false, new Callable<List<BContact>>() {
      @Override
      public List<BContact> call() throws Exception {
        final Cursor _cursor = DBUtil.query(__db, _statement, false, null);
        try {
          final int _cursorIndexOfUid = CursorUtil.getColumnIndexOrThrow(_cursor, "_id");
          final int _cursorIndexOfMName = CursorUtil.getColumnIndexOrThrow(_cursor, "name");
          final int _cursorIndexOfMEmail = CursorUtil.getColumnIndexOrThrow(_cursor, "email");
          final int _cursorIndexOfMPinyin = CursorUtil.getColumnIndexOrThrow(_cursor, "pinyin");
          final int _cursorIndexOfMFirstPinyin = CursorUtil.getColumnIndexOrThrow(_cursor, "f_pinyin");
          final int _cursorIndexOfMyemail = CursorUtil.getColumnIndexOrThrow(_cursor, "myemail");
          final int _cursorIndexOfUpload = CursorUtil.getColumnIndexOrThrow(_cursor, "upload");
          final int _cursorIndexOfWhitelist = CursorUtil.getColumnIndexOrThrow(_cursor, "whitelist");
          final List<BContact> _result = new ArrayList<BContact>(_cursor.getCount());
          while(_cursor.moveToNext()) {
            final BContact _item;
            _item = new BContact();
            _item.uid = _cursor.getLong(_cursorIndexOfUid);
            _item.mName = _cursor.getString(_cursorIndexOfMName);
            _item.mEmail = _cursor.getString(_cursorIndexOfMEmail);
            _item.mPinyin = _cursor.getString(_cursorIndexOfMPinyin);
            _item.mFirstPinyin = _cursor.getString(_cursorIndexOfMFirstPinyin);
            _item.myemail = _cursor.getString(_cursorIndexOfMyemail);
            final int _tmp;
            _tmp = _cursor.getInt(_cursorIndexOfUpload);
            _item.upload = _tmp != 0;
            final int _tmp_1;
            _tmp_1 = _cursor.getInt(_cursorIndexOfWhitelist);
            _item.whitelist = _tmp_1 != 0;
            _result.add(_item);
          }
          return _result;
        } finally {
          _cursor.close();
        }
      }

      @Override
      protected void finalize() {
        _statement.release();
      }
    });
  }

  @Override
  public Cursor selectById(final long uid) {
    // Returns the raw Cursor with the table's own columns. The caller reads and closes it.
    final String _sql = "SELECT * FROM BContact WHERE _id = ?";
    final RoomSQLiteQuery _statement = RoomSQLiteQuery.acquire(_sql, 1);
    int _argIndex = 1;
    _statement.bindLong(_argIndex, uid);
    final Cursor _result = __db.query(_statement);
    return _result;
  }

  @Override
  public BContact loadByEmail(final String email, final String myemail) {
    // myemail is bound first and email second, following the SQL and not the order of the method's
    // parameters.
    final String _sql = "SELECT * FROM BContact WHERE myemail = ? AND email = ?";
    final RoomSQLiteQuery _statement = RoomSQLiteQuery.acquire(_sql, 2);
    int _argIndex = 1;
    if (myemail == null) {
      _statement.bindNull(_argIndex);
    } else {
      _statement.bindString(_argIndex, myemail);
    }
    _argIndex = 2;
    if (email == null) {
      _statement.bindNull(_argIndex);
    } else {
      _statement.bindString(_argIndex, email);
    }
    __db.assertNotSuspendingTransaction();
    final Cursor _cursor = DBUtil.query(__db, _statement, false, null);
    try {
      final int _cursorIndexOfUid = CursorUtil.getColumnIndexOrThrow(_cursor, "_id");
      final int _cursorIndexOfMName = CursorUtil.getColumnIndexOrThrow(_cursor, "name");
      final int _cursorIndexOfMEmail = CursorUtil.getColumnIndexOrThrow(_cursor, "email");
      final int _cursorIndexOfMPinyin = CursorUtil.getColumnIndexOrThrow(_cursor, "pinyin");
      final int _cursorIndexOfMFirstPinyin = CursorUtil.getColumnIndexOrThrow(_cursor, "f_pinyin");
      final int _cursorIndexOfMyemail = CursorUtil.getColumnIndexOrThrow(_cursor, "myemail");
      final int _cursorIndexOfUpload = CursorUtil.getColumnIndexOrThrow(_cursor, "upload");
      final int _cursorIndexOfWhitelist = CursorUtil.getColumnIndexOrThrow(_cursor, "whitelist");
      final BContact _result;
      // Only the first matching row is mapped; with no match the method returns null.
      if(_cursor.moveToFirst()) {
        _result = new BContact();
        _result.uid = _cursor.getLong(_cursorIndexOfUid);
        _result.mName = _cursor.getString(_cursorIndexOfMName);
        _result.mEmail = _cursor.getString(_cursorIndexOfMEmail);
        _result.mPinyin = _cursor.getString(_cursorIndexOfMPinyin);
        _result.mFirstPinyin = _cursor.getString(_cursorIndexOfMFirstPinyin);
        _result.myemail = _cursor.getString(_cursorIndexOfMyemail);
        final int _tmp;
        _tmp = _cursor.getInt(_cursorIndexOfUpload);
        _result.upload = _tmp != 0;
        final int _tmp_1;
        _tmp_1 = _cursor.getInt(_cursorIndexOfWhitelist);
        _result.whitelist = _tmp_1 != 0;
      } else {
        _result = null;
      }
      return _result;
    } finally {
      _cursor.close();
      // The cursor is closed before its pooled query is released, and both happen even when
      // mapping throws.
      _statement.release();
    }
  }

  @Override
  public List<BContact> loadContacts(final String emailWhere, final String myemail) {
    // The pattern is used as given, with no % added here. For example, "%li%" finds contacts whose
    // name or email contains "li", while "li" alone matches only exactly "li". SQLite's LIKE
    // ignores case for ASCII letters.
    final String _sql = "SELECT * FROM BContact WHERE myemail = ? AND whitelist != 1 AND ( name LIKE  ? or  email LIKE  ?)  ORDER BY pinyin ASC";
    final RoomSQLiteQuery _statement = RoomSQLiteQuery.acquire(_sql, 3);
    int _argIndex = 1;
    if (myemail == null) {
      _statement.bindNull(_argIndex);
    } else {
      _statement.bindString(_argIndex, myemail);
    }
    _argIndex = 2;
    // The same emailWhere value is bound to both LIKE placeholders, at positions 2 and 3, so a
    // name match or an email match is enough.
    if (emailWhere == null) {
      _statement.bindNull(_argIndex);
    } else {
      _statement.bindString(_argIndex, emailWhere);
    }
    _argIndex = 3;
    if (emailWhere == null) {
      _statement.bindNull(_argIndex);
    } else {
      _statement.bindString(_argIndex, emailWhere);
    }
    __db.assertNotSuspendingTransaction();
    final Cursor _cursor = DBUtil.query(__db, _statement, false, null);
    try {
      final int _cursorIndexOfUid = CursorUtil.getColumnIndexOrThrow(_cursor, "_id");
      final int _cursorIndexOfMName = CursorUtil.getColumnIndexOrThrow(_cursor, "name");
      final int _cursorIndexOfMEmail = CursorUtil.getColumnIndexOrThrow(_cursor, "email");
      final int _cursorIndexOfMPinyin = CursorUtil.getColumnIndexOrThrow(_cursor, "pinyin");
      final int _cursorIndexOfMFirstPinyin = CursorUtil.getColumnIndexOrThrow(_cursor, "f_pinyin");
      final int _cursorIndexOfMyemail = CursorUtil.getColumnIndexOrThrow(_cursor, "myemail");
      final int _cursorIndexOfUpload = CursorUtil.getColumnIndexOrThrow(_cursor, "upload");
      final int _cursorIndexOfWhitelist = CursorUtil.getColumnIndexOrThrow(_cursor, "whitelist");
      final List<BContact> _result = new ArrayList<BContact>(_cursor.getCount());
      while(_cursor.moveToNext()) {
        final BContact _item;
        _item = new BContact();
        _item.uid = _cursor.getLong(_cursorIndexOfUid);
        _item.mName = _cursor.getString(_cursorIndexOfMName);
        _item.mEmail = _cursor.getString(_cursorIndexOfMEmail);
        _item.mPinyin = _cursor.getString(_cursorIndexOfMPinyin);
        _item.mFirstPinyin = _cursor.getString(_cursorIndexOfMFirstPinyin);
        _item.myemail = _cursor.getString(_cursorIndexOfMyemail);
        final int _tmp;
        _tmp = _cursor.getInt(_cursorIndexOfUpload);
        _item.upload = _tmp != 0;
        final int _tmp_1;
        _tmp_1 = _cursor.getInt(_cursorIndexOfWhitelist);
        _item.whitelist = _tmp_1 != 0;
        _result.add(_item);
      }
      return _result;
    } finally {
      _cursor.close();
      // Returns the pooled query only after the cursor is closed, on success and on failure alike.
      _statement.release();
    }
  }
}
