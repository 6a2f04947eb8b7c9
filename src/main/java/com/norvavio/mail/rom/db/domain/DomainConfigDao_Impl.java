/*
 * Reads and writes DomainConfig rows in the config table through Room. The constructor prepares
 * three adapters: insert-or-replace, delete by id and update by id. Their bind methods write
 * columns in the order of each SQL column list and turn null strings into SQL NULL. Each write
 * runs in its own transaction. The lookups by domain return rows with the highest level first,
 * either as mapped objects or as an open cursor, and loadCount returns the table size.
 */
package com.norvavio.mail.rom.db.domain;

import android.database.Cursor;

import androidx.room.EntityDeletionOrUpdateAdapter;
import androidx.room.EntityInsertionAdapter;
import androidx.room.RoomDatabase;
import androidx.room.RoomSQLiteQuery;
import androidx.room.util.CursorUtil;
import androidx.room.util.DBUtil;
import androidx.sqlite.db.SupportSQLiteStatement;

import java.util.ArrayList;
import java.util.List;

public final class DomainConfigDao_Impl implements DomainConfigDao {
  private final RoomDatabase __db;

  private final EntityInsertionAdapter<DomainConfig> __insertionAdapterOfDomainConfig;

  private final EntityDeletionOrUpdateAdapter<DomainConfig> __deletionAdapterOfDomainConfig;

  private final EntityDeletionOrUpdateAdapter<DomainConfig> __updateAdapterOfDomainConfig;

  public DomainConfigDao_Impl(RoomDatabase __db) {
    this.__db = __db;
    this.__insertionAdapterOfDomainConfig = new EntityInsertionAdapter<DomainConfig>(__db) {
      @Override
      public String createQuery() {
        // OR REPLACE means a config whose id already exists has its old row deleted and the new
        // one stored, so insertAll acts as an upsert keyed on id.
        return "INSERT OR REPLACE INTO `config` (`id`,`domain`,`recv_protocol`,`recv_address`,`recv_port`,`recv_flags`,`recv_template`,`send_protocol`,`send_address`,`send_port`,`send_flags`,`send_template`,`level`) VALUES (?,?,?,?,?,?,?,?,?,?,?,?,?)";
      }

      @Override
      public void bind(SupportSQLiteStatement stmt, DomainConfig value) {
        // Bind positions 1 to 13 must follow the column list in createQuery exactly. Adding a
        // field means changing the SQL and this binder together, and the update binder as well.
        stmt.bindLong(1, value.id);
        if (value.domain == null) {
          stmt.bindNull(2);
        } else {
          stmt.bindString(2, value.domain);
        }
        if (value.recv_protocol == null) {
          stmt.bindNull(3);
        } else {
          stmt.bindString(3, value.recv_protocol);
        }
        if (value.recv_address == null) {
          stmt.bindNull(4);
        } else {
          stmt.bindString(4, value.recv_address);
        }
        stmt.bindLong(5, value.recv_port);
        stmt.bindLong(6, value.recv_flags);
        if (value.recv_template == null) {
          stmt.bindNull(7);
        } else {
          stmt.bindString(7, value.recv_template);
        }
        if (value.send_protocol == null) {
          stmt.bindNull(8);
        } else {
          stmt.bindString(8, value.send_protocol);
        }
        if (value.send_address == null) {
          stmt.bindNull(9);
        } else {
          stmt.bindString(9, value.send_address);
        }
        stmt.bindLong(10, value.send_port);
        stmt.bindLong(11, value.send_flags);
        if (value.send_template == null) {
          stmt.bindNull(12);
        } else {
          stmt.bindString(12, value.send_template);
        }
        stmt.bindLong(13, value.level);
      }
    };
    this.__deletionAdapterOfDomainConfig = new EntityDeletionOrUpdateAdapter<DomainConfig>(__db) {
      @Override
      public String createQuery() {
        // Only id is bound, so the other fields of the passed object play no part in deciding what
        // is deleted.
        return "DELETE FROM `config` WHERE `id` = ?";
      }

      @Override
      public void bind(SupportSQLiteStatement stmt, DomainConfig value) {
        stmt.bindLong(1, value.id);
      }
    };
    this.__updateAdapterOfDomainConfig = new EntityDeletionOrUpdateAdapter<DomainConfig>(__db) {
      @Override
      public String createQuery() {
        return "UPDATE OR ABORT `config` SET `id` = ?,`domain` = ?,`recv_protocol` = ?,`recv_address` = ?,`recv_port` = ?,`recv_flags` = ?,`recv_template` = ?,`send_protocol` = ?,`send_address` = ?,`send_port` = ?,`send_flags` = ?,`send_template` = ?,`level` = ? WHERE `id` = ?";
      }

      @Override
      public void bind(SupportSQLiteStatement stmt, DomainConfig value) {
        stmt.bindLong(1, value.id);
        if (value.domain == null) {
          stmt.bindNull(2);
        } else {
          stmt.bindString(2, value.domain);
        }
        if (value.recv_protocol == null) {
          stmt.bindNull(3);
        } else {
          stmt.bindString(3, value.recv_protocol);
        }
        if (value.recv_address == null) {
          stmt.bindNull(4);
        } else {
          stmt.bindString(4, value.recv_address);
        }
        stmt.bindLong(5, value.recv_port);
        stmt.bindLong(6, value.recv_flags);
        if (value.recv_template == null) {
          stmt.bindNull(7);
        } else {
          stmt.bindString(7, value.recv_template);
        }
        if (value.send_protocol == null) {
          stmt.bindNull(8);
        } else {
          stmt.bindString(8, value.send_protocol);
        }
        if (value.send_address == null) {
          stmt.bindNull(9);
        } else {
          stmt.bindString(9, value.send_address);
        }
        stmt.bindLong(10, value.send_port);
        stmt.bindLong(11, value.send_flags);
        if (value.send_template == null) {
          stmt.bindNull(12);
        } else {
          stmt.bindString(12, value.send_template);
        }
        stmt.bindLong(13, value.level);
        // Position 14 fills the WHERE clause from the same object's id, so update cannot move a
        // row to a new id. A config whose id matches no row changes nothing.
        stmt.bindLong(14, value.id);
      }
    };
  }

  @Override
  public void insertAll(final List<DomainConfig> configs) {
    __db.assertNotSuspendingTransaction();
    __db.beginTransaction();
    try {
      // The whole list shares one transaction. If any row fails, the finally block ends the
      // transaction without marking it successful, and none of the list is kept.
      __insertionAdapterOfDomainConfig.insert(configs);
      __db.setTransactionSuccessful();
    } finally {
      __db.endTransaction();
    }
  }

  public void delete(final DomainConfig domainConfig) {
    __db.assertNotSuspendingTransaction();
    __db.beginTransaction();
    try {
      __deletionAdapterOfDomainConfig.handle(domainConfig);
      __db.setTransactionSuccessful();
    } finally {
      __db.endTransaction();
    }
  }

  public void update(final DomainConfig domainConfig) {
    __db.assertNotSuspendingTransaction();
    __db.beginTransaction();
    try {
      __updateAdapterOfDomainConfig.handle(domainConfig);
      __db.setTransactionSuccessful();
    } finally {
      __db.endTransaction();
    }
  }

  /**
   * Returns the live cursor from the database without reading it; the caller owns it and must
   * close it. It uses the same filter and order as loadByDomain.
   */
  public Cursor loadCursor(final String domain) {
    final String _sql = "SELECT * FROM config  WHERE domain = ? ORDER BY level desc";
    final RoomSQLiteQuery _statement = RoomSQLiteQuery.acquire(_sql, 1);
    int _argIndex = 1;
    // A null domain binds SQL NULL, and domain = NULL is never true in SQL, so no rows match.
    if (domain == null) {
      _statement.bindNull(_argIndex);
    } else {
      _statement.bindString(_argIndex, domain);
    }
    return __db.query(_statement);
  }

  @Override
  public List<DomainConfig> loadByDomain(final String domain) {
    final String _sql = "SELECT * FROM config WHERE domain = ? ORDER BY level desc";
    final RoomSQLiteQuery _statement = RoomSQLiteQuery.acquire(_sql, 1);
    int _argIndex = 1;
    if (domain == null) {
      _statement.bindNull(_argIndex);
    } else {
      _statement.bindString(_argIndex, domain);
    }
    __db.assertNotSuspendingTransaction();
    final Cursor _cursor = DBUtil.query(__db, _statement, false, null);
    try {
      // Column indexes are looked up by name once before the loop, so the mapping does not depend
      // on the column order of SELECT *. getColumnIndexOrThrow throws if a column is missing.
      final int _cursorIndexOfId = CursorUtil.getColumnIndexOrThrow(_cursor, "id");
      final int _cursorIndexOfDomain = CursorUtil.getColumnIndexOrThrow(_cursor, "domain");
      final int _cursorIndexOfRecvProtocol = CursorUtil.getColumnIndexOrThrow(_cursor, "recv_protocol");
      final int _cursorIndexOfRecvAddress = CursorUtil.getColumnIndexOrThrow(_cursor, "recv_address");
      final int _cursorIndexOfRecvPort = CursorUtil.getColumnIndexOrThrow(_cursor, "recv_port");
      final int _cursorIndexOfRecvFlags = CursorUtil.getColumnIndexOrThrow(_cursor, "recv_flags");
      final int _cursorIndexOfRecvTemplate = CursorUtil.getColumnIndexOrThrow(_cursor, "recv_template");
      final int _cursorIndexOfSendProtocol = CursorUtil.getColumnIndexOrThrow(_cursor, "send_protocol");
      final int _cursorIndexOfSendAddress = CursorUtil.getColumnIndexOrThrow(_cursor, "send_address");
      final int _cursorIndexOfSendPort = CursorUtil.getColumnIndexOrThrow(_cursor, "send_port");
      final int _cursorIndexOfSendFlags = CursorUtil.getColumnIndexOrThrow(_cursor, "send_flags");
      final int _cursorIndexOfSendTemplate = CursorUtil.getColumnIndexOrThrow(_cursor, "send_template");
      final int _cursorIndexOfLevel = CursorUtil.getColumnIndexOrThrow(_cursor, "level");
      // getCount sizes the list up front. An unknown domain yields an empty list, never null.
      final List<DomainConfig> _result = new ArrayList<DomainConfig>(_cursor.getCount());
      // Rows arrive by level descending, so index 0 holds the config with the highest level;
      // levels 1, 5 and 3 come back as 5, 3, 1. Rows with equal level have no defined order.
      while(_cursor.moveToNext()) {
        final DomainConfig _item;
        _item = new DomainConfig();
        _item.id = _cursor.getLong(_cursorIndexOfId);
        // getString gives null for a NULL column, so every string field of the result may be null.
        _item.domain = _cursor.getString(_cursorIndexOfDomain);
        _item.recv_protocol = _cursor.getString(_cursorIndexOfRecvProtocol);
        _item.recv_address = _cursor.getString(_cursorIndexOfRecvAddress);
        _item.recv_port = _cursor.getInt(_cursorIndexOfRecvPort);
        _item.recv_flags = _cursor.getInt(_cursorIndexOfRecvFlags);
        _item.recv_template = _cursor.getString(_cursorIndexOfRecvTemplate);
        _item.send_protocol = _cursor.getString(_cursorIndexOfSendProtocol);
        _item.send_address = _cursor.getString(_cursorIndexOfSendAddress);
        _item.send_port = _cursor.getInt(_cursorIndexOfSendPort);
        _item.send_flags = _cursor.getInt(_cursorIndexOfSendFlags);
        _item.send_template = _cursor.getString(_cursorIndexOfSendTemplate);
        _item.level = _cursor.getInt(_cursorIndexOfLevel);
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
    final String _sql = "SELECT count(*) FROM config";
    final RoomSQLiteQuery _statement = RoomSQLiteQuery.acquire(_sql, 0);
    __db.assertNotSuspendingTransaction();
    final Cursor _cursor = DBUtil.query(__db, _statement, false, null);
    try {
      final int _result;
      // count(*) always yields exactly one row, so the 0 fallback only covers an empty cursor.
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
