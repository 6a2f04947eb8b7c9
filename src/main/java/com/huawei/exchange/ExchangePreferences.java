/*
 * Stores a few Exchange flags and per-account values in one private SharedPreferences file,
 * reached through a single lazily created instance. Each setter commits one key synchronously, and
 * each getter reads it back with a default.
 */
package com.huawei.exchange;

import android.content.Context;
import android.content.SharedPreferences;

public class ExchangePreferences {

    private final SharedPreferences mSharedPreferences;

    /**
     * Created on the first getPreferences call and reused after that, so any Context passed on
     * later calls is ignored.
     */
    private static ExchangePreferences sPreferences;

    private static final String SHARED_PREFERENCES_PREFIX = "AndroidExchange.";

    private ExchangePreferences(final Context context) {
        mSharedPreferences = context.getSharedPreferences(SHARED_PREFERENCES_PREFIX
                + "Main", Context.MODE_PRIVATE);
    }

    /**
     * Synchronized so that two threads calling at the same moment cannot each build an instance.
     */
    public static synchronized ExchangePreferences getPreferences(final Context context) {
        if (sPreferences == null) {
            sPreferences = new ExchangePreferences(context);
        }
        return sPreferences;
    }

    public void setRemovedStaleMails(boolean result) {
        SharedPreferences.Editor builder = mSharedPreferences.edit();
        String key = "isRemovedStaleMails";
        builder.putBoolean(key, result).commit();
    }

    public boolean getRemovedStaleMails() {
        String key = "isRemovedStaleMails";
        // Returns false until setRemovedStaleMails has stored a value.
        return mSharedPreferences.getBoolean(key, false);
    }

    public void setBadSyncKeyMailboxId(long mailboxId) {
        SharedPreferences.Editor builder = mSharedPreferences.edit();
        String key = "badSyncKeyMailboxId";
        builder.putLong(key, mailboxId).commit();
    }

    public void setProtocolVersions(long accountId, String verson) {
        String key = "account_protocol_" + accountId;
        SharedPreferences.Editor builder = mSharedPreferences.edit();
        builder.putString(key, verson).commit();
    }

    public String getProtocolVersions(long accountId) {
        // Keyed per account, so account 7 uses account_protocol_7; an account with no stored
        // version yields an empty string.
        String key = "account_protocol_" + accountId;
        return mSharedPreferences.getString(key, "");
    }
}
