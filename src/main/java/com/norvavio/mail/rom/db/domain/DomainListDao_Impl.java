/*
 * Stores DomainList rows keyed by domain and finds them with SQL LIKE patterns. The constructor
 * builds insert-or-replace, delete and update adapters, and all three identify a row by its
 * domain. Each write runs in its own transaction. loadDomain returns up to a given number of
 * matching names, loadCursor returns the matching rows as an open cursor, and loadCount returns
 * the table size.
 */
package com.norvavio.mail.rom.db.domain;

import android.database.Cursor;

import androidx.room.EntityDeletionOrUpdateAdapter;
import androidx.room.EntityInsertionAdapter;
import androidx.room.RoomDatabase;
import androidx.room.RoomSQLiteQuery;
import androidx.room.util.DBUtil;
import androidx.sqlite.db.SupportSQLiteStatement;

import java.util.ArrayList;
import java.util.List;

public final class DomainListDao_Impl implements DomainListDao {
  private final RoomDatabase __db;

  private final EntityInsertionAdapter<DomainList> __insertionAdapterOfDomainList;

  private final EntityDeletionOrUpdateAdapter<DomainList> __deletionAdapterOfDomainList;

  private final EntityDeletionOrUpdateAdapter<DomainList> __updateAdapterOfDomainList;

  public DomainListDao_Impl(RoomDatabase __db) {
    this.__db = __db;
    this.__insertionAdapterOfDomainList = new EntityInsertionAdapter<DomainList>(__db) {
      @Override
      public String createQuery() {
        // Inserting a domain already present replaces its row, so num takes the new value.
        return "INSERT OR REPLACE INTO `domain_list` (`domain`,`num`) VALUES (?,?)";
      }

      @Override
      public void bind(SupportSQLiteStatement stmt, DomainList value) {
        if (value.domain == null) {
          stmt.bindNull(1);
        } else {
          stmt.bindString(1, value.domain);
        }
        stmt.bindLong(2, value.num);
      }
    };
    this.__deletionAdapterOfDomainList = new EntityDeletionOrUpdateAdapter<DomainList>(__db) {
      @Override
      public String createQuery() {
        return "DELETE FROM `domain_list` WHERE `domain` = ?";
      }

      @Override
      public void bind(SupportSQLiteStatement stmt, DomainList value) {
        if (value.domain == null) {
          stmt.bindNull(1);
        } else {
          stmt.bindString(1, value.domain);
        }
      }
    };
    this.__updateAdapterOfDomainList = new EntityDeletionOrUpdateAdapter<DomainList>(__db) {
      @Override
      public String createQuery() {
        // The same domain is bound both to SET and to WHERE, so update only changes num; renaming
        // a domain takes a delete followed by an insert.
        return "UPDATE OR ABORT `domain_list` SET `domain` = ?,`num` = ? WHERE `domain` = ?";
      }

      @Override
      public void bind(SupportSQLiteStatement stmt, DomainList value) {
        if (value.domain == null) {
          stmt.bindNull(1);
        } else {
          stmt.bindString(1, value.domain);
        }
        stmt.bindLong(2, value.num);
        if (value.domain == null) {
          stmt.bindNull(3);
        } else {
          stmt.bindString(3, value.domain);
        }
      }
    };
  }

  @Override
  public void insertAll(final List<DomainList> domainLists) {
    __db.assertNotSuspendingTransaction();
    __db.beginTransaction();
    try {
      // The whole list shares one transaction, so a failure on any row rolls back all of them.
      __insertionAdapterOfDomainList.insert(domainLists);
      __db.setTransactionSuccessful();
    } finally {
      __db.endTransaction();
    }
  }

  @Override
  public void delete(final DomainList domainList) {
    __db.assertNotSuspendingTransaction();
    __db.beginTransaction();
    try {
      __deletionAdapterOfDomainList.handle(domainList);
      __db.setTransactionSuccessful();
    } finally {
      __db.endTransaction();
    }
  }

  @Override
  public void update(final DomainList domainList) {
    __db.assertNotSuspendingTransaction();
    __db.beginTransaction();
    try {
      __updateAdapterOfDomainList.handle(domainList);
      __db.setTransactionSuccessful();
    } finally {
      __db.endTransaction();
    }
  }

  @Override
  public Cursor loadCursor(final String domain) {
    // The argument is used as a LIKE pattern as given. "mail%" matches names starting with mail,
    // while a plain name matches only itself, with ASCII letters compared without regard to case
    // under SQLite's default LIKE. The caller closes the returned cursor.
    final String _sql = "SELECT * FROM domain_list WHERE domain LIKE ? ";
    final RoomSQLiteQuery _statement = RoomSQLiteQuery.acquire(_sql, 1);
    int _argIndex = 1;
    if (domain == null) {
      _statement.bindNull(_argIndex);
    } else {
      _statement.bindString(_argIndex, domain);
    }
    return __db.query(_statement);
  }

  @Override
  public List<String> loadDomain(final String domain, final int limit) {
    // With no ORDER BY, which matches fill the limit is not fixed. In SQLite a negative limit
    // means no limit, and 0 returns an empty list. For example, loadDomain("ex%", 3) returns at
    // most three names starting with ex.
    final String _sql = "SELECT domain FROM domain_list WHERE domain LIKE ? limit ? ";
    final RoomSQLiteQuery _statement = RoomSQLiteQuery.acquire(_sql, 2);
    int _argIndex = 1;
    if (domain == null) {
      _statement.bindNull(_argIndex);
    } else {
      _statement.bindString(_argIndex, domain);
    }
    _argIndex = 2;
    _statement.bindLong(_argIndex, limit);
    __db.assertNotSuspendingTransaction();
    final Cursor _cursor = DBUtil.query(__db, _statement, false, null);
    try {
      final List<String> _result = new ArrayList<String>(_cursor.getCount());
      while(_cursor.moveToNext()) {
        final String _item;
        // Only the domain column is selected, so it always sits at index 0.
        _item = _cursor.getString(0);
        _result.add(_item);
      }
      return _result;
    } finally {
      _cursor.close();
      _statement.release();
    }
  }

  @Override
  public int loadCount() {
    final String _sql = "SELECT count(*) FROM domain_list";
    final RoomSQLiteQuery _statement = RoomSQLiteQuery.acquire(_sql, 0);
    __db.assertNotSuspendingTransaction();
    final Cursor _cursor = DBUtil.query(__db, _statement, false, null);
    try {
      final int _result;
      // count(*) always returns one row; the 0 branch only guards against an empty cursor.
      if(_cursor.moveToFirst()) {
        _result = _cursor.getInt(0);
      } else {
        _result = 0;
      }
      return _result;
    } finally {
      _cursor.close();
      _statement.release();
    }
  }
}
