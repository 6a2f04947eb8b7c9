/*
 * Stores CollectionData rows through Room. It offers batch inserts, a cutoff delete by time, and a
 * query by type and time window that maps cursor rows back to objects. The constructor builds the
 * insert, delete-by-id and cutoff-delete statements once against the shared RoomDatabase. Each
 * write runs in its own transaction, which commits only if the work finishes without throwing.
 */
package com.android.email.collection;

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
import java.util.Collections;
import java.util.List;

public final class CollectionDataDao_Impl implements CollectionDataDao {
    private final RoomDatabase __db;

    /**
     * Shared by insertList and insertArray, so both write the same four columns in the same order.
     */
    private final EntityInsertionAdapter<CollectionData> __insertionAdapterOfCollectionData_1;

    private final EntityDeletionOrUpdateAdapter<CollectionData> __deletionAdapterOfCollectionData;

    private final SharedSQLiteStatement __preparedStmtOfDeleteOlderThan;

    public CollectionDataDao_Impl(RoomDatabase __db) {
        super();
        this.__db = __db;
        this.__insertionAdapterOfCollectionData_1 = new EntityInsertionAdapter<CollectionData>(__db) {
            @Override
            public String createQuery() {
                // nullif sends an id of 0 as NULL rather than 0. OR ABORT makes a conflicting row
                // throw, which leaves the surrounding transaction unmarked and rolls back the
                // whole batch.
                return "INSERT OR ABORT INTO `CollectionData` (`_id`,`collection_type`,`collection_time`,`collection_content`) VALUES (nullif(?, 0),?,?,?)";
            }

            @Override
            public void bind(SupportSQLiteStatement stmt, CollectionData value) {
                stmt.bindLong(1, value.getId());
                // The boxed type, time and content may be null and are then bound as SQL NULL.
                // Unboxing them directly would throw instead.
                if (value.getCollectionType() == null) {
                    stmt.bindNull(2);
                } else {
                    stmt.bindLong(2, value.getCollectionType());
                }
                if (value.getCollectionTime() == null) {
                    stmt.bindNull(3);
                } else {
                    stmt.bindLong(3, value.getCollectionTime());
                }
                if (value.getCollectionContent() == null) {
                    stmt.bindNull(4);
                } else {
                    stmt.bindString(4, value.getCollectionContent());
                }
            }
        };
        // Matches rows on _id alone, so the other fields of the passed object play no part in
        // which row is removed.
        this.__deletionAdapterOfCollectionData = new EntityDeletionOrUpdateAdapter<CollectionData>(__db) {
            @Override
            public String createQuery() {
                return "DELETE FROM `CollectionData` WHERE `_id` = ?";
            }

            @Override
            public void bind(SupportSQLiteStatement stmt, CollectionData value) {
                stmt.bindLong(1, value.getId());
            }
        };
        // Prepared once and reused. Each caller must acquire it, bind its argument and release it
        // when done.
        this.__preparedStmtOfDeleteOlderThan = new SharedSQLiteStatement(__db) {
            @Override
            public String createQuery() {
                final String _query = "DELETE FROM CollectionData WHERE collection_time < ?";
                return _query;
            }
        };
    }

    /**
     * Returns an empty list, so no Room type converters are needed for this DAO.
     */
    public static List<Class<?>> getRequiredConverters() {
        return Collections.emptyList();
    }

    @Override
    public void insertList(List<CollectionData> datas) {
        this.__db.assertNotSuspendingTransaction();
        // If insert throws, setTransactionSuccessful is skipped and endTransaction rolls back
        // every row of the list. None of them are stored.
        this.__db.beginTransaction();
        try {
            this.__insertionAdapterOfCollectionData_1.insert(datas);
            this.__db.setTransactionSuccessful();
        } finally {
            this.__db.endTransaction();
        }
    }

    @Override
    public void insertArray(CollectionData... datas) {
        this.__db.assertNotSuspendingTransaction();
        this.__db.beginTransaction();
        try {
            // Same all-or-nothing rule as insertList, applied to the varargs array.
            this.__insertionAdapterOfCollectionData_1.insert(datas);
            this.__db.setTransactionSuccessful();
        } finally {
            this.__db.endTransaction();
        }
    }

    @Override
    public void deleteBefore(long time) {
        this.__db.assertNotSuspendingTransaction();
        // The cutoff is the only placeholder, bound at index 1. The comparison is strict, so a row
        // whose time equals the cutoff is kept.
        final SupportSQLiteStatement _stmt = this.__preparedStmtOfDeleteOlderThan.acquire();
        int _argIndex = 1;
        _stmt.bindLong(_argIndex, time);
        this.__db.beginTransaction();
        try {
            _stmt.B();
            this.__db.setTransactionSuccessful();
        } finally {
            this.__db.endTransaction();
            // Released only after the transaction has ended, so the statement is free for the next
            // deleteBefore call.
            this.__preparedStmtOfDeleteOlderThan.release(_stmt);
        }
    }

    @Override
    public List<CollectionData> queryByTypeAndTimeRange(final int type, final long timeMin, final long timeMax) {
        // The window is half-open, including timeMin and excluding timeMax. For example, timeMin
        // 100 and timeMax 200 return times 100 through 199. Rows with a NULL time never match.
        final String _sql = "SELECT * FROM CollectionData WHERE collection_type = ? AND collection_time < ? AND collection_time >= ?";
        final RoomSQLiteQuery _statement = RoomSQLiteQuery.acquire(_sql, 3);
        int _argIndex = 1;
        _statement.bindLong(_argIndex, type);
        _argIndex = 2;
        // Binding follows placeholder order in the SQL, not parameter order: timeMax fills the
        // second slot and timeMin the third.
        _statement.bindLong(_argIndex, timeMax);
        _argIndex = 3;
        _statement.bindLong(_argIndex, timeMin);
        this.__db.assertNotSuspendingTransaction();
        final Cursor _cursor = DBUtil.query(this.__db, _statement, false, null);
        try {
            final int _cursorIndexOfId = CursorUtil.d(_cursor, "_id");
            final int _cursorIndexOfCollectionType = CursorUtil.d(_cursor, "collection_type");
            final int _cursorIndexOfCollectionTime = CursorUtil.d(_cursor, "collection_time");
            final int _cursorIndexOfCollectionContent = CursorUtil.d(_cursor, "collection_content");
            // Sized to the cursor's row count, so the list never grows while it is filled.
            final List<CollectionData> _result = new ArrayList<CollectionData>(_cursor.getCount());
            while (_cursor.moveToNext()) {
                final CollectionData _item;
                _item = new CollectionData();
                final int _tmpId;
                // The id is read as an int, so the stored value must fit in an int.
                _tmpId = _cursor.getInt(_cursorIndexOfId);
                _item.setId(_tmpId);
                final Integer _tmpCollectionType;
                // Each nullable column is checked with isNull first, so a NULL comes back as a
                // null field rather than 0.
                if (_cursor.isNull(_cursorIndexOfCollectionType)) {
                    _tmpCollectionType = null;
                } else {
                    _tmpCollectionType = _cursor.getInt(_cursorIndexOfCollectionType);
                }
                _item.setCollectionType(_tmpCollectionType);
                final Long _tmpCollectionTime;
                if (_cursor.isNull(_cursorIndexOfCollectionTime)) {
                    _tmpCollectionTime = null;
                } else {
                    _tmpCollectionTime = _cursor.getLong(_cursorIndexOfCollectionTime);
                }
                _item.setCollectionTime(_tmpCollectionTime);
                final String _tmpCollectionContent;
                if (_cursor.isNull(_cursorIndexOfCollectionContent)) {
                    _tmpCollectionContent = null;
                } else {
                    _tmpCollectionContent = _cursor.getString(_cursorIndexOfCollectionContent);
                }
                _item.setCollectionContent(_tmpCollectionContent);
                _result.add(_item);
            }
            return _result;
        } finally {
            // Closing the cursor and releasing the query run even if mapping a row throws.
            _cursor.close();
            _statement.release();
        }
    }
}
