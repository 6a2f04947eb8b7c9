/*
 * Room DAO implementation that writes and reads PdfEntity rows. Insert and the single-row and bulk
 * deletes each run in their own transaction, which commits only if the statement finishes without
 * throwing. Two lookups return LiveData: the invalidation tracker reruns their query callable
 * whenever the PdfEntity table changes, so observers get fresh results without polling. The
 * remaining lookup queries once on the calling thread and frees its cursor and query before
 * returning.
 */
package com.norvavio.mail.rom.db.pdf;

import android.annotation.SuppressLint;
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

public final class PdfEntityDao_Impl implements PdfEntityDao {
  private final RoomDatabase __db;

  private final EntityInsertionAdapter<PdfEntity> __insertionAdapterOfPdfEntity;

  private final EntityDeletionOrUpdateAdapter<PdfEntity> __deletionAdapterOfPdfEntity;

  private final SharedSQLiteStatement __preparedStmtOfDeleteByAttachmentKey;

  private final SharedSQLiteStatement __preparedStmtOfDeleteAllByAccountKey;

  public PdfEntityDao_Impl(RoomDatabase __db) {
    this.__db = __db;
    this.__insertionAdapterOfPdfEntity = new EntityInsertionAdapter<PdfEntity>(__db) {
      @Override
      public String createQuery() {
        // nullif(?, 0) maps a uid of 0 to NULL so SQLite generates the _id; INSERT OR REPLACE with
        // an existing nonzero _id overwrites that row.
        return "INSERT OR REPLACE INTO `PdfEntity` (`_id`,`url`,`saveUrl`,`attachmentName`,`attachmentKey`,`accountKey`,`timeStamp`) VALUES (nullif(?, 0),?,?,?,?,?,?)";
      }

      @Override
      public void bind(SupportSQLiteStatement stmt, PdfEntity value) {
        // The bind order 1 to 7 must match the column list in the INSERT text, and string fields
        // that are null bind SQL NULL.
        stmt.bindLong(1, value.uid);
        if (value.pdfUrl == null) {
          stmt.bindNull(2);
        } else {
          stmt.bindString(2, value.pdfUrl);
        }
        if (value.saveUrl == null) {
          stmt.bindNull(3);
        } else {
          stmt.bindString(3, value.saveUrl);
        }
        if (value.attachmentName == null) {
          stmt.bindNull(4);
        } else {
          stmt.bindString(4, value.attachmentName);
        }
        stmt.bindLong(5, value.attachmentKey);
        stmt.bindLong(6, value.accountKey);
        stmt.bindLong(7, value.timeStamp);
      }
    };
    this.__deletionAdapterOfPdfEntity = new EntityDeletionOrUpdateAdapter<PdfEntity>(__db) {
      @Override
      public String createQuery() {
        // Deletes by _id alone: only the uid of the passed object is read, so its other fields may
        // differ from the stored row.
        return "DELETE FROM `PdfEntity` WHERE `_id` = ?";
      }

      @Override
      public void bind(SupportSQLiteStatement stmt, PdfEntity value) {
        stmt.bindLong(1, value.uid);
      }
    };
    this.__preparedStmtOfDeleteByAttachmentKey = new SharedSQLiteStatement(__db) {
      @Override
      public String createQuery() {
        final String _query = "DELETE FROM PdfEntity WHERE attachmentKey = ?";
        return _query;
      }
    };
    this.__preparedStmtOfDeleteAllByAccountKey = new SharedSQLiteStatement(__db) {
      @Override
      public String createQuery() {
        final String _query = "DELETE FROM PdfEntity WHERE accountKey = ?";
        return _query;
      }
    };
  }

  @Override
  public long insert(final PdfEntity pdfEntity) {
    // Room rejects this blocking call when it is made inside a suspending transaction.
    __db.assertNotSuspendingTransaction();
    __db.beginTransaction();
    try {
      // insertAndReturnId gives back the row id SQLite used, for example the newly generated _id
      // when uid was 0.
      long _result = __insertionAdapterOfPdfEntity.insertAndReturnId(pdfEntity);
      __db.setTransactionSuccessful();
      return _result;
    } finally {
      __db.endTransaction();
    }
  }

  @Override
  public void delete(final PdfEntity pdfEntity) {
    __db.assertNotSuspendingTransaction();
    __db.beginTransaction();
    try {
      // A PdfEntity whose _id matches no row deletes nothing and does not throw.
      __deletionAdapterOfPdfEntity.handle(pdfEntity);
      __db.setTransactionSuccessful();
    } finally {
      __db.endTransaction();
    }
  }

  @Override
  public void deleteByAttachmentKey(final long attachmentKey) {
    __db.assertNotSuspendingTransaction();
    final SupportSQLiteStatement _stmt = __preparedStmtOfDeleteByAttachmentKey.acquire();
    int _argIndex = 1;
    // Removes every row with this attachmentKey, since attachmentKey is not unique in the table.
    _stmt.bindLong(_argIndex, attachmentKey);
    __db.beginTransaction();
    try {
      _stmt.executeUpdateDelete();
      __db.setTransactionSuccessful();
    } finally {
      __db.endTransaction();
      __preparedStmtOfDeleteByAttachmentKey.release(_stmt);
    }
  }

  @Override
  public void deleteAllByAccountKey(final long accountKey) {
    __db.assertNotSuspendingTransaction();
    final SupportSQLiteStatement _stmt = __preparedStmtOfDeleteAllByAccountKey.acquire();
    int _argIndex = 1;
    // Clears all PDF rows of one account in a single statement.
    _stmt.bindLong(_argIndex, accountKey);
    __db.beginTransaction();
    try {
      _stmt.executeUpdateDelete();
      __db.setTransactionSuccessful();
    } finally {
      __db.endTransaction();
      // Release runs after endTransaction, so the statement goes back to the pool even if the
      // delete throws.
      __preparedStmtOfDeleteAllByAccountKey.release(_stmt);
    }
  }

  @Override
  public LiveData<PdfEntity> loadSignPdfByAttachmentKey(final long attachmentKey) {
    final String _sql = "SELECT * FROM PdfEntity WHERE attachmentKey = ?";
    final RoomSQLiteQuery _statement = RoomSQLiteQuery.acquire(_sql, 1);
    int _argIndex = 1;
    _statement.bindLong(_argIndex, attachmentKey);
    // The tables array names what the tracker watches, so any write to PdfEntity, even to rows of
    // other attachments, reruns call(); the false flag runs the query outside a transaction.
    return __db.getInvalidationTracker().createLiveData(new String[]{"PdfEntity"}, false, new Callable<PdfEntity>() {
      @Override
      protected void finalize() {
        // The bound query is reused on every rerun, so it is released only when the callable is
        // garbage-collected, not after each call.
        _statement.release();
      }

      @Override
      @SuppressLint("Recycle")
      public PdfEntity call() throws Exception {
        final Cursor _cursor = DBUtil.query(__db, _statement, false, null);
        try {
          // Indexes are resolved by column name, so the mapping does not depend on column order; a
          // missing column throws.
          final int _cursorIndexOfUid = CursorUtil.getColumnIndexOrThrow(_cursor, "_id");
          final int _cursorIndexOfPdfUrl = CursorUtil.getColumnIndexOrThrow(_cursor, "url");
          final int _cursorIndexOfSaveUrl = CursorUtil.getColumnIndexOrThrow(_cursor, "saveUrl");
          final int _cursorIndexOfAttachmentName = CursorUtil.getColumnIndexOrThrow(_cursor, "attachmentName");
          final int _cursorIndexOfAttachmentKey = CursorUtil.getColumnIndexOrThrow(_cursor, "attachmentKey");
          final int _cursorIndexOfAccountKey = CursorUtil.getColumnIndexOrThrow(_cursor, "accountKey");
          final int _cursorIndexOfTimeStamp = CursorUtil.getColumnIndexOrThrow(_cursor, "timeStamp");
          final PdfEntity _result;
          // If several rows share the attachmentKey, only the first one the cursor yields is
          // returned; no row gives null, which the LiveData emits.
          if(_cursor.moveToFirst()) {
            _result = new PdfEntity();
            _result.uid = _cursor.getLong(_cursorIndexOfUid);
            _result.pdfUrl = _cursor.getString(_cursorIndexOfPdfUrl);
            _result.saveUrl = _cursor.getString(_cursorIndexOfSaveUrl);
            _result.attachmentName = _cursor.getString(_cursorIndexOfAttachmentName);
            _result.attachmentKey = _cursor.getLong(_cursorIndexOfAttachmentKey);
            _result.accountKey = _cursor.getLong(_cursorIndexOfAccountKey);
            _result.timeStamp = _cursor.getLong(_cursorIndexOfTimeStamp);
          } else {
            _result = null;
          }
          return _result;
        } finally {
          // Only the cursor is closed here, because the statement must stay bound for the next
          // invalidation.
          _cursor.close();
        }
      }
    });
  }

  @Override
  public PdfEntity loadSignPdfEntityByAttachmentKey(final long attachmentKey) {
    // Blocking form of the LiveData lookup above: it runs the query once, at once, on the calling
    // thread.
    final String _sql = "SELECT * FROM PdfEntity WHERE attachmentKey = ?";
    final RoomSQLiteQuery _statement = RoomSQLiteQuery.acquire(_sql, 1);
    int _argIndex = 1;
    _statement.bindLong(_argIndex, attachmentKey);
    __db.assertNotSuspendingTransaction();
    final Cursor _cursor = DBUtil.query(__db, _statement, false, null);
    try {
      final int _cursorIndexOfUid = CursorUtil.getColumnIndexOrThrow(_cursor, "_id");
      final int _cursorIndexOfPdfUrl = CursorUtil.getColumnIndexOrThrow(_cursor, "url");
      final int _cursorIndexOfSaveUrl = CursorUtil.getColumnIndexOrThrow(_cursor, "saveUrl");
      final int _cursorIndexOfAttachmentName = CursorUtil.getColumnIndexOrThrow(_cursor, "attachmentName");
      final int _cursorIndexOfAttachmentKey = CursorUtil.getColumnIndexOrThrow(_cursor, "attachmentKey");
      final int _cursorIndexOfAccountKey = CursorUtil.getColumnIndexOrThrow(_cursor, "accountKey");
      final int _cursorIndexOfTimeStamp = CursorUtil.getColumnIndexOrThrow(_cursor, "timeStamp");
      final PdfEntity _result;
      if(_cursor.moveToFirst()) {
        _result = new PdfEntity();
        _result.uid = _cursor.getLong(_cursorIndexOfUid);
        _result.pdfUrl = _cursor.getString(_cursorIndexOfPdfUrl);
        _result.saveUrl = _cursor.getString(_cursorIndexOfSaveUrl);
        _result.attachmentName = _cursor.getString(_cursorIndexOfAttachmentName);
        _result.attachmentKey = _cursor.getLong(_cursorIndexOfAttachmentKey);
        _result.accountKey = _cursor.getLong(_cursorIndexOfAccountKey);
        _result.timeStamp = _cursor.getLong(_cursorIndexOfTimeStamp);
      } else {
        _result = null;
      }
      return _result;
    } finally {
      _cursor.close();
      // Unlike the LiveData form, the query is released right after its single use.
      _statement.release();
    }
  }

  @Override
  public LiveData<List<PdfEntity>> loadSignPdfListByAccountKey(final long accountKey) {
    // Largest timeStamp first: stored values 100, 300 and 200 come back as 300, 200, 100.
    final String _sql = "SELECT * FROM PdfEntity WHERE accountKey = ? ORDER BY timeStamp DESC";
    final RoomSQLiteQuery _statement = RoomSQLiteQuery.acquire(_sql, 1);
    int _argIndex = 1;
    _statement.bindLong(_argIndex, accountKey);
    // Any change to PdfEntity reruns this query and posts a newly built list to observers.
    return __db.getInvalidationTracker().createLiveData(new String[]{"PdfEntity"}, false, new Callable<List<PdfEntity>>() {
      @Override
      protected void finalize() {
        _statement.release();
      }

      @Override
      @SuppressLint("Recycle")
      public List<PdfEntity> call() throws Exception {
        final Cursor _cursor = DBUtil.query(__db, _statement, false, null);
        try {
          final int _cursorIndexOfUid = CursorUtil.getColumnIndexOrThrow(_cursor, "_id");
          final int _cursorIndexOfPdfUrl = CursorUtil.getColumnIndexOrThrow(_cursor, "url");
          final int _cursorIndexOfSaveUrl = CursorUtil.getColumnIndexOrThrow(_cursor, "saveUrl");
          final int _cursorIndexOfAttachmentName = CursorUtil.getColumnIndexOrThrow(_cursor, "attachmentName");
          final int _cursorIndexOfAttachmentKey = CursorUtil.getColumnIndexOrThrow(_cursor, "attachmentKey");
          final int _cursorIndexOfAccountKey = CursorUtil.getColumnIndexOrThrow(_cursor, "accountKey");
          final int _cursorIndexOfTimeStamp = CursorUtil.getColumnIndexOrThrow(_cursor, "timeStamp");
          // The list is presized to the row count and is empty, not null, when the account has no
          // rows.
          final List<PdfEntity> _result = new ArrayList<PdfEntity>(_cursor.getCount());
          while(_cursor.moveToNext()) {
            final PdfEntity _item;
            _item = new PdfEntity();
            _item.uid = _cursor.getLong(_cursorIndexOfUid);
            _item.pdfUrl = _cursor.getString(_cursorIndexOfPdfUrl);
            _item.saveUrl = _cursor.getString(_cursorIndexOfSaveUrl);
            _item.attachmentName = _cursor.getString(_cursorIndexOfAttachmentName);
            _item.attachmentKey = _cursor.getLong(_cursorIndexOfAttachmentKey);
            _item.accountKey = _cursor.getLong(_cursorIndexOfAccountKey);
            _item.timeStamp = _cursor.getLong(_cursorIndexOfTimeStamp);
            _result.add(_item);
          }
          return _result;
        } finally {
          _cursor.close();
        }
      }
    });
  }
}
