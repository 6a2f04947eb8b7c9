/*
 * Stores a certificate linked to a message uid and rebuilds an X.509 certificate from its stored
 * bytes. The static restore finds the first row matching a uid and account, then fills a new
 * instance through restore(Cursor). toDBContentValues writes only mUid and certId, while the other
 * fields are only read from the provider.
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

public class MessageCertificate extends CertificateContent {

    static final String TABLE_NAME = "messageCert";
    static final String VIEW_NAME = "messageCertView";

    public static Uri CONTENT_URI = Uri.parse(CertificateContent.CONTENT_URI + "/" + TABLE_NAME);

    public static final String[] CONTENT_PROJECTION = new String[] {
            "_id",
            "mUid",
            "certId",
            "accountKey",
            "signingTime",
            "trust",
            "cert",
            };

    public MessageCertificate() {
        mBaseUri = CONTENT_URI;
    }

    public String mUid;

    public long mAccountKey;

    public byte[] mCert;

    public long mCertId;

    public boolean mTrust;

    public long mSigningTime;

    @Override
    public ContentValues toDBContentValues() {
        ContentValues values = new ContentValues();
        // Only the uid and the certificate link are written. Account, signing time, trust and
        // bytes are left out.
        values.put("mUid", mUid);
        values.put("certId", mCertId);
        return values;
    }

    @Override
    public void restore(Cursor cursor) {
        // Columns are looked up by name, so the cursor must include all of CONTENT_PROJECTION. A
        // trust value of 1 maps to true.
        mId = cursor.getInt(cursor.getColumnIndex("_id"));
        mUid = cursor.getString(cursor.getColumnIndex("mUid"));
        mCertId = cursor.getInt(cursor.getColumnIndex("certId"));
        mAccountKey = cursor.getLong(cursor.getColumnIndex("accountKey"));
        mSigningTime = cursor.getLong(cursor.getColumnIndex("signingTime"));
        mTrust = cursor.getInt(cursor.getColumnIndex("trust")) == 1;
        mCert = cursor.getBlob(cursor.getColumnIndex("cert"));
    }

    private Uri mUri;

    @Override
    public Uri getUri() {
        // The URI is built from mId on first call and reused after that.
        if (mUri == null) {
            mUri = ContentUris.withAppendedId(CONTENT_URI, mId);
        }
        return mUri;
    }

    public static MessageCertificate restore(Context context, String uid, long accountId) {
        Cursor cursor = null;
        try {
            // Compares uid and account exactly. The first row wins, and the cursor is closed in
            // every case.
            cursor = context.getContentResolver().query(CONTENT_URI, CONTENT_PROJECTION,
                    "mUid =? and accountKey =? ",
                    new String[] {
                            uid, String.valueOf(accountId)
                    }, null);
            if (cursor != null && cursor.moveToFirst()) {
                MessageCertificate cert = new MessageCertificate();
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

    @Override
    public X509Certificate crateCert() throws CertificateException {
        // Requires mCert to be filled by restore(Cursor) first.
        CertificateFactory cf = CertificateFactory.getInstance("X.509");
        return (X509Certificate) cf.generateCertificate(new ByteArrayInputStream(
                mCert));
    }
}
