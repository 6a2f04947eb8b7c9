/*
 * Stores a certificate linked to a conversation uid and rebuilds an X.509 certificate from its
 * stored bytes. The instance restore(Cursor) fills every field from a row, and the static restore
 * finds the first row matching a uid and account. Only mUid and certId are written back by
 * toDBContentValues; the account, signing time, trust and certificate bytes are only read.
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

public class ConversationCertificate extends CertificateContent {

    public static Uri CONTENT_URI = Uri.parse(CertificateContent.CONTENT_URI + "/conversationCert");

    public static final String[] CONTENT_PROJECTION = new String[] {
            "_id",
            "mUid",
            "certId",
            "accountKey",
            "signingTime",
            "trust",
            "cert",
            };

    /**
     * Fills the fields from the cursor's current row, so the cursor must already be positioned on
     * a row.
     */
    public ConversationCertificate(Cursor cursor) {
        mBaseUri = CONTENT_URI;
        restore(cursor);
    }

    public ConversationCertificate() {
        mBaseUri = CONTENT_URI;
    }

    public String mUid;

    public long mCertId;

    public boolean mTrust;

    public long mSigningTime;

    public byte[] mCert;

    public long mAccountKey;

    @Override
    public ContentValues toDBContentValues() {
        ContentValues values = new ContentValues();
        // Account key, signing time, trust and cert are not included, so saving these values
        // leaves them to be set elsewhere.
        values.put("mUid", mUid);
        values.put("certId", mCertId);
        return values;
    }

    @Override
    public X509Certificate crateCert() throws CertificateException {
        // Requires mCert to hold encoded certificate bytes, normally set by restore(Cursor).
        CertificateFactory cf = CertificateFactory.getInstance("X.509");
        return (X509Certificate) cf.generateCertificate(new ByteArrayInputStream(
                mCert));
    }

    @Override
    public void restore(Cursor cursor) {
        // A trust value of 1 maps to true. Any other integer, including 0, maps to false.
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
        // The URI is cached on first use, based on mId at that moment.
        if (mUri == null) {
            mUri = ContentUris.withAppendedId(CONTENT_URI, mId);
        }
        return mUri;
    }

    public static ConversationCertificate restore(Context context, String uid, long accountId) {
        Cursor cursor = null;
        try {
            // The uid is compared exactly as given, with no change of case. Only the first
            // matching row is used.
            cursor = context.getContentResolver().query(CONTENT_URI, CONTENT_PROJECTION,
                    "mUid =? and accountKey =? ",
                    new String[] {
                            uid, String.valueOf(accountId)
                    }, null);
            if (cursor != null && cursor.moveToFirst()) {
                ConversationCertificate cert = new ConversationCertificate();
                cert.restore(cursor);
                return cert;
            }
            // This return runs inside the try, so the finally block still closes the cursor.
            return null;
        } finally {
            if (cursor != null) {
                cursor.close();
            }
        }
    }
}
