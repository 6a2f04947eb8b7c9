/*
 * Exposes the certificate database through a content provider. findMatch maps a URI to a code: the
 * bits above BASE_SHIFT pick a table from TABLE_NAMES, and the low bits tell a whole-table URI (0)
 * from a single-row URI (1). Single-row operations add an _id clause to the caller's selection
 * through whereWithId. Message and contact queries read the joined views instead of the raw
 * tables. The conversationCert URI reads the message view and registers a UI notification URI,
 * which update fires when trust changes. Every operation goes through one lazily opened static
 * database.
 */
package com.velberia.smime.db;

import android.content.ContentProvider;
import android.content.ContentUris;
import android.content.ContentValues;
import android.content.Context;
import android.content.UriMatcher;
import android.database.Cursor;
import android.database.sqlite.SQLiteCantOpenDatabaseException;
import android.database.sqlite.SQLiteDatabase;
import android.net.Uri;
import android.text.TextUtils;
import android.util.SparseArray;

import com.velberia.log.utils.LogUtils;

import java.io.File;

public class CertificateProvider extends ContentProvider {

    /**
     * Separates the table index from the row flag. For example CONTACT_CERT_ID = (1 << 12) + 1 =
     * 4097, and 4097 >> 12 = 1 selects contactCert.
     */
    private static final int BASE_SHIFT = 12;
    private static final String TAG = "CertificateProvider";
    private static String DATABASE_NAME = "Certificate.db";
    private static UriMatcher mURIMatcher;
    private static SQLiteDatabase mDatabase;
    private static final Object sDatabaseLock = new Object();
    private static Uri UI_MESSAGE_CERT_NOTIFIER;

    private static final int MESSAGE_CERT_BASE = 0 << BASE_SHIFT;

    private static final int MESSAGE_CERT_ID = MESSAGE_CERT_BASE + 1;

    private static final int CONTACT_CERT_BASE = 1 << BASE_SHIFT;

    private static final int CONTACT_CERT_ID = CONTACT_CERT_BASE + 1;

    private static final int CERT_BASE = 2 << BASE_SHIFT;

    private static final int CERT_BASE_ID = CERT_BASE + 1;

    private static final int EAS_CERT_BASE = 3 << BASE_SHIFT;

    private static final int EAS_CERT_BASE_ID = EAS_CERT_BASE + 1;

    private static final int UI_BASE = 4 << BASE_SHIFT;

    private static final int UI_MESSAGE_CERT = UI_BASE + 1;

    // Table names indexed by (match >> BASE_SHIFT)
    private static final SparseArray<String> TABLE_NAMES = new SparseArray<String>(1);

    static {
        TABLE_NAMES.put(0, "messageCert");
        TABLE_NAMES.put(1, "contactCert");
        // Entries are added in key order 0 to 3, so each position equals its key. insert relies on
        // this because it looks names up by position with valueAt.
        TABLE_NAMES.put(2, CertificateInfo.TABLE_NAME);
        TABLE_NAMES.put(3, "easCertificates");
    }

    private static SQLiteDatabase getDatabase(Context context) {
        synchronized (sDatabaseLock) {
            // One database handle is opened once and shared by every provider call. The lock stops
            // two threads from opening it at the same time.
            if (mDatabase != null) return mDatabase;
            CertificateDBHelper helper = new CertificateDBHelper(context, DATABASE_NAME);
            try {
                mDatabase = helper.getWritableDatabase();
            } catch (SQLiteCantOpenDatabaseException e) {
                LogUtils.e(TAG, "get getDatabase e : " + e.getMessage());
                String path = context.getDatabasePath(DATABASE_NAME).getAbsolutePath();
                File databaseFile = new File(path);
                if (mDatabase == null && databaseFile.exists()) {
                    mDatabase = SQLiteDatabase.openDatabase(path, null, SQLiteDatabase.OPEN_READWRITE);
                    mDatabase.disableWriteAheadLogging();
                }

            }
            return mDatabase;
        }


    }

    @Override
    public boolean onCreate() {
        // Only URI matching is set up here; the database opens on the first operation that needs
        // it.
        init();
        return false;
    }

    public void init() {
        initUri();
    }

    private void initUri() {
        mURIMatcher = new UriMatcher(UriMatcher.NO_MATCH);
        mURIMatcher.addURI(CertificateContent.AUTHORITY, "messageCert"
                , MESSAGE_CERT_BASE);
        mURIMatcher.addURI(CertificateContent.AUTHORITY, "messageCert/#"
                , MESSAGE_CERT_ID);
        mURIMatcher.addURI(CertificateContent.AUTHORITY, "contactCert"
                , CONTACT_CERT_BASE);
        mURIMatcher.addURI(CertificateContent.AUTHORITY, "contactCert/#"
                , CONTACT_CERT_ID);
        mURIMatcher.addURI(CertificateContent.AUTHORITY, "certificate"
                , CERT_BASE);
        mURIMatcher.addURI(CertificateContent.AUTHORITY, "certificate/#"
                , CERT_BASE_ID);
        mURIMatcher.addURI(CertificateContent.AUTHORITY, "easCertificate"
                , EAS_CERT_BASE);
        mURIMatcher.addURI(CertificateContent.AUTHORITY, "easCertificate/#"
                , EAS_CERT_BASE_ID);
        mURIMatcher.addURI(CertificateContent.AUTHORITY, "conversationCert"
                , UI_MESSAGE_CERT);
        // Cursors from conversationCert queries watch this URI, and update notifies it.
        UI_MESSAGE_CERT_NOTIFIER = Uri.parse("content://com.android.email.uinotifications/uimessageCert");
    }

    private int findMatch(Uri uri, String methodName) {
        int match = mURIMatcher.match(uri);
        // UriMatcher returns NO_MATCH (-1) for URIs that were not registered, and that case
        // becomes an IllegalArgumentException.
        if (match < 0) {
            throw new IllegalArgumentException("Unknown uri: " + uri);
        } else {
            LogUtils.v(TAG, methodName + ": uri=" + uri + ", match is " + match);
        }
        return match;
    }

    @Override
    public Cursor query(Uri uri, String[] projection, String selection, String[] selectionArgs, String sortOrder) {
        int match = findMatch(uri, "query");
        SQLiteDatabase db = getDatabase(getContext());
        // For conversationCert the shift gives 4, which has no table entry; that case names its
        // view directly and does not use table.
        String table = TABLE_NAMES.get(match >> BASE_SHIFT);
        Cursor ret = null;
        switch (match) {
            // Reads the message view like MESSAGE_CERT_BASE, but also registers the notifier URI
            // so the cursor is told to reload when update changes trust.
            case UI_MESSAGE_CERT:
                ret = db.query("messageCertView", projection, selection, selectionArgs, null, null, sortOrder, null);
                ret.setNotificationUri(getContext().getContentResolver(), UI_MESSAGE_CERT_NOTIFIER);
                break;
            // Message and contact reads go through the views, so their rows carry the linked
            // certificate's signingTime, trust and cert columns.
            case MESSAGE_CERT_BASE:
                ret = db.query("messageCertView", projection, selection, selectionArgs, null, null, sortOrder, null);
                break;
            case EAS_CERT_BASE:
            case CERT_BASE:
                ret = db.query(table, projection, selection,
                        selectionArgs, null, null, sortOrder, null);
                break;
            case MESSAGE_CERT_ID:
                // The "#" pattern in the matcher accepts only digits, so the last segment is a
                // number. For messageCert/12 with selection "mUid = ?" the result is "_id = 12 AND
                // (mUid = ?)".
                selection = whereWithId(String.valueOf(uri.getLastPathSegment()), selection);
                ret = db.query("messageCertView", projection, selection, selectionArgs, null, null, sortOrder, null);
                break;
            case EAS_CERT_BASE_ID:
            case CERT_BASE_ID:
                selection = whereWithId(String.valueOf(uri.getLastPathSegment()), selection);
                ret = db.query(table, projection, selection,
                        selectionArgs, null, null, sortOrder, null);
                break;
            case CONTACT_CERT_BASE:
                ret = db.query("contactCertView", projection, selection, selectionArgs,
                        null, null, sortOrder, null);
                break;
            case CONTACT_CERT_ID:
                selection = whereWithId(String.valueOf(uri.getLastPathSegment()), selection);
                ret = db.query("contactCertView", projection, selection, selectionArgs,
                        null, null, sortOrder, null);
                break;
        }
        return ret;
    }

    @Override
    public String getType(Uri uri) {
        int match = findMatch(uri, "getType");
        // The single and whole-table certificate URIs and conversationCert fall to the default
        // case and get null.
        switch (match) {
            case MESSAGE_CERT_BASE:
                return "vnd.android.cursor.dir/email-message-cert";
            case MESSAGE_CERT_ID:
                return "vnd.android.cursor.item/email-message-cert";
            case CONTACT_CERT_BASE:
                return "vnd.android.cursor.dir/email-contact-cert";
            case CONTACT_CERT_ID:
                return "vnd.android.cursor.item/email-contact-cert";
            case EAS_CERT_BASE:
                return "vnd.android.cursor.dir/email-eas-cert";
            case EAS_CERT_BASE_ID:
                return "vnd.android.cursor.item/email-eas-cert";
            default:
                return null;
        }
    }

    @Override
    public Uri insert(Uri uri, ContentValues cv) {
        int match = findMatch(uri, "insert");
        Uri baseUri = null;
        SQLiteDatabase db = getDatabase(getContext());
        // valueAt looks up by position; with keys 0 to 3 stored in order, it returns the same
        // table name that get would.
        String table = TABLE_NAMES.valueAt(match >> BASE_SHIFT);
        switch (match) {
            case MESSAGE_CERT_BASE:
            case MESSAGE_CERT_ID:
                baseUri = MessageCertificate.CONTENT_URI;
                break;
            case CONTACT_CERT_BASE:
            case CONTACT_CERT_ID:
                baseUri = ContactCertificate.CONTENT_URI;
                break;
            case CERT_BASE:
            case CERT_BASE_ID:
                baseUri = CertificateInfo.CONTENT_URI;
                break;
            case EAS_CERT_BASE:
            case EAS_CERT_BASE_ID:
                baseUri = EasCertificate.CONTENT_URI;
                break;
        }
        // db.insert returns the new row id, or -1 on failure, and that id is appended to the
        // record type's base URI. CertificateContent.save parses it back from the second path
        // segment.
        long rowId = db.insert(table, null, cv);
        return ContentUris.withAppendedId(baseUri, rowId);
    }

    @Override
    public int delete(Uri uri, String selection, String[] selectionArgs) {
        int match = findMatch(uri, "delete");
        SQLiteDatabase db = getDatabase(getContext());
        String table = TABLE_NAMES.get(match >> BASE_SHIFT);
        int count = 0;
        // Whole-table deletes apply the caller's selection as given, so a null selection removes
        // every row. Deleting from certificates also fires the trigger that clears matching link
        // rows.
        switch (match) {
            case MESSAGE_CERT_BASE:
            case EAS_CERT_BASE:
            case CERT_BASE:
            case CONTACT_CERT_BASE:
                count = db.delete(table, selection, selectionArgs);
                break;
            case MESSAGE_CERT_ID:
                // The id is parsed with Long.parseLong before it goes into the clause. Codes
                // without a case, such as conversationCert, fall to default and delete nothing.
                selection = whereWithId(String.valueOf(Long.parseLong(uri.getLastPathSegment())), selection);
                count = db.delete(table, selection, selectionArgs);
                break;
            case EAS_CERT_BASE_ID:
            case CERT_BASE_ID:
                selection = whereWithId(String.valueOf(Long.parseLong(uri.getLastPathSegment())), selection);
                count = db.delete(table, selection, selectionArgs);
                break;
            case CONTACT_CERT_ID:
                selection = whereWithId(String.valueOf(Long.parseLong(uri.getLastPathSegment())), selection);
                count = db.delete(table, selection, selectionArgs);
                break;
            default:
                break;
        }
        return count;
    }

    @Override
    public int update(Uri uri, ContentValues values, String selection, String[] selectionArgs) {
        int match = findMatch(uri, "update");
        SQLiteDatabase db = getDatabase(getContext());
        String table = TABLE_NAMES.get(match >> BASE_SHIFT);
        int count = 0;
        switch (match) {
            case MESSAGE_CERT_BASE:
            case CERT_BASE:
            case CONTACT_CERT_BASE:
            case EAS_CERT_BASE:
                count = db.update(table, values, selection, selectionArgs);
                break;
            case MESSAGE_CERT_ID:
            case EAS_CERT_BASE_ID:
            case CERT_BASE_ID:
            case CONTACT_CERT_ID:
                selection = whereWithId(String.valueOf(uri.getLastPathSegment()), selection);
                count = db.update(table, values, selection, selectionArgs);
                break;
            default:
                return 0;
        }
        // Any update that carries the trust column notifies the conversationCert observers,
        // whatever table or row was changed. Codes without a case have already returned 0 and
        // notify nothing.
        if (values.containsKey(CertificateContent.CertificateColumns.TRUST)) {
            notifyUI(UI_MESSAGE_CERT_NOTIFIER, null);
        }
        return count;
    }

    private void notifyUI(Uri notifier, String id) {
        Uri uiUri = notifier;
        // With an id, the notification goes to the notifier URI with that id appended as the last
        // segment.
        if (id != null) {
            uiUri = uiUri.buildUpon().appendPath(id).build();
        }
        getContext().getContentResolver().notifyChange(uiUri, null);
    }

    /**
     * Builds "_id = <id>" and wraps a non-empty caller selection in parentheses after AND, so an
     * OR inside the caller's selection cannot widen the match beyond that row. The id is written
     * inline, so selectionArgs bind only the caller's own placeholders.
     */
    private static String whereWithId(String id, String selection) {
        StringBuilder sb = new StringBuilder(256);
        sb.append(CertificateContent.ID).append(" = ").append(id);
        if (!TextUtils.isEmpty(selection)) {
            sb.append(" AND (");
            sb.append(selection);
            sb.append(')');
        }
        return sb.toString();
    }

}
