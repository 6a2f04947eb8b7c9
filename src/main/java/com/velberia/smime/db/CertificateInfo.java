/*
 * Holds one row of the certificates table in memory and moves it between Java fields,
 * ContentValues and cursors. Callers fill the fields and save the row through the base class, or
 * load one with the static restore methods. Those query the provider by uid and account or by id
 * and copy in the first row. crateCert then parses the stored bytes into an X509Certificate, and
 * delete removes every certificate of one account.
 */
package com.velberia.smime.db;

import android.content.ContentUris;
import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.net.Uri;

import java.io.ByteArrayInputStream;
import java.security.cert.CertificateException;
import java.security.cert.CertificateFactory;
import java.security.cert.X509Certificate;

public class CertificateInfo extends CertificateContent {


    public static Uri CONTENT_URI = Uri.parse(CertificateContent.CONTENT_URI + "/certificate");

    final static String TABLE_NAME = "certificates";

    /**
     * restore(Cursor) looks up each of these columns by name, so any cursor passed to it must
     * contain all of them.
     */
    public static final String[] CONTENT_PROJECTION = new String[]{
            ID, CertificateColumns.UID, CertificateColumns.TRUST, CertificateColumns.ACCOUNT_KEY, CertificateColumns.SIGNING_TIME, CertificateColumns.CERTIFICATE
    };

    public String mUid;
    public long mAccountKey;
    public long mSigningTime;
    public boolean mTrust;
    public byte[] mCert;

    private Uri mUri;

    public CertificateInfo() {
        this.mBaseUri = CONTENT_URI;
    }

    @Override
    public ContentValues toDBContentValues() {
        ContentValues cv = new ContentValues();
        cv.put(CertificateColumns.UID, this.mUid);
        cv.put(CertificateColumns.ACCOUNT_KEY, this.mAccountKey);
        cv.put(CertificateColumns.SIGNING_TIME, this.mSigningTime);
        // SQLite stores the boolean as an integer 1 or 0, and restore turns it back into true only
        // for 1.
        cv.put(CertificateColumns.TRUST, this.mTrust);
        cv.put(CertificateColumns.CERTIFICATE, this.mCert);
        return cv;
    }

    @Override
    public void restore(Cursor cursor) {
        // Reads columns by name rather than position, so the order of the cursor's projection does
        // not matter.
        this.mId = cursor.getInt(cursor.getColumnIndex(ID));
        this.mUid = cursor.getString(cursor.getColumnIndex(CertificateColumns.UID));
        this.mAccountKey = cursor.getLong(cursor.getColumnIndex(CertificateColumns.ACCOUNT_KEY));
        this.mSigningTime = cursor.getLong(cursor.getColumnIndex(CertificateColumns.SIGNING_TIME));
        this.mTrust = cursor.getInt(cursor.getColumnIndex(CertificateColumns.TRUST)) == 1;
        this.mCert = cursor.getBlob(cursor.getColumnIndex(CertificateColumns.CERTIFICATE));
    }

    @Override
    public X509Certificate crateCert() throws CertificateException {
        CertificateFactory cf = CertificateFactory.getInstance("X.509");
        // mCert holds the encoded certificate; bytes that do not parse make generateCertificate
        // throw CertificateException.
        return (X509Certificate) cf.generateCertificate(new ByteArrayInputStream(mCert));
    }

    @Override
    public Uri getUri() {
        // The URI is built once from mId and then cached, so it reflects the id as it was at the
        // first call.
        if (mUri == null) {
            mUri = ContentUris.withAppendedId(CONTENT_URI, mId);
        }
        return mUri;
    }


    public static CertificateInfo restore(Context context, String uid, long accountKey) {
        Cursor cursor = null;
        try {
            // Placeholders keep uid and account out of the SQL text. The unique (accountKey, uid)
            // constraint means at most one row can match.
            String selection = CertificateColumns.UID + " =? and " + CertificateColumns.ACCOUNT_KEY + " =? ";
            cursor = context.getContentResolver().query(CONTENT_URI, CONTENT_PROJECTION, selection, new String[]{uid, String.valueOf(accountKey)}, null);
            // Returns null when the provider gives no cursor or the cursor has no row. The finally
            // block closes the cursor on every path, including a return from inside the try.
            if (cursor != null && cursor.moveToFirst()) {
                CertificateInfo certificateInfo = new CertificateInfo();
                certificateInfo.restore(cursor);
                return certificateInfo;
            }
        } finally {
            if (cursor != null) {
                cursor.close();
            }
        }
        return null;
    }

    public static CertificateInfo restore(Context context, long id) {
        Cursor cursor = null;
        try {
            String selection = ID + " =? ";
            // Same pattern as the uid lookup, but matching the primary key.
            cursor = context.getContentResolver().query(CONTENT_URI, CONTENT_PROJECTION, selection, new String[]{String.valueOf(id)}, null);
            if (cursor != null && cursor.moveToFirst()) {
                CertificateInfo certificateInfo = new CertificateInfo();
                certificateInfo.restore(cursor);
                return certificateInfo;
            }
        } finally {
            if (cursor != null) {
                cursor.close();
            }
        }
        return null;
    }

    public static void delete(Context context, long accountKey) {
        String selection = CertificateColumns.ACCOUNT_KEY + " =? ";
        // Each deleted row fires the certificates delete trigger, so the message and contact link
        // rows of those certificates are removed too.
        context.getContentResolver().delete(CONTENT_URI, selection, new String[]{String.valueOf(accountKey)});
    }

}
