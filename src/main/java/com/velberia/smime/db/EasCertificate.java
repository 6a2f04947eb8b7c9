/*
 * Holds an account's certificate as Base64 text in its own provider table and turns it into an
 * X.509 certificate on demand. Unlike the other certificate records, it does not extend
 * CertificateContent; it handles its own id, URI, content values and insert. An mId of -1 marks an
 * unsaved record: save inserts the row once and then stores the new id, and restore fills the
 * fields from a row.
 */
package com.velberia.smime.db;

import android.content.ContentUris;
import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.net.Uri;
import android.util.Base64;

import java.io.ByteArrayInputStream;
import java.security.cert.CertificateException;
import java.security.cert.CertificateFactory;
import java.security.cert.X509Certificate;

public class EasCertificate {
    static final String TABLE_NAME = "easCertificates";

    public static Uri CONTENT_URI = Uri.parse(CertificateContent.CONTENT_URI + "/easCertificate");

    public static final String[] CONTENT_PROJECTION = new String[] {
            "_id",
            CertificateColumns.ACCOUNT_KEY,
            CertificateColumns.CERTIFICATE,
            CertificateColumns.UID
    };

    public long mAccountKey;

    public String mCertificate;

    /**
     * -1 means the record has not been saved. Both isSaved and save rely on this value.
     */
    public long mId = -1;

    public String mUid;

    private Uri mUri;

    public Uri getUri() {
        // The first result is cached. Call this only after save or restore; otherwise the cached
        // URI ends in -1 and stays that way.
        if (mUri == null) {
            mUri = ContentUris.withAppendedId(CONTENT_URI, mId);
        }
        return mUri;
    }

    public void restore(android.database.Cursor cursor) {
        mId = cursor.getInt(cursor.getColumnIndex("_id"));
        mAccountKey = cursor.getLong(cursor.getColumnIndex(CertificateColumns.ACCOUNT_KEY));
        mCertificate = cursor.getString(cursor.getColumnIndex(CertificateColumns.CERTIFICATE));
        mUid = cursor.getString(cursor.getColumnIndex(CertificateColumns.UID));
    }

    public Uri save(Context context) {
        // A record can be inserted only once; a second save throws.
        if (isSaved()) {
            throw new UnsupportedOperationException();
        }
        Uri res = context.getContentResolver().insert(CONTENT_URI, toContentValues());
        // Reads the new row id from the second path segment of the returned URI; for a path of
        // easCertificate/42 this gives 42. If the insert returns null, this line throws.
        mId = Long.parseLong(res.getPathSegments().get(1));
        return res;
    }

    public boolean isSaved() {
        return mId != -1;
    }

    public ContentValues toContentValues() {
        ContentValues values = new ContentValues();
        values.put(CertificateColumns.ACCOUNT_KEY, mAccountKey);
        values.put(CertificateColumns.CERTIFICATE, mCertificate);
        values.put(CertificateColumns.UID, mUid);
        return values;
    }

    public X509Certificate crateCert() throws CertificateException {
        CertificateFactory cf = CertificateFactory.getInstance("X.509");
        // The stored text is Base64-decoded with DEFAULT flags before it is parsed as an X.509
        // certificate.
        return (X509Certificate) cf.generateCertificate(new ByteArrayInputStream(
                Base64.decode(mCertificate, Base64.DEFAULT)));
    }

    public static EasCertificate restore(Context context, String uid, long accountId) {
        Cursor cursor = null;
        try {
            cursor = context.getContentResolver().query(CONTENT_URI, CONTENT_PROJECTION,
                    CertificateColumns.UID + " =? and " + CertificateColumns.ACCOUNT_KEY
                            + " =? ", new String[] {
                            uid, String.valueOf(accountId)
                    }, null);
            if (cursor != null && cursor.moveToFirst()) {
                EasCertificate cert = new EasCertificate();
                cert.restore(cursor);
                return cert;
            }
            return null;
        } finally {
            if (cursor != null) {
                cursor.close();
            }
        }
    }

    public interface CertificateColumns {
        /**
         * These column names are also used by EasCertificateUtil.delete, which filters by account
         * key.
         */
        public static final String ACCOUNT_KEY = "accountKey";

        public static final String CERTIFICATE = "cert";

        public static final String UID = "uid";
    }
}
