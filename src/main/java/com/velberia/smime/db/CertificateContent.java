/*
 * Base for certificate records kept behind the content provider. Subclasses map their fields to
 * and from ContentValues and cursors, and save inserts a new row at mBaseUri, then reads the new
 * row id back from the returned URI. update works only after the record has an id, because it
 * writes through getUri, which subclasses build from that id. The column-name interfaces are
 * shared with the schema helper and the provider.
 */
package com.velberia.smime.db;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.net.Uri;

import java.security.cert.CertificateException;
import java.security.cert.X509Certificate;

public abstract class CertificateContent {
    public static final String ID = "_id";
    public static String AUTHORITY = "com.android.email.certificate.provider";
    public static Uri CONTENT_URI = Uri.parse("content://" + AUTHORITY);
    /**
     * -1 marks a record that has not been inserted yet; isSaved, and the guards in save and
     * update, depend on it.
     */
    public long mId = -1;
    public Uri mBaseUri;

    public boolean isSaved() {
        return mId != -1;
    }

    public interface CertificateColumns {
        public static final String UID = "uid";
        public static final String ACCOUNT_KEY = "accountKey";
        public static final String SIGNING_TIME = "signingTime";
        public static final String TRUST = "trust";
        public static final String CERTIFICATE = "cert";
    }

    public interface ContactCertColumns {
        public static final String ADDRESS = "address";
        public static final String ACCOUNT_KEY = "accountKey";
        public static final String CERT_ID = "certId";
    }

    public interface MessageCertColumns {
        public static final String UID = "mUid";
        public static final String CERT_ID = "certId";
    }

    public abstract ContentValues toDBContentValues();

    public abstract void restore(Cursor cursor);

    public abstract X509Certificate crateCert() throws CertificateException;

    public abstract Uri getUri();

    public Uri save(Context context) {
        if (isSaved()) {
            throw new UnsupportedOperationException();
        }
        Uri res = context.getContentResolver().insert(mBaseUri, toDBContentValues());
        // The provider returns the base URI plus the row id. For a URI such as .../certificate/5
        // the path segments are "certificate" and "5", so index 1 gives 5. This assumes the base
        // URI has exactly one path segment.
        mId = Long.parseLong(res.getPathSegments().get(1));
        return res;
    }

    public int update(Context context, ContentValues cv) {
        if (!isSaved()) {
            throw new UnsupportedOperationException();
        }
        return context.getContentResolver().update(getUri(), cv, null, null);
    }


}
