/*
 * Maps a contact's certificate row between the content provider and Java fields, builds an X.509
 * certificate from its stored bytes, and finds a row by e-mail address and account. The static
 * restore methods query CONTENT_URI, fill a new instance through the instance restore(Cursor), and
 * close the cursor before returning. toDBContentValues writes only address, certId and accountKey,
 * while restore also reads signingTime, trust and cert. Trust is changed through updateTrust,
 * which writes to the CertificateInfo row named by mCertId.
 */
package com.velberia.smime.db;

import android.content.ContentUris;
import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.net.Uri;

import com.android.emailcommon.provider.Account;

import java.io.ByteArrayInputStream;
import java.security.cert.CertificateException;
import java.security.cert.CertificateFactory;
import java.security.cert.X509Certificate;

public class ContactCertificate extends CertificateContent {
    static final String TABLE_NAME = "contactCert";
    static final String VIEW_NAME = "contactCertView";

    public static final String[] CONTENT_PROJECTION = new String[] {
            "_id",
            "address",
            "certId",
            "accountKey",
            "signingTime",
            "trust",
            "cert"};

    public static Uri CONTENT_URI = Uri.parse(CertificateContent.CONTENT_URI + "/" + TABLE_NAME);

    public String mAddress;

    public long mCertId;

    public boolean mTrust;

    public byte[] mCert;

    public long mAccountKey;

    public long mSigningTime;

    public ContactCertificate() {
        mBaseUri = CONTENT_URI;
    }

    private Uri mUri;

    @Override
    public ContentValues toDBContentValues() {
        ContentValues values = new ContentValues();
        values.put("address", mAddress);
        values.put("certId", mCertId);
        values.put("accountKey", mAccountKey);
        return values;
    }

    @Override
    public void restore(Cursor cursor) {
        // Each column is looked up by name, so the cursor must carry every column in
        // CONTENT_PROJECTION. Trust is read as an integer, and only the value 1 counts as true.
        mId = cursor.getInt(cursor.getColumnIndex("_id"));
        mAddress = cursor.getString(cursor.getColumnIndex("address"));
        mCertId = cursor.getInt(cursor.getColumnIndex("certId"));
        mAccountKey = cursor.getLong(cursor.getColumnIndex("accountKey"));
        mSigningTime = cursor.getLong(cursor.getColumnIndex("signingTime"));
        mTrust = cursor.getInt(cursor.getColumnIndex("trust")) == 1;
        mCert = cursor.getBlob(cursor.getColumnIndex("cert"));
    }

    @Override
    public X509Certificate crateCert() throws CertificateException {
        // Parses the bytes that restore put in mCert. If mCert is null, building the input stream
        // throws before any parsing.
        CertificateFactory cf = CertificateFactory.getInstance("X.509");
        return (X509Certificate) cf
                .generateCertificate(new ByteArrayInputStream(mCert));
    }

    @Override
    public Uri getUri() {
        // The URI is built once from the mId of that moment and then cached, so a later change to
        // mId does not change what is returned.
        if (mUri == null) {
            mUri = ContentUris.withAppendedId(CONTENT_URI, mId);
        }
        return mUri;
    }

    public void updateTrust(boolean trust, Context context) {
        // The trust flag goes to the CertificateInfo row whose id is mCertId, not to this row. The
        // local mTrust keeps its old value until the object is restored again.
        Uri uri = ContentUris.withAppendedId(CertificateInfo.CONTENT_URI, mCertId);
        ContentValues values = new ContentValues();
        values.put("trust", trust);
        context.getContentResolver().update(uri, values, null, null);
    }

    public static ContactCertificate restore(Context context, String address, String accountAddress) {
        // When no account has this address, the method returns null without querying certificates.
        Account account = Account.restoreAccountWithAddress(context, accountAddress);
        if (account != null) {
            return restore(context, address, account.mId);
        }
        return null;
    }

    public static ContactCertificate restore(Context context, String address, long accountId) {
        Cursor cursor = null;
        try {
            // The address is lowercased before matching, so only rows stored in lowercase can
            // match. Only the first matching row is used. A null cursor or an empty result gives
            // null.
            cursor = context.getContentResolver().query(CONTENT_URI, CONTENT_PROJECTION,
                    "address =? AND accountKey =? ", new String[] {
                            address.toLowerCase(), String.valueOf(accountId)
                    }, null);
            if (cursor != null && cursor.moveToFirst()) {
                ContactCertificate cert = new ContactCertificate();
                cert.restore(cursor);
                return cert;
            }
        } finally {
            // Runs on success, on the early return and on an exception, so the cursor is always
            // released.
            if (cursor != null) {
                cursor.close();
            }
        }
        return null;
    }

}
