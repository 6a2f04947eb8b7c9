package com.android.emailcommon.provider;

import android.net.Uri;

/**
 * One setting of an account's Exchange policy (EASPolicy): a row of the PolicyItem table (DBHelper),
 * which the provider serves under "policyItem"; a row is also named by its key and account,
 * "policyItem/KEY_ACCOUNTID".
 */
public final class PolicyItem {
    public static final String TABLE_NAME = "PolicyItem";
    public static final Uri CONTENT_URI = Uri.parse(EmailContent.CONTENT_URI + "/policyItem");

    public static final String KEY = "key";
    public static final String VALUE = "value";
    public static final String ACCOUNT_ID = "accountId";
    public static final String[] CONTENT_PROJECTION = {EmailContent.RECORD_ID, KEY, VALUE, ACCOUNT_ID};

    private PolicyItem() {
    }
}
