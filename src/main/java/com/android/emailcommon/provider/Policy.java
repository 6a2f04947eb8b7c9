package com.android.emailcommon.provider;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.net.Uri;
import android.os.Parcel;
import android.os.Parcelable;

/**
 * The security rules an Exchange server sets for an account: the Policy table.
 */
public final class Policy extends EmailContent implements Parcelable {

    public static final String TABLE_NAME = "Policy";
    public static final Uri CONTENT_URI = Uri.parse(EmailContent.CONTENT_URI + "/policy");

    public static final String PASSWORD_MODE = "passwordMode";
    public static final String PASSWORD_MIN_LENGTH = "passwordMinLength";
    public static final String PASSWORD_MAX_FAILS = "passwordMaxFails";
    public static final String PASSWORD_EXPIRATION_DAYS = "passwordExpirationDays";
    public static final String PASSWORD_HISTORY = "passwordHistory";
    public static final String PASSWORD_COMPLEX_CHARS = "passwordComplexChars";
    public static final String MAX_SCREEN_LOCK_TIME = "maxScreenLockTime";
    public static final String REQUIRE_REMOTE_WIPE = "requireRemoteWipe";
    public static final String REQUIRE_ENCRYPTION = "requireEncryption";
    public static final String REQUIRE_MANUAL_SYNC_WHEN_ROAMING = "requireManualSyncRoaming";
    public static final String DONT_ALLOW_CAMERA = "dontAllowCamera";
    public static final String DONT_ALLOW_ATTACHMENTS = "dontAllowAttachments";
    public static final String DONT_ALLOW_HTML = "dontAllowHtml";
    public static final String MAX_ATTACHMENT_SIZE = "maxAttachmentSize";
    public static final String MAX_TEXT_TRUNCATION_SIZE = "maxTextTruncationSize";
    public static final String MAX_HTML_TRUNCATION_SIZE = "maxHTMLTruncationSize";
    public static final String MAX_EMAIL_LOOKBACK = "maxEmailLookback";
    public static final String MAX_CALENDAR_LOOKBACK = "maxCalendarLookback";
    public static final String PASSWORD_RECOVERY_ENABLED = "passwordRecoveryEnabled";
    public static final String PROTOCOL_POLICIES_ENFORCED = "protocolPoliciesEnforced";
    public static final String PROTOCOL_POLICIES_UNSUPPORTED = "protocolPoliciesUnsupported";

    public static final String[] CONTENT_PROJECTION = {RECORD_ID, PASSWORD_MODE,
            PASSWORD_MIN_LENGTH, PASSWORD_MAX_FAILS, PASSWORD_EXPIRATION_DAYS, PASSWORD_HISTORY,
            PASSWORD_COMPLEX_CHARS, MAX_SCREEN_LOCK_TIME, REQUIRE_REMOTE_WIPE, REQUIRE_ENCRYPTION,
            REQUIRE_MANUAL_SYNC_WHEN_ROAMING, DONT_ALLOW_CAMERA, DONT_ALLOW_ATTACHMENTS,
            DONT_ALLOW_HTML, MAX_ATTACHMENT_SIZE, MAX_TEXT_TRUNCATION_SIZE,
            MAX_HTML_TRUNCATION_SIZE, MAX_EMAIL_LOOKBACK, MAX_CALENDAR_LOOKBACK,
            PASSWORD_RECOVERY_ENABLED, PROTOCOL_POLICIES_ENFORCED, PROTOCOL_POLICIES_UNSUPPORTED};

    public int mPasswordMode;
    public int mPasswordMinLength;
    public int mPasswordMaxFails;
    public int mPasswordExpirationDays;
    public int mPasswordHistory;
    public int mPasswordComplexChars;
    public int mMaxScreenLockTime;
    public boolean mRequireRemoteWipe;
    public boolean mRequireEncryption;
    /** Set by the Exchange provisioning of the Huawei build (not stored with the policy). */
    public boolean mRequireEncryptionExternal;
    public boolean mDontAllowSimpleDevicePassword;
    public boolean mRequireManualSyncWhenRoaming;
    public boolean mDontAllowCamera;
    public boolean mDontAllowAttachments;
    public boolean mDontAllowHtml;
    public int mMaxAttachmentSize;
    public int mMaxTextTruncationSize;
    public int mMaxHtmlTruncationSize;
    public int mMaxEmailLookback;
    public int mMaxCalendarLookback;
    public boolean mPasswordRecoveryEnabled;
    public String mProtocolPoliciesEnforced;
    public String mProtocolPoliciesUnsupported;

    public Policy() {
        mBaseUri = CONTENT_URI;
    }

    @Override
    public void restore(Cursor cursor) {
        mBaseUri = CONTENT_URI;
        mId = cursor.getLong(0);
        mPasswordMode = cursor.getInt(1);
        mPasswordMinLength = cursor.getInt(2);
        mPasswordMaxFails = cursor.getInt(3);
        mPasswordExpirationDays = cursor.getInt(4);
        mPasswordHistory = cursor.getInt(5);
        mPasswordComplexChars = cursor.getInt(6);
        mMaxScreenLockTime = cursor.getInt(7);
        mRequireRemoteWipe = cursor.getInt(8) == 1;
        mRequireEncryption = cursor.getInt(9) == 1;
        mRequireManualSyncWhenRoaming = cursor.getInt(10) == 1;
        mDontAllowCamera = cursor.getInt(11) == 1;
        mDontAllowAttachments = cursor.getInt(12) == 1;
        mDontAllowHtml = cursor.getInt(13) == 1;
        mMaxAttachmentSize = cursor.getInt(14);
        mMaxTextTruncationSize = cursor.getInt(15);
        mMaxHtmlTruncationSize = cursor.getInt(16);
        mMaxEmailLookback = cursor.getInt(17);
        mMaxCalendarLookback = cursor.getInt(18);
        mPasswordRecoveryEnabled = cursor.getInt(19) == 1;
        mProtocolPoliciesEnforced = cursor.getString(20);
        mProtocolPoliciesUnsupported = cursor.getString(21);
    }

    @Override
    public ContentValues toContentValues() {
        ContentValues values = new ContentValues();
        values.put(PASSWORD_MODE, mPasswordMode);
        values.put(PASSWORD_MIN_LENGTH, mPasswordMinLength);
        values.put(PASSWORD_MAX_FAILS, mPasswordMaxFails);
        values.put(PASSWORD_EXPIRATION_DAYS, mPasswordExpirationDays);
        values.put(PASSWORD_HISTORY, mPasswordHistory);
        values.put(PASSWORD_COMPLEX_CHARS, mPasswordComplexChars);
        values.put(MAX_SCREEN_LOCK_TIME, mMaxScreenLockTime);
        values.put(REQUIRE_REMOTE_WIPE, mRequireRemoteWipe);
        values.put(REQUIRE_ENCRYPTION, mRequireEncryption);
        values.put(REQUIRE_MANUAL_SYNC_WHEN_ROAMING, mRequireManualSyncWhenRoaming);
        values.put(DONT_ALLOW_CAMERA, mDontAllowCamera);
        values.put(DONT_ALLOW_ATTACHMENTS, mDontAllowAttachments);
        values.put(DONT_ALLOW_HTML, mDontAllowHtml);
        values.put(MAX_ATTACHMENT_SIZE, mMaxAttachmentSize);
        values.put(MAX_TEXT_TRUNCATION_SIZE, mMaxTextTruncationSize);
        values.put(MAX_HTML_TRUNCATION_SIZE, mMaxHtmlTruncationSize);
        values.put(MAX_EMAIL_LOOKBACK, mMaxEmailLookback);
        values.put(MAX_CALENDAR_LOOKBACK, mMaxCalendarLookback);
        values.put(PASSWORD_RECOVERY_ENABLED, mPasswordRecoveryEnabled);
        values.put(PROTOCOL_POLICIES_ENFORCED, mProtocolPoliciesEnforced);
        values.put(PROTOCOL_POLICIES_UNSUPPORTED, mProtocolPoliciesUnsupported);
        return values;
    }

    public static final Creator<Policy> CREATOR = new Creator<Policy>() {
        @Override
        public Policy createFromParcel(Parcel in) {
            Policy policy = new Policy();
            policy.mId = in.readLong();
            ContentValues values = in.readParcelable(ContentValues.class.getClassLoader());
            android.database.MatrixCursor cursor = new android.database.MatrixCursor(
                    CONTENT_PROJECTION, 1);
            Object[] row = new Object[CONTENT_PROJECTION.length];
            row[0] = policy.mId;
            for (int i = 1; i < row.length; i++) {
                Object value = values.get(CONTENT_PROJECTION[i]);
                row[i] = value instanceof Boolean ? (((Boolean) value) ? 1 : 0) : value;
            }
            cursor.addRow(row);
            cursor.moveToFirst();
            policy.restore(cursor);
            return policy;
        }

        @Override
        public Policy[] newArray(int size) {
            return new Policy[size];
        }
    };

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeLong(mId);
        dest.writeParcelable(toContentValues(), flags);
    }

    /** The policy with this id, or null. */
    public static Policy restorePolicyWithId(Context context, long id) {
        return restoreContentWithId(context, Policy.class, CONTENT_URI, CONTENT_PROJECTION, id);
    }
}
