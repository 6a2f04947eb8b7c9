package com.android.emailcommon.provider;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.net.Uri;

/**
 * An OAuth sign-in of a server: the Credentials table.
 */
public final class Credential extends EmailContent {

    public static final String TABLE_NAME = "Credential";
    public static final Uri CONTENT_URI = Uri.parse(EmailContent.CONTENT_URI + "/credential");

    public static final String PROVIDER_COLUMN = "provider";
    public static final String ACCESS_TOKEN_COLUMN = "accessToken";
    public static final String REFRESH_TOKEN_COLUMN = "refreshToken";
    public static final String EXPIRATION_COLUMN = "expiration";

    public static final String[] CONTENT_PROJECTION = {RECORD_ID, PROVIDER_COLUMN,
            ACCESS_TOKEN_COLUMN, REFRESH_TOKEN_COLUMN, EXPIRATION_COLUMN};

    public String mProviderId;
    public String mAccessToken;
    public String mRefreshToken;
    public long mExpiration;

    public Credential() {
        mBaseUri = CONTENT_URI;
    }

    public static Credential restoreCredentialsWithId(Context context, long id) {
        return restoreContentWithId(context, Credential.class, CONTENT_URI, CONTENT_PROJECTION, id);
    }

    @Override
    public void restore(Cursor cursor) {
        mBaseUri = CONTENT_URI;
        mId = cursor.getLong(0);
        mProviderId = cursor.getString(1);
        mAccessToken = cursor.getString(2);
        mRefreshToken = cursor.getString(3);
        mExpiration = cursor.getLong(4);
    }

    @Override
    public ContentValues toContentValues() {
        ContentValues values = new ContentValues();
        values.put(PROVIDER_COLUMN, mProviderId);
        values.put(ACCESS_TOKEN_COLUMN, mAccessToken);
        values.put(REFRESH_TOKEN_COLUMN, mRefreshToken);
        values.put(EXPIRATION_COLUMN, mExpiration);
        return values;
    }
}
