/*
 * Room DAO implementation that stores ReceiveInfo samples and reads them back per uuid. insert
 * adds one row, and queryUUid lists the distinct uuid values present. queryAll returns up to 20
 * rows with the lowest ids for one uuid. The two delete methods remove either the given entities
 * by id or every row for a uuid. Each write runs in its own transaction that is ended in finally,
 * so a throwing write rolls back, and each read releases its cursor and pooled query in finally.
 */
package com.velberia.email.receivetime.info;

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
public final class ReceiveInfoDao_Impl implements ReceiveInfoDao {
  private final RoomDatabase __db;

  private final EntityInsertionAdapter<ReceiveInfo> __insertionAdapterOfReceiveInfo;

  private final EntityDeletionOrUpdateAdapter<ReceiveInfo> __deletionAdapterOfReceiveInfo;

  private final SharedSQLiteStatement __preparedStmtOfDelete;

  public ReceiveInfoDao_Impl(RoomDatabase __db) {
    this.__db = __db;
    this.__insertionAdapterOfReceiveInfo = new EntityInsertionAdapter<ReceiveInfo>(__db) {
      @Override
      public String createQuery() {
        // OR ABORT makes a nonzero id that already exists fail with a constraint error rather than
        // replace the row; an id of 0 becomes NULL through nullif, so a new id is generated.
        return "INSERT OR ABORT INTO `ReceiveInfo` (`id`,`uuId`,`serverReceiveTime`,`clientReceiveTime`,`netWorkType`,`frequency`,`protocol`,`appVersion`,`domain`,`syncFlag`,`osVersion`) VALUES (nullif(?, 0),?,?,?,?,?,?,?,?,?,?)";
      }

      @Override
      public void bind(SupportSQLiteStatement stmt, ReceiveInfo value) {
        stmt.bindLong(1, value.id);
        if (value.getUuid() == null) {
          stmt.bindNull(2);
        } else {
          stmt.bindString(2, value.getUuid());
        }
        // Primitive fields are bound directly with bindLong, and int values widen to long; only
        // the String getters need the null check.
        stmt.bindLong(3, value.getSrTime());
        stmt.bindLong(4, value.getCrTime());
        stmt.bindLong(5, value.getNetWorkType());
        stmt.bindLong(6, value.getFrequency());
        if (value.getProtocol() == null) {
          stmt.bindNull(7);
        } else {
          stmt.bindString(7, value.getProtocol());
        }
        if (value.getAppVersion() == null) {
          stmt.bindNull(8);
        } else {
          stmt.bindString(8, value.getAppVersion());
        }
        if (value.getDomain() == null) {
          stmt.bindNull(9);
        } else {
          stmt.bindString(9, value.getDomain());
        }
        stmt.bindLong(10, value.getSyncFlag());
        if (value.getOsVersion() == null) {
          stmt.bindNull(11);
        } else {
          stmt.bindString(11, value.getOsVersion());
        }
      }
    };
    this.__deletionAdapterOfReceiveInfo = new EntityDeletionOrUpdateAdapter<ReceiveInfo>(__db) {
      @Override
      public String createQuery() {
        // Rows are matched by id alone; every other field of the passed entity is ignored.
        return "DELETE FROM `ReceiveInfo` WHERE `id` = ?";
      }

      @Override
      public void bind(SupportSQLiteStatement stmt, ReceiveInfo value) {
        stmt.bindLong(1, value.id);
      }
    };
    // The shared statement is compiled once and reused; each acquire must be paired with a
    // release, as delete(String) does in its finally.
    this.__preparedStmtOfDelete = new SharedSQLiteStatement(__db) {
      @Override
      public String createQuery() {
        final String _query = "DELETE FROM ReceiveInfo where uuid = ?";
        return _query;
      }
    };
  }

  @Override
  public void insert(ReceiveInfo receiveInfo) {
    __db.assertNotSuspendingTransaction();
    __db.beginTransaction();
    try {
      __insertionAdapterOfReceiveInfo.insert(receiveInfo);
      __db.setTransactionSuccessful();
    } finally {
      __db.endTransaction();
    }
  }

  @Override
  public void delete(List<ReceiveInfo> infos) {
    __db.assertNotSuspendingTransaction();
    __db.beginTransaction();
    try {
      // handleMultiple runs the id delete for each list element inside this one transaction; an
      // empty list deletes nothing, and ids no longer in the table are skipped without error.
      __deletionAdapterOfReceiveInfo.handleMultiple(infos);
      __db.setTransactionSuccessful();
    } finally {
      __db.endTransaction();
    }
  }

  @Override
  public void delete(String uuId) {
    __db.assertNotSuspendingTransaction();
    // The statement is acquired before the transaction begins and released only after it ends; a
    // null uuId binds NULL, which "uuid = NULL" never matches, so nothing is deleted.
    final SupportSQLiteStatement _stmt = __preparedStmtOfDelete.acquire();
    if (uuId == null) {
      _stmt.bindNull(1);
    } else {
      _stmt.bindString(1, uuId);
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
  public List<ReceiveInfo> queryAll(String uuId) {
    // The query orders by id and caps the result at 20, so repeated calls return the same 20 rows
    // until those rows are deleted. For example, a uuid with 45 rows needs three fetch-and-delete
    // rounds of 20, 20 and 5.
    final String _sql = "select * from ReceiveInfo where uuid = ? order by id limit 20 ";
    final RoomSQLiteQuery _statement = RoomSQLiteQuery.acquire(_sql, 1);
    if (uuId == null) {
      _statement.bindNull(1);
    } else {
      _statement.bindString(1, uuId);
    }
    __db.assertNotSuspendingTransaction();
    final Cursor _cursor = DBUtil.query(__db, _statement, false, null);
    try {
      final int _cursorIndexOfId = CursorUtil.getColumnIndexOrThrow(_cursor, "id");
      final int _cursorIndexOfUuid = CursorUtil.getColumnIndexOrThrow(_cursor, "uuId");
      final int _cursorIndexOfSrTime = CursorUtil.getColumnIndexOrThrow(_cursor, "serverReceiveTime");
      final int _cursorIndexOfCrTime = CursorUtil.getColumnIndexOrThrow(_cursor, "clientReceiveTime");
      final int _cursorIndexOfNetWorkType = CursorUtil.getColumnIndexOrThrow(_cursor, "netWorkType");
      final int _cursorIndexOfFrequency = CursorUtil.getColumnIndexOrThrow(_cursor, "frequency");
      final int _cursorIndexOfProtocol = CursorUtil.getColumnIndexOrThrow(_cursor, "protocol");
      final int _cursorIndexOfAppVersion = CursorUtil.getColumnIndexOrThrow(_cursor, "appVersion");
      final int _cursorIndexOfDomain = CursorUtil.getColumnIndexOrThrow(_cursor, "domain");
      final int _cursorIndexOfSyncFlag = CursorUtil.getColumnIndexOrThrow(_cursor, "syncFlag");
      final int _cursorIndexOfOsVersion = CursorUtil.getColumnIndexOrThrow(_cursor, "osVersion");
      // The list is presized to the row count and is empty when nothing matches.
      final List<ReceiveInfo> _result = new ArrayList<ReceiveInfo>(_cursor.getCount());
      while(_cursor.moveToNext()) {
        final ReceiveInfo _item;
        _item = new ReceiveInfo();
        _item.id = _cursor.getInt(_cursorIndexOfId);
        _item.setUuid(_cursor.getString(_cursorIndexOfUuid));
        _item.setSrTime(_cursor.getLong(_cursorIndexOfSrTime));
        _item.setCrTime(_cursor.getLong(_cursorIndexOfCrTime));
        _item.setNetWorkType(_cursor.getInt(_cursorIndexOfNetWorkType));
        _item.setFrequency(_cursor.getInt(_cursorIndexOfFrequency));
        _item.setProtocol(_cursor.getString(_cursorIndexOfProtocol));
        _item.setAppVersion(_cursor.getString(_cursorIndexOfAppVersion));
        _item.setDomain(_cursor.getString(_cursorIndexOfDomain));
        _item.setSyncFlag(_cursor.getInt(_cursorIndexOfSyncFlag));
        _item.setOsVersion(_cursor.getString(_cursorIndexOfOsVersion));
        _result.add(_item);
      }
      return _result;
    } finally {
      _cursor.close();
      _statement.release();
    }
  }

  @Override
  public List<String> queryUUid() {
    // GROUP BY yields one row per distinct uuid value, and SQLite puts all NULL uuids into a
    // single group, so the list can contain one null entry whose rows queryAll cannot fetch,
    // because "=" never matches NULL.
    final String _sql = "select uuid from ReceiveInfo group by uuid ";
    final RoomSQLiteQuery _statement = RoomSQLiteQuery.acquire(_sql, 0);
    __db.assertNotSuspendingTransaction();
    final Cursor _cursor = DBUtil.query(__db, _statement, false, null);
    try {
      final List<String> _result = new ArrayList<String>(_cursor.getCount());
      while(_cursor.moveToNext()) {
        // Index 0 is the only selected column, and getString returns null for the NULL group.
        _result.add(_cursor.getString(0));
      }
      return _result;
    } finally {
      _cursor.close();
      _statement.release();
    }
  }
}
