/*
 * Rebuilds the periodic sync schedules that Android's ContentResolver keeps for mail accounts.
 * getSyncIntervals reads each account's address and interval in minutes from the email provider.
 * fixNormalPeriodicSyncForAllAccounts passes that map to fixPeriodicSyncs once per email service
 * type. That call finds the framework accounts of the type, clears their periodic syncs under the
 * email, calendar and contacts authorities, and re-adds one email sync where the stored interval
 * is positive. Other helpers do the same clearing and re-adding for a single account with an
 * interval already in seconds, or map an email account to its framework account through its
 * service type.
 */
package com.velberia.emailcommon.utility;

import android.accounts.AccountManager;
import android.content.ContentResolver;
import android.content.Context;
import android.content.PeriodicSync;
import android.database.Cursor;
import android.os.Bundle;
import android.provider.CalendarContract;
import android.provider.ContactsContract;

import com.android.emailcommon.provider.Account;
import com.android.emailcommon.provider.EmailContent;
import com.google.common.collect.Maps;
import com.android.email.service.EmailServiceUtils;
import com.velberia.emailcommon.Logging;
import com.velberia.log.utils.LogUtils;
import com.velberia.mail.optimize.battery.BatterySavingManager;

import java.util.Collections;
import java.util.List;
import java.util.Map;

public class AndroidAccountUtils {

    /**
     * The column order here fixes the two index constants below, so changing one means changing
     * the other.
     */
    private static final String[] ACCOUNT_SYNC_INTERVAL_PROJECTION =
            { "emailAddress", "syncInterval" };
    private static final int ACCOUNT_SYNC_INTERVAL_ADDRESS_COLUMN = 0;
    private static final int ACCOUNT_SYNC_INTERVAL_INTERVAL_COLUMN = 1;

    /**
     * 获取所有账户的同步时间间隔，以账户名形式为key，存入map返回
     *
     * @param context
     * @return
     */
    public static Map<String, Integer> getSyncIntervals(Context context) {
        // Get accounts and their sync intervals from EmailProvider
        final ContentResolver resolver = context.getContentResolver();
        // No selection is given, so every account row is read.
        final Cursor accountCursor = resolver.query(Account.CONTENT_URI,
                ACCOUNT_SYNC_INTERVAL_PROJECTION, null, null, null);

        // A null cursor yields an immutable empty map, so callers must not add to the result.
        if (accountCursor != null) {
            final Map<String, Integer> accountMap = Maps.newHashMapWithExpectedSize(accountCursor
                    .getCount());
            try {
                while (accountCursor.moveToNext()) {
                    // Keyed by email address, which fixPeriodicSyncs matches against the framework
                    // account name. If two rows share an address, the later row wins.
                    accountMap.put(accountCursor.getString(ACCOUNT_SYNC_INTERVAL_ADDRESS_COLUMN),
                            accountCursor.getInt(ACCOUNT_SYNC_INTERVAL_INTERVAL_COLUMN));
                }
            } finally {
                // Closed in finally so the cursor is released even if a read throws.
                accountCursor.close();
            }
            return accountMap;
        } else {
            // If there's an error getting the accounts, return an empty map.
            return Collections.emptyMap();
        }

    }

    /**
     * 删除某个account的同步时间信息，以账户名形式为key
     *
     * @param account
     * @param authority
     */
    private static void removePeriodicSyncs(android.accounts.Account account, String authority) {
        final List<PeriodicSync> periodicSyncs = ContentResolver.getPeriodicSyncs(
                account, authority);

        // Each sync is removed using its own extras bundle, since a periodic sync is identified by
        // account, authority and extras together.
        for (PeriodicSync periodicSync : periodicSyncs) {
            ContentResolver.removePeriodicSync(account, authority, periodicSync.extras);
        }
    }

    /**
     * 重新添加某个account的同步时间信息，以账户名形式为key
     *
     * @param context
     * @param accountType
     * @param intervals accountName --> syncInterval
     */
    private static void fixPeriodicSyncs(Context context, String accountType,
            Map<String, Integer> intervals) {
        final AccountManager am;

        try {
            am = AccountManager.get(context);

            final android.accounts.Account[] accounts = am.getAccountsByType(accountType);
            for (android.accounts.Account account : accounts) {

                // Remove existing periodic syncs
                removePeriodicSyncForAccount(account);

                // Accounts with no matching address, or with an interval of 0 or less, end with no
                // periodic sync, because the removal above has already run.
                final Integer syncInterval = intervals.get(account.name);
                if (syncInterval != null) {
                    // If the sync interval is not zero (manual sync), we will reschedule
                    // that periodic sync
                    if (syncInterval > 0) {
                        // minutes to seconds
                        final long intervalSeconds = syncInterval * 60000L / 1000L;
                        // Only the email authority is re-added; the calendar and contacts syncs
                        // removed above stay removed.
                        ContentResolver.addPeriodicSync(account, EmailContent.AUTHORITY,
                                Bundle.EMPTY, intervalSeconds);
                    }
                }
            }
        } catch(NullPointerException e) {
            LogUtils.e(Logging.LOG_TAG, "get account error, accountType = %s", accountType);
            e.printStackTrace();
        } catch(RuntimeException e) {
            e.printStackTrace();
        }
   }

    /**
     * 重新添加所有account的同步时间信息，以账户名形式为key
     *
     * @param context
     */
    public static void fixNormalPeriodicSyncForAllAccounts(final Context context) {
        // Runs before the intervals are read. The map is then built once and shared by all service
        // types.
        BatterySavingManager.getInstance().enablePushSync(context);

        final Map<String, Integer> intervals = getSyncIntervals(context);

        for (EmailServiceUtils.EmailServiceInfo info : EmailServiceUtils.getServiceInfoList(context)) {
            fixPeriodicSyncs(context, info.accountType, intervals);
        }
    }

    /**
     * 重新删除该account在email,calendar,contacts三个authority下的同步时间信息，以账户名形式为key
     * @param account
     */
    public static void removePeriodicSyncForAccount(android.accounts.Account account) {
        removePeriodicSyncs(account, EmailContent.AUTHORITY);
        removePeriodicSyncs(account, CalendarContract.AUTHORITY);
        removePeriodicSyncs(account, ContactsContract.AUTHORITY);
    }

    /**
     * 为单个account重新设置同步时间信息
     * @param account
     * @param syncInterval
     * @param extras
     */
    public static void fixSpeicalPeriodicSyncForSingleAccount(android.accounts.Account account, long syncInterval, Bundle extras) {
        // A null account is ignored rather than causing a failure.
        if (account == null) {
            return;
        }

        // Remove existing periodic syncs
        removePeriodicSyncForAccount(account);

        // Here syncInterval is already in seconds and is passed through unconverted; a value of 0
        // or less leaves the account with no periodic sync.
        if (syncInterval > 0) {
            ContentResolver.addPeriodicSync(account, EmailContent.AUTHORITY,
                    extras, syncInterval);
        }
    }

    /**
     * Returns null if no account row has this id or no email service matches it; otherwise builds
     * the framework account from the service's account type.
     */
    public static android.accounts.Account getAndroidAccountByAccountID(Context context, long accountID) {
        Account account = Account.restoreAccountWithId(context, accountID);
        if (account == null) {
            return null;
        }

        EmailServiceUtils.EmailServiceInfo serviceinfo = EmailServiceUtils.getServiceInfoForAccount(context, account.mId);
        if (serviceinfo == null) {
            return null;
        }
        return account.getAccountManagerAccount(serviceinfo.accountType);
    }

    /**
     * Same lookup as getAndroidAccountByAccountID for an account already loaded. The account must
     * be non-null, because its mId is read first.
     */
    public static android.accounts.Account getAndroidAccountByCommonAccount(Context context, Account account) {
        EmailServiceUtils.EmailServiceInfo serviceinfo = EmailServiceUtils.getServiceInfoForAccount(context, account.mId);
        if (serviceinfo == null) {
            return null;
        }
        return account.getAccountManagerAccount(serviceinfo.accountType);
    }
}
