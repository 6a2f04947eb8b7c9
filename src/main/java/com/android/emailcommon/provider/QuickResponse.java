package com.android.emailcommon.provider;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.net.Uri;

/**
 * A quick response of an account: a row of the QuickResponse table (DBHelper), which the provider
 * serves under "quickresponse".
 */
public final class QuickResponse extends EmailContent {
    public static final String TABLE_NAME = "QuickResponse";
    public static final Uri CONTENT_URI = Uri.parse(EmailContent.CONTENT_URI + "/quickresponse");

    public static final String TEXT = "quickResponse";
    public static final String ACCOUNT_KEY = "accountKey";
    public static final String[] CONTENT_PROJECTION = {RECORD_ID, TEXT, ACCOUNT_KEY};

    public String mText;
    public long mAccountKey;

    public QuickResponse() {
        mBaseUri = CONTENT_URI;
    }

    /** How many quick responses the accounts hold together. */
    public static int getQuickResponsesCount(Context context) {
        return count(context, CONTENT_URI);
    }

    @Override
    public void restore(Cursor cursor) {
        mBaseUri = CONTENT_URI;
        mId = cursor.getLong(0);
        mText = cursor.getString(1);
        mAccountKey = cursor.getLong(2);
    }

    @Override
    public ContentValues toContentValues() {
        ContentValues values = new ContentValues();
        values.put(TEXT, mText);
        values.put(ACCOUNT_KEY, mAccountKey);
        return values;
    }
}
