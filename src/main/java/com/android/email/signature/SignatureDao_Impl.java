/*
 * Stores signature rows in a Room database and reads them back, in two forms. The row types are
 * Signature, whose fields are LiveData holders, and SimpleSignature, which holds plain values. The
 * shared Converters instance turns each holder into a raw column value when a row is bound for
 * insert, and wraps raw values back into holders when rows are read. insert runs as a coroutine
 * inside a transaction. getAllSignatures and findById return LiveData that the invalidation
 * tracker re-queries when the signature table changes. findSimpleById queries once, synchronously,
 * on the calling thread.
 */
package com.android.email.signature;

import android.database.Cursor;

import androidx.lifecycle.LiveData;
import androidx.lifecycle.MediatorLiveData;
import androidx.lifecycle.MutableLiveData;
import androidx.room.CoroutinesRoom;
import androidx.room.EntityInsertionAdapter;
import androidx.room.RoomDatabase;
import androidx.room.RoomSQLiteQuery;
import androidx.room.util.CursorUtil;
import androidx.room.util.DBUtil;
import androidx.sqlite.db.SupportSQLiteStatement;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.concurrent.Callable;

import kotlin.coroutines.Continuation;

@SuppressWarnings({"unchecked", "deprecation"})
public final class SignatureDao_Impl implements SignatureDao {
    // This database runs every query here, supplies the invalidation tracker behind the LiveData
    // results, and owns the transactions that insert opens.
    private final RoomDatabase database;

    // Holds the INSERT OR REPLACE statement and binds one Signature into its 13 placeholders.
    private final EntityInsertionAdapter<Signature> insertionAdapter;

    // Shared by the write path and both LiveData read paths to convert between holder fields and
    // column values.
    private final Converters converters = new Converters();

    public SignatureDao_Impl(RoomDatabase database) {
        this.database = database;
        // Each property is bound to the placeholder that matches its column position in
        // createQuery, from 1 to 13. Any reordering on one side must be mirrored on the other.
        this.insertionAdapter = new EntityInsertionAdapter<Signature>(database) {
            @Override
            public void bind(SupportSQLiteStatement statement, Signature value) {
                // A null id is bound as SQL NULL, which lets the database assign the _id.
                if (value.getSignatureId() == null) {
                    statement.bindNull(1);
                } else {
                    statement.bindLong(1, value.getSignatureId());
                }

                if (value.getAccountIdAlt() == null) {
                    statement.bindNull(2);
                } else {
                    statement.bindLong(2, value.getAccountIdAlt());
                }

                // Each text field goes through the converter, and a null result is bound as SQL
                // NULL rather than an empty string.
                final String _tmp = converters.toStringValue(value.getName());
                if (_tmp == null) {
                    statement.bindNull(3);
                } else {
                    statement.bindString(3, _tmp);
                }

                final String _tmp_1 = converters.toStringValue(value.getAvatar());
                if (_tmp_1 == null) {
                    statement.bindNull(4);
                } else {
                    statement.bindString(4, _tmp_1);
                }

                final String _tmp_2 = converters.toStringValue(value.getEmail());
                if (_tmp_2 == null) {
                    statement.bindNull(5);
                } else {
                    statement.bindString(5, _tmp_2);
                }

                final String _tmp_3 = converters.toStringValue(value.getPhone());
                if (_tmp_3 == null) {
                    statement.bindNull(6);
                } else {
                    statement.bindString(6, _tmp_3);
                }

                final String _tmp_4 = converters.toStringValue(value.getCompany());
                if (_tmp_4 == null) {
                    statement.bindNull(7);
                } else {
                    statement.bindString(7, _tmp_4);
                }

                final String _tmp_5 = converters.toStringValue(value.getOffice());
                if (_tmp_5 == null) {
                    statement.bindNull(8);
                } else {
                    statement.bindString(8, _tmp_5);
                }

                final String _tmp_6 = converters.toStringValue(value.getAddress());
                if (_tmp_6 == null) {
                    statement.bindNull(9);
                } else {
                    statement.bindString(9, _tmp_6);
                }

                // The style field uses its own converter pair, toIntegerFromMediator here and
                // fromIntegerToMediator on read, unlike background.
                final Integer _tmp_7 = converters.toIntegerFromMediator(value.getStyle());
                if (_tmp_7 == null) {
                    statement.bindNull(10);
                } else {
                    statement.bindLong(10, _tmp_7);
                }

                final Integer _tmp_8 = converters.toInteger(value.getBackground());
                if (_tmp_8 == null) {
                    statement.bindNull(11);
                } else {
                    statement.bindLong(11, _tmp_8);
                }

                final String _tmp_9 = converters.toStringValue(value.getSignature());
                if (_tmp_9 == null) {
                    statement.bindNull(12);
                } else {
                    statement.bindString(12, _tmp_9);
                }

                // The flag is stored as an integer: true becomes 1, false becomes 0, and null
                // stays NULL. The read paths treat any nonzero value as true.
                final Boolean _tmp_10 = converters.toBoolean(value.getInformationSecurity());
                final Integer _tmp_11 = _tmp_10 == null ? null : (_tmp_10 ? 1 : 0);
                if (_tmp_11 == null) {
                    statement.bindNull(13);
                } else {
                    statement.bindLong(13, _tmp_11);
                }
            }

            @Override
            public String createQuery() {
                // OR REPLACE means that a row which conflicts on a unique key, such as an existing
                // _id, is replaced instead of causing an error.
                return "INSERT OR REPLACE INTO `Signature` (`_id`,`account_id`,`name`,`avatar`,`email`,`phone`,`company`,`office`,`address`,`style`,`background`,`signature`,`information_security`) VALUES (?,?,?,?,?,?,?,?,?,?,?,?,?)";
            }
        };
    }

    @Override
    public Object insert(Signature signature, Continuation<? super Long> continuation) {
        // The true argument asks Room to run the block inside a transaction. The block also opens
        // its own transaction explicitly.
        return CoroutinesRoom.execute(database, true, new Callable<Long>() {
            @Override
            public Long call() {
                database.beginTransaction();
                try {
                    // Returns the row id that SQLite assigned to the inserted or replaced row.
                    final long _result = insertionAdapter.insertAndReturnId(signature);
                    // Marks the transaction successful, so that endTransaction commits it. If the
                    // insert throws, this line is skipped and the change is rolled back.
                    database.setTransactionSuccessful();
                    return _result;
                } finally {
                    database.endTransaction();
                }
            }
        }, continuation);
    }

    @Override
    public LiveData<List<Signature>> getAllSignatures() {
        // Columns are listed explicitly, so their positions are fixed. This is why the indexes
        // below can be constants from 0 to 12.
        final String _sql = "SELECT `signature`.`_id` AS `_id`, `signature`.`account_id` AS `account_id`, `signature`.`name` AS `name`, `signature`.`avatar` AS `avatar`, `signature`.`email` AS `email`, `signature`.`phone` AS `phone`, `signature`.`company` AS `company`, `signature`.`office` AS `office`, `signature`.`address` AS `address`, `signature`.`style` AS `style`, `signature`.`background` AS `background`, `signature`.`signature` AS `signature`, `signature`.`information_security` AS `information_security` FROM signature";
        final RoomSQLiteQuery _statement = RoomSQLiteQuery.acquire(_sql, 0);
        // The callable re-runs whenever the signature table is invalidated. The false argument
        // means the query does not run inside a transaction.
        return database.getInvalidationTracker().createLiveData(new String[]{"signature"}, false, new Callable<List<Signature>>() {
            @Override
            public List<Signature> call() {
                // The same statement is reused on every re-query, so it must not be released until
                // the LiveData is done with it.
                final Cursor _cursor = DBUtil.query(database, _statement, false, null);
                try {
                    // These indexes only hold while the SELECT lists the columns in this order.
                    final int _cursorIndexOfId = 0;
                    final int _cursorIndexOfAccountIdAlt = 1;
                    final int _cursorIndexOfName = 2;
                    final int _cursorIndexOfAvatar = 3;
                    final int _cursorIndexOfEmail = 4;
                    final int _cursorIndexOfPhone = 5;
                    final int _cursorIndexOfCompany = 6;
                    final int _cursorIndexOfOffice = 7;
                    final int _cursorIndexOfAddress = 8;
                    final int _cursorIndexOfStyle = 9;
                    final int _cursorIndexOfBackground = 10;
                    final int _cursorIndexOfSignature = 11;
                    final int _cursorIndexOfInformationSecurity = 12;
                    // The list is pre-sized to the row count. An empty table yields an empty list,
                    // never null.
                    final List<Signature> _result = new ArrayList<>(_cursor.getCount());
                    while (_cursor.moveToNext()) {
                        final Signature _item;
                        final Integer _tmpSignatureId;
                        if (_cursor.isNull(_cursorIndexOfId)) {
                            _tmpSignatureId = null;
                        } else {
                            // The id is read as an int, matching the Integer field, while
                            // account_id below is read as a long.
                            _tmpSignatureId = _cursor.getInt(_cursorIndexOfId);
                        }
                        final Long _tmpAccountIdAlt;
                        if (_cursor.isNull(_cursorIndexOfAccountIdAlt)) {
                            _tmpAccountIdAlt = null;
                        } else {
                            _tmpAccountIdAlt = _cursor.getLong(_cursorIndexOfAccountIdAlt);
                        }
                        final String _tmp;
                        if (_cursor.isNull(_cursorIndexOfName)) {
                            _tmp = null;
                        } else {
                            _tmp = _cursor.getString(_cursorIndexOfName);
                        }
                        // Each raw value, including null, is wrapped into a holder by the
                        // converter before the Signature is built.
                        final MutableLiveData<String> _tmpName = converters.fromString(_tmp);
                        final String _tmp_1;
                        if (_cursor.isNull(_cursorIndexOfAvatar)) {
                            _tmp_1 = null;
                        } else {
                            _tmp_1 = _cursor.getString(_cursorIndexOfAvatar);
                        }
                        final MutableLiveData<String> _tmpAvatar = converters.fromString(_tmp_1);
                        final String _tmp_2;
                        if (_cursor.isNull(_cursorIndexOfEmail)) {
                            _tmp_2 = null;
                        } else {
                            _tmp_2 = _cursor.getString(_cursorIndexOfEmail);
                        }
                        final MutableLiveData<String> _tmpEmail = converters.fromString(_tmp_2);
                        final String _tmp_3;
                        if (_cursor.isNull(_cursorIndexOfPhone)) {
                            _tmp_3 = null;
                        } else {
                            _tmp_3 = _cursor.getString(_cursorIndexOfPhone);
                        }
                        final MutableLiveData<String> _tmpPhone = converters.fromString(_tmp_3);
                        final String _tmp_4;
                        if (_cursor.isNull(_cursorIndexOfCompany)) {
                            _tmp_4 = null;
                        } else {
                            _tmp_4 = _cursor.getString(_cursorIndexOfCompany);
                        }
                        final MutableLiveData<String> _tmpCompany = converters.fromString(_tmp_4);
                        final String _tmp_5;
                        if (_cursor.isNull(_cursorIndexOfOffice)) {
                            _tmp_5 = null;
                        } else {
                            _tmp_5 = _cursor.getString(_cursorIndexOfOffice);
                        }
                        final MutableLiveData<String> _tmpOffice = converters.fromString(_tmp_5);
                        final String _tmp_6;
                        if (_cursor.isNull(_cursorIndexOfAddress)) {
                            _tmp_6 = null;
                        } else {
                            _tmp_6 = _cursor.getString(_cursorIndexOfAddress);
                        }
                        final MutableLiveData<String> _tmpAddress = converters.fromString(_tmp_6);
                        final Integer _tmp_7;
                        if (_cursor.isNull(_cursorIndexOfStyle)) {
                            _tmp_7 = null;
                        } else {
                            _tmp_7 = _cursor.getInt(_cursorIndexOfStyle);
                        }
                        final MediatorLiveData<Integer> _tmpStyle = converters.fromIntegerToMediator(_tmp_7);
                        final Integer _tmp_8;
                        if (_cursor.isNull(_cursorIndexOfBackground)) {
                            _tmp_8 = null;
                        } else {
                            _tmp_8 = _cursor.getInt(_cursorIndexOfBackground);
                        }
                        final MutableLiveData<Integer> _tmpBackground = converters.fromInteger(_tmp_8);
                        final String _tmp_9;
                        if (_cursor.isNull(_cursorIndexOfSignature)) {
                            _tmp_9 = null;
                        } else {
                            _tmp_9 = _cursor.getString(_cursorIndexOfSignature);
                        }
                        final MutableLiveData<String> _tmpSignature = converters.fromString(_tmp_9);
                        final Integer _tmp_10;
                        if (_cursor.isNull(_cursorIndexOfInformationSecurity)) {
                            _tmp_10 = null;
                        } else {
                            _tmp_10 = _cursor.getInt(_cursorIndexOfInformationSecurity);
                        }
                        // A NULL column stays null, and any nonzero integer maps to true. For
                        // example, 1 maps to true and 0 maps to false.
                        final Boolean _tmp_11 = _tmp_10 == null ? null : _tmp_10 != 0;
                        final MutableLiveData<Boolean> _tmpInformationSecurity = converters.fromBoolean(_tmp_11);
                        // The constructor arguments follow the column order: id, account id, then
                        // the holder fields.
                        _item = new Signature(_tmpSignatureId, _tmpAccountIdAlt, _tmpName, _tmpAvatar, _tmpEmail,
                                                _tmpPhone, _tmpCompany, _tmpOffice, _tmpAddress, _tmpStyle, _tmpBackground, _tmpSignature, _tmpInformationSecurity);
                        _result.add(_item);
                    }
                    return _result;
                } finally {
                    // The cursor is closed even if a conversion throws, so each re-query leaves no
                    // open cursor.
                    _cursor.close();
                }
            }

            @Override
            protected void finalize() {
                // The shared statement is released only when this callable is finalized, because
                // each re-query reuses it.
                _statement.release();
            }
        });
    }

    @Override
    public LiveData<Signature> findById(Long accountId) {
        // SELECT * gives no fixed column order, so the indexes below are looked up by name.
        final String _sql = "SELECT * FROM signature WHERE account_id = ?";
        final RoomSQLiteQuery _statement = RoomSQLiteQuery.acquire(_sql, 1);
        int _argIndex = 1;
        // A null accountId binds NULL, and "account_id = NULL" never matches in SQL, so the
        // LiveData then holds null.
        if (accountId == null) {
            _statement.bindNull(_argIndex);
        } else {
            _statement.bindLong(_argIndex, accountId);
        }
        // The value is recomputed on every change to the signature table.
        return database.getInvalidationTracker().createLiveData(new String[]{"signature"}, false, new Callable<Signature>() {
            @Override
            public Signature call() {
                final Cursor _cursor = DBUtil.query(database, _statement, false, null);
                try {
                    // Throws if a named column is missing from the result.
                    final int _cursorIndexOfId = CursorUtil.getColumnIndexOrThrow(_cursor, "_id");
                    final int _cursorIndexOfAccountIdAlt = CursorUtil.getColumnIndexOrThrow(_cursor, "account_id");
                    final int _cursorIndexOfName = CursorUtil.getColumnIndexOrThrow(_cursor, "name");
                    final int _cursorIndexOfAvatar = CursorUtil.getColumnIndexOrThrow(_cursor, "avatar");
                    final int _cursorIndexOfEmail = CursorUtil.getColumnIndexOrThrow(_cursor, "email");
                    final int _cursorIndexOfPhone = CursorUtil.getColumnIndexOrThrow(_cursor, "phone");
                    final int _cursorIndexOfCompany = CursorUtil.getColumnIndexOrThrow(_cursor, "company");
                    final int _cursorIndexOfOffice = CursorUtil.getColumnIndexOrThrow(_cursor, "office");
                    final int _cursorIndexOfAddress = CursorUtil.getColumnIndexOrThrow(_cursor, "address");
                    final int _cursorIndexOfStyle = CursorUtil.getColumnIndexOrThrow(_cursor, "style");
                    final int _cursorIndexOfBackground = CursorUtil.getColumnIndexOrThrow(_cursor, "background");
                    final int _cursorIndexOfSignature = CursorUtil.getColumnIndexOrThrow(_cursor, "signature");
                    final int _cursorIndexOfInformationSecurity = CursorUtil.getColumnIndexOrThrow(_cursor, "information_security");
                    final Signature _result;
                    // Only the first matching row is used. Further rows with the same account_id
                    // are ignored.
                    if (_cursor.moveToFirst()) {
                        final Integer _tmpSignatureId;
                        if (_cursor.isNull(_cursorIndexOfId)) {
                            _tmpSignatureId = null;
                        } else {
                            _tmpSignatureId = _cursor.getInt(_cursorIndexOfId);
                        }
                        final Long _tmpAccountIdAlt;
                        if (_cursor.isNull(_cursorIndexOfAccountIdAlt)) {
                            _tmpAccountIdAlt = null;
                        } else {
                            _tmpAccountIdAlt = _cursor.getLong(_cursorIndexOfAccountIdAlt);
                        }
                        final String _tmp;
                        if (_cursor.isNull(_cursorIndexOfName)) {
                            _tmp = null;
                        } else {
                            _tmp = _cursor.getString(_cursorIndexOfName);
                        }
                        final MutableLiveData<String> _tmpName = converters.fromString(_tmp);
                        final String _tmp_1;
                        if (_cursor.isNull(_cursorIndexOfAvatar)) {
                            _tmp_1 = null;
                        } else {
                            _tmp_1 = _cursor.getString(_cursorIndexOfAvatar);
                        }
                        final MutableLiveData<String> _tmpAvatar = converters.fromString(_tmp_1);
                        final String _tmp_2;
                        if (_cursor.isNull(_cursorIndexOfEmail)) {
                            _tmp_2 = null;
                        } else {
                            _tmp_2 = _cursor.getString(_cursorIndexOfEmail);
                        }
                        final MutableLiveData<String> _tmpEmail = converters.fromString(_tmp_2);
                        final String _tmp_3;
                        if (_cursor.isNull(_cursorIndexOfPhone)) {
                            _tmp_3 = null;
                        } else {
                            _tmp_3 = _cursor.getString(_cursorIndexOfPhone);
                        }
                        final MutableLiveData<String> _tmpPhone = converters.fromString(_tmp_3);
                        final String _tmp_4;
                        if (_cursor.isNull(_cursorIndexOfCompany)) {
                            _tmp_4 = null;
                        } else {
                            _tmp_4 = _cursor.getString(_cursorIndexOfCompany);
                        }
                        final MutableLiveData<String> _tmpCompany = converters.fromString(_tmp_4);
                        final String _tmp_5;
                        if (_cursor.isNull(_cursorIndexOfOffice)) {
                            _tmp_5 = null;
                        } else {
                            _tmp_5 = _cursor.getString(_cursorIndexOfOffice);
                        }
                        final MutableLiveData<String> _tmpOffice = converters.fromString(_tmp_5);
                        final String _tmp_6;
                        if (_cursor.isNull(_cursorIndexOfAddress)) {
                            _tmp_6 = null;
                        } else {
                            _tmp_6 = _cursor.getString(_cursorIndexOfAddress);
                        }
                        final MutableLiveData<String> _tmpAddress = converters.fromString(_tmp_6);
                        final Integer _tmp_7;
                        if (_cursor.isNull(_cursorIndexOfStyle)) {
                            _tmp_7 = null;
                        } else {
                            _tmp_7 = _cursor.getInt(_cursorIndexOfStyle);
                        }
                        final MediatorLiveData<Integer> _tmpStyle = converters.fromIntegerToMediator(_tmp_7);
                        final Integer _tmp_8;
                        if (_cursor.isNull(_cursorIndexOfBackground)) {
                            _tmp_8 = null;
                        } else {
                            _tmp_8 = _cursor.getInt(_cursorIndexOfBackground);
                        }
                        final MutableLiveData<Integer> _tmpBackground = converters.fromInteger(_tmp_8);
                        final String _tmp_9;
                        if (_cursor.isNull(_cursorIndexOfSignature)) {
                            _tmp_9 = null;
                        } else {
                            _tmp_9 = _cursor.getString(_cursorIndexOfSignature);
                        }
                        final MutableLiveData<String> _tmpSignature = converters.fromString(_tmp_9);
                        final Integer _tmp_10;
                        if (_cursor.isNull(_cursorIndexOfInformationSecurity)) {
                            _tmp_10 = null;
                        } else {
                            _tmp_10 = _cursor.getInt(_cursorIndexOfInformationSecurity);
                        }
                        final Boolean _tmp_11 = _tmp_10 == null ? null : _tmp_10 != 0;
                        final MutableLiveData<Boolean> _tmpInformationSecurity = converters.fromBoolean(_tmp_11);
                        _result = new Signature(_tmpSignatureId, _tmpAccountIdAlt, _tmpName, _tmpAvatar,
                                                    _tmpEmail, _tmpPhone, _tmpCompany, _tmpOffice, _tmpAddress, _tmpStyle, _tmpBackground,
                                                    _tmpSignature, _tmpInformationSecurity);
                    } else {
                        // With no matching row, the LiveData emits null.
                        _result = null;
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
    public SimpleSignature findSimpleById(Long accountId) {
        // Runs the same lookup as findById, but once and blocking, and returns plain values with
        // no LiveData.
        final String _sql = "SELECT * FROM signature WHERE account_id = ?";
        final RoomSQLiteQuery _statement = RoomSQLiteQuery.acquire(_sql, 1);
        int _argIndex = 1;
        if (accountId == null) {
            _statement.bindNull(_argIndex);
        } else {
            _statement.bindLong(_argIndex, accountId);
        }
        // Guards against a blocking query from inside a suspending transaction.
        database.assertNotSuspendingTransaction();
        final Cursor _cursor = DBUtil.query(database, _statement, false, null);
        try {
            final int _cursorIndexOfId = CursorUtil.getColumnIndexOrThrow(_cursor, "_id");
            final int _cursorIndexOfAccountIdAlt = CursorUtil.getColumnIndexOrThrow(_cursor, "account_id");
            final int _cursorIndexOfName = CursorUtil.getColumnIndexOrThrow(_cursor, "name");
            final int _cursorIndexOfAvatar = CursorUtil.getColumnIndexOrThrow(_cursor, "avatar");
            final int _cursorIndexOfEmail = CursorUtil.getColumnIndexOrThrow(_cursor, "email");
            final int _cursorIndexOfPhone = CursorUtil.getColumnIndexOrThrow(_cursor, "phone");
            final int _cursorIndexOfCompany = CursorUtil.getColumnIndexOrThrow(_cursor, "company");
            final int _cursorIndexOfOffice = CursorUtil.getColumnIndexOrThrow(_cursor, "office");
            final int _cursorIndexOfAddress = CursorUtil.getColumnIndexOrThrow(_cursor, "address");
            final int _cursorIndexOfStyle = CursorUtil.getColumnIndexOrThrow(_cursor, "style");
            final int _cursorIndexOfBackground = CursorUtil.getColumnIndexOrThrow(_cursor, "background");
            final int _cursorIndexOfSignature = CursorUtil.getColumnIndexOrThrow(_cursor, "signature");
            final int _cursorIndexOfInformationSecurity = CursorUtil.getColumnIndexOrThrow(_cursor, "information_security");
            final SimpleSignature _result;
            // As in findById, only the first row is used, and null is returned when nothing
            // matches.
            if (_cursor.moveToFirst()) {
                // Fields are copied raw without converters, because SimpleSignature holds plain
                // Strings and Integers.
                final Long _tmpAccountIdAlt;
                if (_cursor.isNull(_cursorIndexOfAccountIdAlt)) {
                    _tmpAccountIdAlt = null;
                } else {
                    _tmpAccountIdAlt = _cursor.getLong(_cursorIndexOfAccountIdAlt);
                }
                final Integer _tmpSignatureId;
                if (_cursor.isNull(_cursorIndexOfId)) {
                    _tmpSignatureId = null;
                } else {
                    _tmpSignatureId = _cursor.getInt(_cursorIndexOfId);
                }
                final String _tmpName;
                if (_cursor.isNull(_cursorIndexOfName)) {
                    _tmpName = null;
                } else {
                    _tmpName = _cursor.getString(_cursorIndexOfName);
                }
                final String _tmpAvatar;
                if (_cursor.isNull(_cursorIndexOfAvatar)) {
                    _tmpAvatar = null;
                } else {
                    _tmpAvatar = _cursor.getString(_cursorIndexOfAvatar);
                }
                final String _tmpEmail;
                if (_cursor.isNull(_cursorIndexOfEmail)) {
                    _tmpEmail = null;
                } else {
                    _tmpEmail = _cursor.getString(_cursorIndexOfEmail);
                }
                final String _tmpPhone;
                if (_cursor.isNull(_cursorIndexOfPhone)) {
                    _tmpPhone = null;
                } else {
                    _tmpPhone = _cursor.getString(_cursorIndexOfPhone);
                }
                final String _tmpCompany;
                if (_cursor.isNull(_cursorIndexOfCompany)) {
                    _tmpCompany = null;
                } else {
                    _tmpCompany = _cursor.getString(_cursorIndexOfCompany);
                }
                final String _tmpOffice;
                if (_cursor.isNull(_cursorIndexOfOffice)) {
                    _tmpOffice = null;
                } else {
                    _tmpOffice = _cursor.getString(_cursorIndexOfOffice);
                }
                final String _tmpAddress;
                if (_cursor.isNull(_cursorIndexOfAddress)) {
                    _tmpAddress = null;
                } else {
                    _tmpAddress = _cursor.getString(_cursorIndexOfAddress);
                }
                final Integer _tmpStyle;
                if (_cursor.isNull(_cursorIndexOfStyle)) {
                    _tmpStyle = null;
                } else {
                    _tmpStyle = _cursor.getInt(_cursorIndexOfStyle);
                }
                final Integer _tmpBackground;
                if (_cursor.isNull(_cursorIndexOfBackground)) {
                    _tmpBackground = null;
                } else {
                    _tmpBackground = _cursor.getInt(_cursorIndexOfBackground);
                }
                final String _tmpSignature;
                if (_cursor.isNull(_cursorIndexOfSignature)) {
                    _tmpSignature = null;
                } else {
                    _tmpSignature = _cursor.getString(_cursorIndexOfSignature);
                }
                final Integer _tmp;
                if (_cursor.isNull(_cursorIndexOfInformationSecurity)) {
                    _tmp = null;
                } else {
                    _tmp = _cursor.getInt(_cursorIndexOfInformationSecurity);
                }
                // A NULL flag stays null, and any nonzero value becomes true.
                final Boolean _tmpInformationSecurity = _tmp == null ? null : _tmp != 0;
                _result = new SimpleSignature(_tmpSignatureId, _tmpAccountIdAlt, _tmpName, _tmpAvatar,
                        _tmpEmail, _tmpPhone, _tmpCompany, _tmpOffice, _tmpAddress, _tmpStyle, _tmpBackground,
                        _tmpSignature, _tmpInformationSecurity);
            } else {
                // No matching row, including the case of a null accountId, gives a null result.
                _result = null;
            }
            return _result;
        } finally {
            _cursor.close();
            // The statement is used only once here, so it is released together with the cursor in
            // finally, unlike the LiveData queries.
            _statement.release();
        }
    }

    public static List<Class<?>> getRequiredConverters() {
        // Returns an empty list, so no converter class is reported as required.
        return Collections.emptyList();
    }
}
