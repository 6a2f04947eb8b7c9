package com.android.emailcommon.provider;

import android.content.ContentValues;
import android.database.Cursor;
import android.net.Uri;

/**
 * An Exchange note of a notes folder: a row of the Note table, which the notes list, view and
 * edit screens read and write through NoteController. A note marked with operation 2 is deleted
 * on the next sync and left out of the lists.
 */
public final class Note extends EmailContent {
    public static final String TABLE_NAME = "Note";
    public static final Uri CONTENT_URI = Uri.parse(EmailContent.CONTENT_URI + "/note");

    public static final String SERVER_ID = "syncServerId";
    public static final String ACCOUNT_ID = "accountId";
    public static final String FOLDER_ID = "folderID";
    public static final String CLIENT_ID = "clientId";
    public static final String OPERATION = "operation";
    public static final String MESSAGE_CLASS = "messageClass";
    public static final String CATEGORIES = "categories";
    public static final String BODY_SIZE = "bodySize";
    public static final String BODY_TRUNCATED = "bodyTruncated";
    public static final String SUBJECT = "subject";
    public static final String BODY = "body";
    public static final String BODY_FORMAT = "bodyFormat";
    public static final String PREVIEW = "preview";
    public static final String LAST_MODIFIED_DATE = "LastModifiedDate";

    /** The notes list reads the account (2), folder (3), subject (9) and date (13) by index. */
    public static final String[] CONTENT_PROJECTION = {RECORD_ID, SERVER_ID, ACCOUNT_ID,
            FOLDER_ID, CLIENT_ID, OPERATION, MESSAGE_CLASS, CATEGORIES, BODY_SIZE, SUBJECT, BODY,
            BODY_FORMAT, BODY_TRUNCATED, LAST_MODIFIED_DATE};

    public String mServerId;
    public long mAccountId = -1;
    public long mFolderId = -1;
    public String mClientId;
    /** 0 added here, 1 changed here, 2 deleted here: what the next sync sends. */
    public int mOperation;
    public String mMessageClass;
    public String mCategories;
    public int mBodySize;
    public String mSubject;
    public String mBody;
    /** The Exchange body type: "1" plain text, "2" HTML. */
    public String mBodyFormat;
    public boolean mBodyTruncated;
    public long mLastModifiedDate;

    public Note() {
        mBaseUri = CONTENT_URI;
    }

    @Override
    public void restore(Cursor c) {
        mBaseUri = CONTENT_URI;
        mId = c.getLong(0);
        mServerId = c.getString(1);
        mAccountId = c.getLong(2);
        mFolderId = c.getLong(3);
        mClientId = c.getString(4);
        mOperation = c.getInt(5);
        mMessageClass = c.getString(6);
        mCategories = c.getString(7);
        mBodySize = c.getInt(8);
        mSubject = c.getString(9);
        mBody = c.getString(10);
        mBodyFormat = c.getString(11);
        mBodyTruncated = c.getInt(12) == 1;
        mLastModifiedDate = c.getLong(13);
    }

    @Override
    public ContentValues toContentValues() {
        ContentValues values = new ContentValues();
        values.put(SERVER_ID, mServerId);
        values.put(ACCOUNT_ID, mAccountId);
        values.put(FOLDER_ID, mFolderId);
        values.put(CLIENT_ID, mClientId);
        values.put(OPERATION, mOperation);
        values.put(MESSAGE_CLASS, mMessageClass);
        values.put(CATEGORIES, mCategories);
        values.put(BODY_SIZE, mBodySize);
        values.put(SUBJECT, mSubject);
        values.put(BODY, mBody);
        values.put(BODY_FORMAT, mBodyFormat);
        values.put(BODY_TRUNCATED, mBodyTruncated ? 1 : 0);
        values.put(LAST_MODIFIED_DATE, mLastModifiedDate);
        return values;
    }
}
