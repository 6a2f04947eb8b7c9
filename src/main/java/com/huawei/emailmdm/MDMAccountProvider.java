/*
 * Exposes the MDM sync policy of Exchange accounts through three URI paths under one authority:
 * reading the calendar or contacts sync value, writing it, and clearing an account's policy. Each
 * request names the account in the key_email_address query parameter and works on
 * MdmAccountPolicyPreferences for the "eas" protocol. A write is accepted only for accounts whose
 * policy marks them as added by MDM. It stores the new value and also turns the platform's
 * automatic sync for the matching Exchange account on or off.
 */
package com.huawei.emailmdm;

import android.accounts.Account;
import android.accounts.AccountManager;
import android.content.ContentProvider;
import android.content.ContentResolver;
import android.content.ContentValues;
import android.content.UriMatcher;
import android.database.Cursor;
import android.database.MatrixCursor;
import android.net.Uri;
import android.provider.CalendarContract;
import android.provider.ContactsContract;
import android.text.TextUtils;

import com.android.baseutils.LogUtils;
import com.huawei.emailcommon.utility.HwUtils;

import java.util.Locale;

/**
 * Class of MDM Account Provider.
 *
 */
public class MDMAccountProvider extends ContentProvider {
    // MDM account Provider CODE and Authority
    private static final int SYNC_CALENDAR = 0;
    private static final int SYNC_CONTACTS = 1;
    private static final int ETS_DELETE = 100;
    private static final String AUTHORITY = "com.android.email.huawei.mdm.provider";

    /**
     * Built in onCreate; query, update and delete all dispatch on its codes, and any path not
     * registered there matches NO_MATCH and falls through to the empty result.
     */
    private UriMatcher mUriMatcher;

    public MDMAccountProvider() {
    }

    @Override
    public boolean onCreate() {
        mUriMatcher = new UriMatcher(UriMatcher.NO_MATCH);
        mUriMatcher.addURI(AUTHORITY, "syncCalendar", SYNC_CALENDAR);
        mUriMatcher.addURI(AUTHORITY, "syncContacts", SYNC_CONTACTS);
        mUriMatcher.addURI(AUTHORITY, "etsDelete", ETS_DELETE);
        return true;
    }

    @Override
    public String getType(Uri uri) {
        return null;
    }

    /**
     * Inserting is not supported: the method always returns null and stores nothing.
     */
    @Override
    public Uri insert(Uri uri, ContentValues values) {
        return null;
    }

    /**
     * Returns the calendar or contacts sync value of an MDM account.
     */
    @Override
    public Cursor query(Uri uri, String[] projection, String selection, String[] selectionArgs,
            String sortOrder) {
        LogUtils.i("MDMAccountProvider", "query");
        // Both sync paths share one branch, and the matched code only decides which policy value
        // is read; a missing or empty email address, or any other path, ends in a null cursor.
        int match = mUriMatcher.match(uri);
        switch (match) {
            case SYNC_CALENDAR:
            case SYNC_CONTACTS:
                String emailAddress = uri.getQueryParameter("key_email_address");
                if (!TextUtils.isEmpty(emailAddress)) {
                    MdmAccountPolicyPreferences policyPreferences = MdmAccountPolicyPreferences
                            .get(getContext(), emailAddress, "eas");// read value from SharedPreferences
                    int value;
                    if (match == SYNC_CALENDAR) {
                        value = policyPreferences.getCalendarSyncValue();
                    } else {
                        value = policyPreferences.getContactsSyncValue();
                    }
                    // Without a projection the single column is named syncValue, and the value is
                    // returned as its decimal string, so 2 becomes "2".
                    MatrixCursor cursor = new MatrixCursor(projection != null ? projection : new String[] {
                        "syncValue"
                    });
                    cursor.addRow(new String[] {
                        String.valueOf(value)
                    });
                    return cursor;
                }
                break;
            default:
                break;
        }
        return null;
    }

    @Override
    public int update(Uri uri, ContentValues values, String s, String[] strings) {
        LogUtils.i("MDMAccountProvider", "update");
        int match = mUriMatcher.match(uri);
        switch (match) {
            case SYNC_CALENDAR:
            case SYNC_CONTACTS:
                String emailAddress = uri.getQueryParameter("key_email_address");
                if (TextUtils.isEmpty(emailAddress)) {
                    return 0;
                }
                MdmAccountPolicyPreferences mdmPolicy = MdmAccountPolicyPreferences.get(
                        getContext(), emailAddress, "eas");
                // Accounts whose policy was not created by MDM are left untouched and report zero
                // rows changed.
                if (!mdmPolicy.isAccountAddedByMDM()) {
                    return 0;
                }

                int value = values.getAsInteger("syncValue");
                // The stored Exchange account name may differ in letter case from the query
                // parameter, so it is looked up first, because the platform matches accounts by
                // their exact name.
                Account account = new Account(getRealEmailAddress(emailAddress),
                        "com.android.email.exchange");
                if (match == SYNC_CALENDAR) {
                    mdmPolicy.setCalendarSyncValue(value);
                    // Values 1 and 2 turn automatic sync on for that provider, and any other value
                    // turns it off; the raw value is stored in the policy either way.
                    ContentResolver.setSyncAutomatically(account, CalendarContract.AUTHORITY,
                            (value == 1 || value == 2) ? true : false);
                } else {
                    mdmPolicy.setContactsSyncValue(value);
                    ContentResolver.setSyncAutomatically(account,
                            ContactsContract.AUTHORITY, (value == 1 || value == 2) ? true : false);
                }
                return 1;
            default:
                break;
        }
        return 0;
    }

    @Override
    public int delete(Uri uri, String s, String[] strings) {
        int match = mUriMatcher.match(uri);
        if (match == ETS_DELETE) {
            String emailAddress = uri.getQueryParameter("key_email_address");
            // Returns 1 whenever an address is given, whether or not a policy was stored for it.
            if (!TextUtils.isEmpty(emailAddress)) {
                MdmAccountPolicyPreferences.clear(emailAddress, "eas");
                LogUtils.i("MDMAccountProvider", "delete");
                return 1;
            }
        }
        return 0;
    }

    private String getRealEmailAddress(String account) {
        String regMail = account.toLowerCase(Locale.US);
        AccountManager am = AccountManager.get(getContext());
        Account[] allAccounts = am.getAccountsByType("com.android.email.exchange");
        for (Account ac : allAccounts) {
            String emailName = ac.name.toLowerCase(Locale.US);
            if (regMail.equals(emailName)) {
                LogUtils.i("MDMAccountProvider", "getRealEmailAddress, account.name=  " + HwUtils
                        .convertAddress(ac.name));
                return ac.name;
            }
        }
        LogUtils.w("MDMAccountProvider", "the account is not login:"
                + HwUtils.convertAddress(account));
        return account;
    }
}
