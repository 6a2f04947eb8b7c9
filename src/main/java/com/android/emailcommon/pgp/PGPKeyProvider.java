package com.android.emailcommon.pgp;

import android.content.ContentProvider;
import android.content.ContentUris;
import android.content.ContentValues;
import android.content.Context;
import android.content.UriMatcher;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;
import android.database.sqlite.SQLiteQueryBuilder;
import android.net.Uri;

/**
 * The key tables that PGPDatabase reads and writes ({@link PrivateKey.PrivateKeys},
 * {@link PublicKey.PublicKeys}, {@link KeyRing.KeyRings}), in a database of their own. The inner
 * join uri gives the public keys whose secret key is there too.
 */
public class PGPKeyProvider extends ContentProvider {
    public static final String AUTHORITY = "com.android.email.pgpkeyprovider";
    private static final String DATABASE_NAME = "PGPKeys.db";
    private static final int DATABASE_VERSION = 1;

    private static final int PRIVATE_KEYS = 1;
    private static final int PUBLIC_KEYS = 2;
    private static final int KEY_RINGS = 3;
    private static final int PUBLIC_KEYS_INNER_JOIN = 4;
    private static final UriMatcher MATCHER = new UriMatcher(UriMatcher.NO_MATCH);

    static {
        MATCHER.addURI(AUTHORITY, PrivateKey.PrivateKeys.TABLE_NAME, PRIVATE_KEYS);
        MATCHER.addURI(AUTHORITY, PublicKey.PublicKeys.TABLE_NAME, PUBLIC_KEYS);
        MATCHER.addURI(AUTHORITY, KeyRing.KeyRings.TABLE_NAME, KEY_RINGS);
        MATCHER.addURI(AUTHORITY, PublicKey.PublicKeys.TABLE_NAME + "_innerjoin",
                PUBLIC_KEYS_INNER_JOIN);
    }

    private SQLiteOpenHelper mHelper;

    private static class KeyDatabaseHelper extends SQLiteOpenHelper {
        KeyDatabaseHelper(Context context) {
            super(context, DATABASE_NAME, null, DATABASE_VERSION);
        }

        @Override
        public void onCreate(SQLiteDatabase db) {
            String key = "_id INTEGER PRIMARY KEY AUTOINCREMENT, c_id INTEGER, c_key_id INTEGER, "
                    + "c_algorithm INTEGER, c_creation INTEGER, c_expiry INTEGER, "
                    + "c_key_ring BLOB, c_is_default INTEGER, c_email_id TEXT, c_user_name TEXT, ";
            db.execSQL("CREATE TABLE " + PrivateKey.PrivateKeys.TABLE_NAME + " (" + key
                    + "c_can_sign INTEGER, c_pass_phrase BLOB)");
            db.execSQL("CREATE TABLE " + PublicKey.PublicKeys.TABLE_NAME + " (" + key
                    + "c_can_encrypt INTEGER)");
            db.execSQL("CREATE TABLE " + KeyRing.KeyRings.TABLE_NAME + " (_id INTEGER PRIMARY KEY "
                    + "AUTOINCREMENT, c_id INTEGER, c_master_key_id INTEGER, c_type INTEGER, "
                    + "c_key_ring_data BLOB)");
        }

        @Override
        public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
        }
    }

    @Override
    public boolean onCreate() {
        mHelper = new KeyDatabaseHelper(getContext());
        return true;
    }

    private static String tableOf(Uri uri) {
        switch (MATCHER.match(uri)) {
            case PRIVATE_KEYS:
                return PrivateKey.PrivateKeys.TABLE_NAME;
            case PUBLIC_KEYS:
                return PublicKey.PublicKeys.TABLE_NAME;
            case KEY_RINGS:
                return KeyRing.KeyRings.TABLE_NAME;
            default:
                throw new IllegalArgumentException("Unknown uri " + uri);
        }
    }

    @Override
    public Cursor query(Uri uri, String[] projection, String selection, String[] selectionArgs,
            String sortOrder) {
        SQLiteQueryBuilder builder = new SQLiteQueryBuilder();
        if (MATCHER.match(uri) == PUBLIC_KEYS_INNER_JOIN) {
            builder.setTables(PublicKey.PublicKeys.TABLE_NAME + " INNER JOIN "
                    + PrivateKey.PrivateKeys.TABLE_NAME + " ON " + PublicKey.PublicKeys.TABLE_NAME
                    + ".c_key_id=" + PrivateKey.PrivateKeys.TABLE_NAME + ".c_key_id");
        } else {
            builder.setTables(tableOf(uri));
        }
        Cursor cursor = builder.query(mHelper.getReadableDatabase(), projection, selection,
                selectionArgs, null, null, sortOrder);
        cursor.setNotificationUri(getContext().getContentResolver(), uri);
        return cursor;
    }

    @Override
    public Uri insert(Uri uri, ContentValues values) {
        long id = mHelper.getWritableDatabase().insert(tableOf(uri), null, values);
        if (id == -1) {
            return null;
        }
        getContext().getContentResolver().notifyChange(uri, null);
        return ContentUris.withAppendedId(uri, id);
    }

    @Override
    public int update(Uri uri, ContentValues values, String selection, String[] selectionArgs) {
        int count = mHelper.getWritableDatabase().update(tableOf(uri), values, selection,
                selectionArgs);
        getContext().getContentResolver().notifyChange(uri, null);
        return count;
    }

    @Override
    public int delete(Uri uri, String selection, String[] selectionArgs) {
        int count = mHelper.getWritableDatabase().delete(tableOf(uri), selection, selectionArgs);
        getContext().getContentResolver().notifyChange(uri, null);
        return count;
    }

    @Override
    public String getType(Uri uri) {
        return "vnd.android.cursor.dir/vnd." + AUTHORITY + "." + tableOf(uri);
    }
}
