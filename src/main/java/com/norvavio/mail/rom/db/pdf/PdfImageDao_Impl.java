/*
 * Implements PdfImageDao on a RoomDatabase, turning PdfImage objects into rows of the PdfImage
 * table and back. The constructor builds the write adapters and shared delete statements once, and
 * later calls reuse them. Each write method runs its statement inside its own transaction. Reads
 * come in two kinds: LiveData queries that re-run whenever the PdfImage table changes, and plain
 * queries that run on the calling thread. Every list query filters by attachmentKey or
 * pdfEntityKey and sorts by timeStamp ascending.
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

public final class PdfImageDao_Impl implements PdfImageDao {
  /**
   * Database that every adapter and statement is bound to. It also owns the transactions and the
   * invalidation tracker that the LiveData queries use.
   */
  private final RoomDatabase __db;

  private final EntityInsertionAdapter<PdfImage> __insertionAdapterOfPdfImage;

  private final EntityDeletionOrUpdateAdapter<PdfImage> __deletionAdapterOfPdfImage;

  private final EntityDeletionOrUpdateAdapter<PdfImage> __updateAdapterOfPdfImage;

  /**
   * Compiled once and reused across calls. Each acquire must be paired with a release so the
   * statement goes back to the database's pool.
   */
  private final SharedSQLiteStatement __preparedStmtOfDeleteByAttachmentKey;

  private final SharedSQLiteStatement __preparedStmtOfDeleteByPdfEntityKey;

  public PdfImageDao_Impl(RoomDatabase __db) {
    this.__db = __db;
    this.__insertionAdapterOfPdfImage = new EntityInsertionAdapter<PdfImage>(__db) {
      @Override
      public String createQuery() {
        // nullif(?, 0) turns a uid of 0 into NULL, so SQLite assigns a fresh _id. For example, uid
        // 0 inserts a new row, while uid 7 with row 7 present replaces that row because of OR
        // REPLACE.
        return "INSERT OR REPLACE INTO `PdfImage` (`_id`,`url`,`attachmentKey`,`pdfEntityKey`,`position`,`timeStamp`) VALUES (nullif(?, 0),?,?,?,?,?)";
      }

      @Override
      public void bind(SupportSQLiteStatement stmt, PdfImage value) {
        stmt.bindLong(1, value.uid);
        // bindString does not accept null, so a missing url is stored as SQL NULL instead.
        if (value.imageUrl == null) {
          stmt.bindNull(2);
        } else {
          stmt.bindString(2, value.imageUrl);
        }
        stmt.bindLong(3, value.attachmentKey);
        stmt.bindLong(4, value.pdfEntityKey);
        stmt.bindLong(5, value.position);
        stmt.bindLong(6, value.timeStamp);
      }
    };
    this.__deletionAdapterOfPdfImage = new EntityDeletionOrUpdateAdapter<PdfImage>(__db) {
      @Override
      public String createQuery() {
        // Matches on _id only, so the other fields of the passed object are ignored. A uid that is
        // not in the table deletes nothing.
        return "DELETE FROM `PdfImage` WHERE `_id` = ?";
      }

      @Override
      public void bind(SupportSQLiteStatement stmt, PdfImage value) {
        stmt.bindLong(1, value.uid);
      }
    };
    this.__updateAdapterOfPdfImage = new EntityDeletionOrUpdateAdapter<PdfImage>(__db) {
      @Override
      public String createQuery() {
        // Placeholders 1 to 6 set the columns and placeholder 7 selects the row. OR ABORT makes a
        // constraint failure abort this statement.
        return "UPDATE OR ABORT `PdfImage` SET `_id` = ?,`url` = ?,`attachmentKey` = ?,`pdfEntityKey` = ?,`position` = ?,`timeStamp` = ? WHERE `_id` = ?";
      }

      @Override
      public void bind(SupportSQLiteStatement stmt, PdfImage value) {
        stmt.bindLong(1, value.uid);
        if (value.imageUrl == null) {
          stmt.bindNull(2);
        } else {
          stmt.bindString(2, value.imageUrl);
        }
        stmt.bindLong(3, value.attachmentKey);
        stmt.bindLong(4, value.pdfEntityKey);
        stmt.bindLong(5, value.position);
        stmt.bindLong(6, value.timeStamp);
        // The same uid goes into the WHERE clause, so the row is found by its current id and keeps
        // that id. An unknown uid updates no row.
        stmt.bindLong(7, value.uid);
      }
    };
    this.__preparedStmtOfDeleteByAttachmentKey = new SharedSQLiteStatement(__db) {
      @Override
      public String createQuery() {
        final String _query = "DELETE FROM PdfImage WHERE attachmentKey = ?";
        return _query;
      }
    };
    this.__preparedStmtOfDeleteByPdfEntityKey = new SharedSQLiteStatement(__db) {
      @Override
      public String createQuery() {
        final String _query = "DELETE FROM PdfImage WHERE pdfEntityKey = ?";
        return _query;
      }
    };
  }

  @Override
  public void insertAll(PdfImage... list) {
    // Fails fast if the calling thread holds a suspending transaction, because the blocking
    // transaction below cannot join it.
    __db.assertNotSuspendingTransaction();
    __db.beginTransaction();
    try {
      __insertionAdapterOfPdfImage.insert(list);
      // Reached only when every insert succeeded. If one throws, endTransaction rolls back and
      // none of the batch is stored.
      __db.setTransactionSuccessful();
    } finally {
      __db.endTransaction();
    }
  }

  @Override
  public void insert(PdfImage image) {
    __db.assertNotSuspendingTransaction();
    __db.beginTransaction();
    try {
      __insertionAdapterOfPdfImage.insert(image);
      __db.setTransactionSuccessful();
    } finally {
      __db.endTransaction();
    }
  }

  @Override
  public void delete(PdfImage image) {
    __db.assertNotSuspendingTransaction();
    __db.beginTransaction();
    try {
      // handle binds the object's uid and runs the DELETE.
      __deletionAdapterOfPdfImage.handle(image);
      __db.setTransactionSuccessful();
    } finally {
      __db.endTransaction();
    }
  }

  @Override
  public void update(PdfImage image) {
    __db.assertNotSuspendingTransaction();
    __db.beginTransaction();
    try {
      __updateAdapterOfPdfImage.handle(image);
      __db.setTransactionSuccessful();
    } finally {
      __db.endTransaction();
    }
  }

  @Override
  public void deleteByAttachmentKey(long attachmentKey) {
    __db.assertNotSuspendingTransaction();
    // Binds the key to the shared statement before the transaction opens. The statement runs only
    // inside the try, so the transaction can roll it back.
    final SupportSQLiteStatement _stmt = __preparedStmtOfDeleteByAttachmentKey.acquire();
    int _argIndex = 1;
    _stmt.bindLong(_argIndex, attachmentKey);
    __db.beginTransaction();
    try {
      _stmt.executeUpdateDelete();
      __db.setTransactionSuccessful();
    } finally {
      __db.endTransaction();
      // Released after the transaction ends, whether or not the delete succeeded, so the shared
      // statement is never left held.
      __preparedStmtOfDeleteByAttachmentKey.release(_stmt);
    }
  }

  @Override
  public void deleteByPdfEntityKey(long pdfEntityKey) {
    __db.assertNotSuspendingTransaction();
    // Same pattern as the attachment-key delete, but it removes every image row whose pdfEntityKey
    // matches.
    final SupportSQLiteStatement _stmt = __preparedStmtOfDeleteByPdfEntityKey.acquire();
    int _argIndex = 1;
    _stmt.bindLong(_argIndex, pdfEntityKey);
    __db.beginTransaction();
    try {
      _stmt.executeUpdateDelete();
      __db.setTransactionSuccessful();
    } finally {
      __db.endTransaction();
      __preparedStmtOfDeleteByPdfEntityKey.release(_stmt);
    }
  }

  @Override
  public LiveData<List<PdfImage>> loadImagesByAttachmentKey(long attachmentKey) {
    final String _sql = "SELECT * FROM PdfImage WHERE attachmentKey = ? ORDER BY timeStamp ASC";
    // Takes a pooled query object sized for one argument. It has to stay alive as long as the
    // LiveData can re-run it.
    final RoomSQLiteQuery _statement = RoomSQLiteQuery.acquire(_sql, 1);
    int _argIndex = 1;
    _statement.bindLong(_argIndex, attachmentKey);
    // Watches the PdfImage table. Any write to that table re-runs the Callable and pushes a fresh
    // list, including writes that touch rows of other attachments. The false flag means the query
    // is not wrapped in a transaction.
    return __db.getInvalidationTracker().createLiveData(new String[]{"PdfImage"}, false, new Callable<List<PdfImage>>() {
      @Override
      public List<PdfImage> call() throws Exception {
        final Cursor _cursor = DBUtil.query(__db, _statement, false, null);
        try {
          // Column positions are looked up by name once per run. A missing column throws instead
          // of reading the wrong field.
          final int _cursorIndexOfUid = CursorUtil.getColumnIndexOrThrow(_cursor, "_id");
          final int _cursorIndexOfImageUrl = CursorUtil.getColumnIndexOrThrow(_cursor, "url");
          final int _cursorIndexOfAttachmentKey = CursorUtil.getColumnIndexOrThrow(_cursor, "attachmentKey");
          final int _cursorIndexOfPdfEntityKey = CursorUtil.getColumnIndexOrThrow(_cursor, "pdfEntityKey");
          final int _cursorIndexOfPosition = CursorUtil.getColumnIndexOrThrow(_cursor, "position");
          final int _cursorIndexOfTimeStamp = CursorUtil.getColumnIndexOrThrow(_cursor, "timeStamp");
          // Sized to the row count. When no row matches, the result is an empty list, not null.
          final List<PdfImage> _result = new ArrayList<PdfImage>(_cursor.getCount());
          while (_cursor.moveToNext()) {
            final PdfImage _item;
            _item = new PdfImage();
            _item.uid = _cursor.getLong(_cursorIndexOfUid);
            // A NULL url column comes back as a null imageUrl.
            _item.imageUrl = _cursor.getString(_cursorIndexOfImageUrl);
            _item.attachmentKey = _cursor.getLong(_cursorIndexOfAttachmentKey);
            _item.pdfEntityKey = _cursor.getLong(_cursorIndexOfPdfEntityKey);
            _item.position = _cursor.getInt(_cursorIndexOfPosition);
            _item.timeStamp = _cursor.getLong(_cursorIndexOfTimeStamp);
            _result.add(_item);
          }
          return _result;
        } finally {
          _cursor.close();
        }
      }

      // The query object cannot be released after one run because the LiveData may call the
      // Callable again. It goes back to the pool only when this Callable is garbage collected.
      @Override
      protected void finalize() {
        _statement.release();
      }
    });
  }

  @Override
  public LiveData<List<PdfImage>> loadImagesByPdfEntityKey(long pdfEntityKey) {
    final String _sql = "SELECT * FROM PdfImage WHERE pdfEntityKey = ? ORDER BY timeStamp ASC";
    final RoomSQLiteQuery _statement = RoomSQLiteQuery.acquire(_sql, 1);
    int _argIndex = 1;
    _statement.bindLong(_argIndex, pdfEntityKey);
    // Same watched table and row mapping as the attachment query, filtered by pdfEntityKey
    // instead.
    return __db.getInvalidationTracker().createLiveData(new String[]{"PdfImage"}, false, new Callable<List<PdfImage>>() {
      @Override
      public List<PdfImage> call() throws Exception {
        final Cursor _cursor = DBUtil.query(__db, _statement, false, null);
        try {
          final int _cursorIndexOfUid = CursorUtil.getColumnIndexOrThrow(_cursor, "_id");
          final int _cursorIndexOfImageUrl = CursorUtil.getColumnIndexOrThrow(_cursor, "url");
          final int _cursorIndexOfAttachmentKey = CursorUtil.getColumnIndexOrThrow(_cursor, "attachmentKey");
          final int _cursorIndexOfPdfEntityKey = CursorUtil.getColumnIndexOrThrow(_cursor, "pdfEntityKey");
          final int _cursorIndexOfPosition = CursorUtil.getColumnIndexOrThrow(_cursor, "position");
          final int _cursorIndexOfTimeStamp = CursorUtil.getColumnIndexOrThrow(_cursor, "timeStamp");
          final List<PdfImage> _result = new ArrayList<PdfImage>(_cursor.getCount());
          while (_cursor.moveToNext()) {
            final PdfImage _item;
            _item = new PdfImage();
            _item.uid = _cursor.getLong(_cursorIndexOfUid);
            _item.imageUrl = _cursor.getString(_cursorIndexOfImageUrl);
            _item.attachmentKey = _cursor.getLong(_cursorIndexOfAttachmentKey);
            _item.pdfEntityKey = _cursor.getLong(_cursorIndexOfPdfEntityKey);
            _item.position = _cursor.getInt(_cursorIndexOfPosition);
            _item.timeStamp = _cursor.getLong(_cursorIndexOfTimeStamp);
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
  public LiveData<List<String>> loadImageUrlsByAttachmentKey(long attachmentKey) {
    // Selects only url, so each row has a single column and it is read at index 0.
    final String _sql = "SELECT url FROM PdfImage WHERE attachmentKey = ? ORDER BY timeStamp ASC";
    final RoomSQLiteQuery _statement = RoomSQLiteQuery.acquire(_sql, 1);
    int _argIndex = 1;
    _statement.bindLong(_argIndex, attachmentKey);
    // Re-emits the url list in timeStamp order whenever the PdfImage table changes.
    return __db.getInvalidationTracker().createLiveData(new String[]{"PdfImage"}, false, new Callable<List<String>>() {
      @Override
      public List<String> call() throws Exception {
        final Cursor _cursor = DBUtil.query(__db, _statement, false, null);
        try {
          final List<String> _result = new ArrayList<String>(_cursor.getCount());
          while (_cursor.moveToNext()) {
            final String _item;
            // Rows with a NULL url add a null entry to the list rather than being skipped.
            _item = _cursor.getString(0);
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
  public LiveData<List<String>> loadImageUrlsByPdfEntityKey(long pdfEntityKey) {
    final String _sql = "SELECT url FROM PdfImage WHERE pdfEntityKey = ? ORDER BY timeStamp ASC";
    final RoomSQLiteQuery _statement = RoomSQLiteQuery.acquire(_sql, 1);
    int _argIndex = 1;
    _statement.bindLong(_argIndex, pdfEntityKey);
    // Same as the attachment url query, but filtered by pdfEntityKey.
    return __db.getInvalidationTracker().createLiveData(new String[]{"PdfImage"}, false, new Callable<List<String>>() {
      @Override
      public List<String> call() throws Exception {
        final Cursor _cursor = DBUtil.query(__db, _statement, false, null);
        try {
          final List<String> _result = new ArrayList<String>(_cursor.getCount());
          while (_cursor.moveToNext()) {
            final String _item;
            _item = _cursor.getString(0);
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
  public List<String> loadImageUrlListByAttachmentKey(long attachmentKey) {
    // Blocking variant of the url query that runs on the caller's thread and returns one snapshot.
    final String _sql = "SELECT url FROM PdfImage WHERE attachmentKey = ? ORDER BY timeStamp ASC";
    final RoomSQLiteQuery _statement = RoomSQLiteQuery.acquire(_sql, 1);
    int _argIndex = 1;
    _statement.bindLong(_argIndex, attachmentKey);
    __db.assertNotSuspendingTransaction();
    final Cursor _cursor = DBUtil.query(__db, _statement, false, null);
    try {
      final List<String> _result = new ArrayList<String>(_cursor.getCount());
      while (_cursor.moveToNext()) {
        final String _item;
        _item = _cursor.getString(0);
        _result.add(_item);
      }
      return _result;
    } finally {
      _cursor.close();
      // Closes the cursor first and then returns the query object to the pool. Both happen even if
      // mapping throws.
      _statement.release();
    }
  }

  @Override
  public List<String> loadImageUrlListByPdfEntityKey(long pdfEntityKey) {
    final String _sql = "SELECT url FROM PdfImage WHERE pdfEntityKey = ? ORDER BY timeStamp ASC";
    final RoomSQLiteQuery _statement = RoomSQLiteQuery.acquire(_sql, 1);
    int _argIndex = 1;
    _statement.bindLong(_argIndex, pdfEntityKey);
    __db.assertNotSuspendingTransaction();
    final Cursor _cursor = DBUtil.query(__db, _statement, false, null);
    try {
      final List<String> _result = new ArrayList<String>(_cursor.getCount());
      while (_cursor.moveToNext()) {
        final String _item;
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
  public PdfImage loadImageByPdfEntityKeyAndPosition(long pdfEntityKey, int position) {
    // There is no ORDER BY or LIMIT, so if several rows share the key and position, the query does
    // not fix which one comes first.
    final String _sql = "SELECT * FROM PdfImage WHERE pdfEntityKey = ? and position = ?";
    final RoomSQLiteQuery _statement = RoomSQLiteQuery.acquire(_sql, 2);
    int _argIndex = 1;
    _statement.bindLong(_argIndex, pdfEntityKey);
    _argIndex = 2;
    _statement.bindLong(_argIndex, position);
    __db.assertNotSuspendingTransaction();
    final Cursor _cursor = DBUtil.query(__db, _statement, false, null);
    try {
      final int _cursorIndexOfUid = CursorUtil.getColumnIndexOrThrow(_cursor, "_id");
      final int _cursorIndexOfImageUrl = CursorUtil.getColumnIndexOrThrow(_cursor, "url");
      final int _cursorIndexOfAttachmentKey = CursorUtil.getColumnIndexOrThrow(_cursor, "attachmentKey");
      final int _cursorIndexOfPdfEntityKey = CursorUtil.getColumnIndexOrThrow(_cursor, "pdfEntityKey");
      final int _cursorIndexOfPosition = CursorUtil.getColumnIndexOrThrow(_cursor, "position");
      final int _cursorIndexOfTimeStamp = CursorUtil.getColumnIndexOrThrow(_cursor, "timeStamp");
      final PdfImage _result;
      // Only the first row is mapped and any further matches are ignored.
      if (_cursor.moveToFirst()) {
        _result = new PdfImage();
        _result.uid = _cursor.getLong(_cursorIndexOfUid);
        _result.imageUrl = _cursor.getString(_cursorIndexOfImageUrl);
        _result.attachmentKey = _cursor.getLong(_cursorIndexOfAttachmentKey);
        _result.pdfEntityKey = _cursor.getLong(_cursorIndexOfPdfEntityKey);
        _result.position = _cursor.getInt(_cursorIndexOfPosition);
        _result.timeStamp = _cursor.getLong(_cursorIndexOfTimeStamp);
      } else {
        // No match returns null, so callers must check for it.
        _result = null;
      }
      return _result;
    } finally {
      _cursor.close();
      _statement.release();
    }
  }
}
