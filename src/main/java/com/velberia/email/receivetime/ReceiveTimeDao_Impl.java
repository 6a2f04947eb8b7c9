/*
 * Implements ReceiveTimeDao on top of one RoomDatabase. The constructor prepares three statements:
 * insert, delete by id, and delete all. Each write method runs its statement inside a transaction
 * that commits only when setTransactionSuccessful is reached, so a thrown exception rolls the work
 * back. queryAll maps at most 100 rows, lowest id first, into ReceiveTime objects, finding each
 * column index by name.
 */
package com.velberia.email.receivetime;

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

@SuppressWarnings({"unchecked", "deprecation"})
public final class ReceiveTimeDao_Impl implements ReceiveTimeDao {
  private final RoomDatabase __db;

  private final EntityInsertionAdapter<ReceiveTime> __insertionAdapterOfReceiveTime;

  private final EntityDeletionOrUpdateAdapter<ReceiveTime> __deletionAdapterOfReceiveTime;

  // A single reusable statement; each deleteAll call acquires it and releases it afterwards.
  private final SharedSQLiteStatement __preparedStmtOfDeleteAll;

  public ReceiveTimeDao_Impl(RoomDatabase __db) {
    this.__db = __db;
    this.__insertionAdapterOfReceiveTime = new EntityInsertionAdapter<ReceiveTime>(__db) {
      @Override
      public String createQuery() {
        // nullif(?, 0) binds id 0 as NULL, so a new ReceiveTime gets the next key, while an entity
        // with id 5 is stored as 5. INSERT OR ABORT makes a clash on an existing id throw instead
        // of replacing the row.
        return "INSERT OR ABORT INTO `ReceiveTime` (`id`,`uuId`,`sendDomain`,`clientSendTime`,`clientReceiveTime`,`serverReceiveTime`,`serverSendTime`,`appVersion`,`receiveProtocol`,`fre`,`osVersion`,`netWorkType`) VALUES (nullif(?, 0),?,?,?,?,?,?,?,?,?,?,?)";
      }

      @Override
      public void bind(SupportSQLiteStatement stmt, ReceiveTime value) {
        // Placeholder indexes start at 1 and follow the column list in createQuery, so adding a
        // column means changing both in step.
        stmt.bindLong(1, value.getId());
        // Null strings are bound explicitly as SQL NULL, and non-null ones as text.
        if (value.getUuid() == null) {
          stmt.bindNull(2);
        } else {
          stmt.bindString(2, value.getUuid());
        }
        if (value.getSd() == null) {
          stmt.bindNull(3);
        } else {
          stmt.bindString(3, value.getSd());
        }
        stmt.bindLong(4, value.getRs());
        stmt.bindLong(5, value.getRc());
        stmt.bindLong(6, value.getSc());
        stmt.bindLong(7, value.getSs());
        if (value.getAv() == null) {
          stmt.bindNull(8);
        } else {
          stmt.bindString(8, value.getAv());
        }
        if (value.getRp() == null) {
          stmt.bindNull(9);
        } else {
          stmt.bindString(9, value.getRp());
        }
        // The int fields fre and netWorkType are widened to long for binding.
        stmt.bindLong(10, value.getFre());
        if (value.getOv() == null) {
          stmt.bindNull(11);
        } else {
          stmt.bindString(11, value.getOv());
        }
        stmt.bindLong(12, value.getNetWorkType());
      }
    };
    this.__deletionAdapterOfReceiveTime = new EntityDeletionOrUpdateAdapter<ReceiveTime>(__db) {
      @Override
      public String createQuery() {
        // Rows match on id alone, so only entities carrying the id read back by queryAll remove
        // anything; an entity with id 0 matches no row.
        return "DELETE FROM `ReceiveTime` WHERE `id` = ?";
      }

      @Override
      public void bind(SupportSQLiteStatement stmt, ReceiveTime value) {
        stmt.bindLong(1, value.getId());
      }
    };
    this.__preparedStmtOfDeleteAll = new SharedSQLiteStatement(__db) {
      @Override
      public String createQuery() {
        // Has no WHERE clause, so it empties the whole table.
        final String _query = "delete  from ReceiveTime";
        return _query;
      }
    };
  }

  @Override
  public void insert(ReceiveTime receiveTime) {
    // This Room guard throws if the method is called inside a suspending transaction, because this
    // call blocks.
    __db.assertNotSuspendingTransaction();
    __db.beginTransaction();
    try {
      __insertionAdapterOfReceiveTime.insert(receiveTime);
      // If insert throws, this line is skipped and endTransaction rolls back.
      __db.setTransactionSuccessful();
    } finally {
      __db.endTransaction();
    }
  }

  @Override
  public void deleteUploaded(final List<ReceiveTime> receiveTime) {
    __db.assertNotSuspendingTransaction();
    __db.beginTransaction();
    try {
      // Every entity in the list is deleted with the same statement inside one transaction, so a
      // failure part-way leaves all rows in place.
      __deletionAdapterOfReceiveTime.handleMultiple(receiveTime);
      __db.setTransactionSuccessful();
    } finally {
      __db.endTransaction();
    }
  }

  @Override
  public void deleteAll() {
    __db.assertNotSuspendingTransaction();
    // The statement is acquired before the transaction and released in the finally block after it
    // ends, so the next call can reuse it even after an exception.
    final SupportSQLiteStatement _stmt = __preparedStmtOfDeleteAll.acquire();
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
  public List<ReceiveTime> queryAll() {
    // The limit of 100 caps each read, and ordering by id returns the oldest rows first. Reading
    // the whole table takes repeated calls with the returned rows deleted in between.
    final String _sql = "select * from ReceiveTime order by id limit 100 ";
    final RoomSQLiteQuery _statement = RoomSQLiteQuery.acquire(_sql, 0);
    __db.assertNotSuspendingTransaction();
    // Passing false skips copying the cursor, and the null argument means the query has no
    // cancellation signal.
    final Cursor _cursor = DBUtil.query(__db, _statement, false, null);
    try {
      // Throws if a named column is missing, so a schema that does not match the entity fails here
      // rather than mapping wrong data.
      final int _cursorIndexOfId = CursorUtil.getColumnIndexOrThrow(_cursor, "id");
      final int _cursorIndexOfUuid = CursorUtil.getColumnIndexOrThrow(_cursor, "uuId");
      final int _cursorIndexOfSendDomain = CursorUtil.getColumnIndexOrThrow(_cursor, "sendDomain");
      final int _cursorIndexOfClientSendTime = CursorUtil.getColumnIndexOrThrow(_cursor, "clientSendTime");
      final int _cursorIndexOfClientReceiveTime = CursorUtil.getColumnIndexOrThrow(_cursor, "clientReceiveTime");
      final int _cursorIndexOfServerReceiveTime = CursorUtil.getColumnIndexOrThrow(_cursor, "serverReceiveTime");
      final int _cursorIndexOfServerSendTime = CursorUtil.getColumnIndexOrThrow(_cursor, "serverSendTime");
      final int _cursorIndexOfAppVersion = CursorUtil.getColumnIndexOrThrow(_cursor, "appVersion");
      final int _cursorIndexOfReceiveProtocol = CursorUtil.getColumnIndexOrThrow(_cursor, "receiveProtocol");
      final int _cursorIndexOfFrequency = CursorUtil.getColumnIndexOrThrow(_cursor, "fre");
      final int _cursorIndexOfOsVersion = CursorUtil.getColumnIndexOrThrow(_cursor, "osVersion");
      final int _cursorIndexOfNetWorkType = CursorUtil.getColumnIndexOrThrow(_cursor, "netWorkType");
      // An empty table returns an empty list, never null.
      final List<ReceiveTime> _result = new ArrayList<ReceiveTime>(_cursor.getCount());
      while (_cursor.moveToNext()) {
        final ReceiveTime _item;
        _item = new ReceiveTime();
        final int _tmpId;
        _tmpId = _cursor.getInt(_cursorIndexOfId);
        _item.setId(_tmpId);
        final String _tmpUuid;
        _tmpUuid = _cursor.getString(_cursorIndexOfUuid);
        _item.setUuid(_tmpUuid);
        final String _tmpSendDomain;
        _tmpSendDomain = _cursor.getString(_cursorIndexOfSendDomain);
        _item.setSd(_tmpSendDomain);
        final long _tmpClientSendTime;
        _tmpClientSendTime = _cursor.getLong(_cursorIndexOfClientSendTime);
        _item.setRs(_tmpClientSendTime);
        final long _tmpClientReceiveTime;
        _tmpClientReceiveTime = _cursor.getLong(_cursorIndexOfClientReceiveTime);
        _item.setRc(_tmpClientReceiveTime);
        final long _tmpServerReceiveTime;
        _tmpServerReceiveTime = _cursor.getLong(_cursorIndexOfServerReceiveTime);
        _item.setSc(_tmpServerReceiveTime);
        final long _tmpServerSendTime;
        _tmpServerSendTime = _cursor.getLong(_cursorIndexOfServerSendTime);
        _item.setSs(_tmpServerSendTime);
        final String _tmpAppVersion;
        _tmpAppVersion = _cursor.getString(_cursorIndexOfAppVersion);
        _item.setAv(_tmpAppVersion);
        final String _tmpReceiveProtocol;
        _tmpReceiveProtocol = _cursor.getString(_cursorIndexOfReceiveProtocol);
        _item.setRp(_tmpReceiveProtocol);
        final int _tmpFrequency;
        _tmpFrequency = _cursor.getInt(_cursorIndexOfFrequency);
        _item.setFre(_tmpFrequency);
        final String _tmpOsVersion;
        _tmpOsVersion = _cursor.getString(_cursorIndexOfOsVersion);
        _item.setOv(_tmpOsVersion);
        final int _tmpNetWorkType;
        _tmpNetWorkType = _cursor.getInt(_cursorIndexOfNetWorkType);
        _item.setNetWorkType(_tmpNetWorkType);
        _result.add(_item);
      }
      return _result;
    } finally {
      // The cursor is closed and the query released even when mapping throws.
      _cursor.close();
      _statement.release();
    }
  }
}
