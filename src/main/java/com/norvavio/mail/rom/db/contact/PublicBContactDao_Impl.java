/*
 * Stores and looks up rows of the public_blacklist_contact table, which holds only an _id and an
 * email; the domain field of PublicBContact is never written or read here. The insertion adapter
 * and the delete-all statement are built once and reused. Each write runs in a transaction that
 * commits only after setTransactionSuccessful is reached. The lookup acquires a pooled query per
 * call and releases it together with its cursor.
 */
package com.norvavio.mail.rom.db.contact;

import android.database.Cursor;

import androidx.room.EntityInsertionAdapter;
import androidx.room.RoomDatabase;
import androidx.room.RoomSQLiteQuery;
import androidx.room.SharedSQLiteStatement;
import androidx.room.util.CursorUtil;
import androidx.room.util.DBUtil;
import androidx.sqlite.db.SupportSQLiteStatement;

import java.util.List;

public final class PublicBContactDao_Impl implements PublicBContactDao {
  private final RoomDatabase __db;

  private final EntityInsertionAdapter<PublicBContact> __insertionAdapterOfPublicBContact;

  private final SharedSQLiteStatement __preparedStmtOfDeleteAll;

  public PublicBContactDao_Impl(RoomDatabase __db) {
    this.__db = __db;
    this.__insertionAdapterOfPublicBContact = new EntityInsertionAdapter<PublicBContact>(__db) {
      @Override
      public String createQuery() {
        // A uid of 0 becomes NULL through nullif, so a new _id is assigned; any other uid replaces
        // the row with that _id.
        return "INSERT OR REPLACE INTO `public_blacklist_contact` (`_id`,`email`) VALUES (nullif(?, 0),?)";
      }

      @Override
      public void bind(SupportSQLiteStatement stmt, PublicBContact value) {
        stmt.bindLong(1, value.uid);
        if (value.mEmail == null) {
          stmt.bindNull(2);
        } else {
          stmt.bindString(2, value.mEmail);
        }
      }
    };
    this.__preparedStmtOfDeleteAll = new SharedSQLiteStatement(__db) {
      @Override
      public String createQuery() {
        // No WHERE clause, so this empties the whole table.
        final String _query = "DELETE FROM public_blacklist_contact";
        return _query;
      }
    };
  }

  @Override
  public void insert(final PublicBContact bcontact) {
    __db.assertNotSuspendingTransaction();
    __db.beginTransaction();
    try {
      __insertionAdapterOfPublicBContact.insert(bcontact);
      __db.setTransactionSuccessful();
    } finally {
      __db.endTransaction();
    }
  }

  /**
   * The whole list is inserted in one transaction, so if any insert throws, none of the list is
   * stored.
   */
  @Override
  public void insertAll(final List<PublicBContact> bcontacts) {
    __db.assertNotSuspendingTransaction();
    __db.beginTransaction();
    try {
      __insertionAdapterOfPublicBContact.insert(bcontacts);
      __db.setTransactionSuccessful();
    } finally {
      __db.endTransaction();
    }
  }

  @Override
  public void deleteAll() {
    __db.assertNotSuspendingTransaction();
    final SupportSQLiteStatement _stmt = __preparedStmtOfDeleteAll.acquire();
    __db.beginTransaction();
    try {
      _stmt.executeUpdateDelete();
      __db.setTransactionSuccessful();
    } finally {
      __db.endTransaction();
      // Released in finally after the transaction ends, so the shared statement can be reused even
      // after a failure.
      __preparedStmtOfDeleteAll.release(_stmt);
    }
  }

  @Override
  public PublicBContact loadBContact(final String email) {
    final String _sql = "SELECT * FROM public_blacklist_contact WHERE email = ?";
    final RoomSQLiteQuery _statement = RoomSQLiteQuery.acquire(_sql, 1);
    int _argIndex = 1;
    if (email == null) {
      _statement.bindNull(_argIndex);
    } else {
      _statement.bindString(_argIndex, email);
    }
    __db.assertNotSuspendingTransaction();
    final Cursor _cursor = DBUtil.query(__db, _statement, false, null);
    try {
      final int _cursorIndexOfUid = CursorUtil.getColumnIndexOrThrow(_cursor, "_id");
      final int _cursorIndexOfMEmail = CursorUtil.getColumnIndexOrThrow(_cursor, "email");
      final PublicBContact _result;
      // Only the first row with this email is returned; with no match, or with a null email (=
      // NULL matches nothing), the result is null.
      if(_cursor.moveToFirst()) {
        _result = new PublicBContact();
        _result.uid = _cursor.getLong(_cursorIndexOfUid);
        _result.mEmail = _cursor.getString(_cursorIndexOfMEmail);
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
