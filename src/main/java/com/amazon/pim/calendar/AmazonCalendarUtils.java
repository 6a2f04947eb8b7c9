/*
 * Static helpers that keep a system account of type AMAZON_ACCOUNT_TYPE in step with the cloud
 * account identifier from AccountManagerHelper, turn calendar sync on or off for it, and convert
 * between calendar names, hrefs and dataset names. reconcile creates, replaces or removes the
 * system account and may then set its sync state through ContentResolver, while shouldReconcile
 * tells callers whether that work is needed. Two methods send explicit intents to a service in the
 * CAL_SYNC_ADAPTER_PACKAGE_NAME package and report its result through a ResultReceiver on the main
 * looper. deleteServerData empties the matching datasets in the cloud store and then clears the
 * local events.
 */
package com.amazon.pim.calendar;

import android.accounts.Account;
import android.accounts.AccountManager;
import android.content.ContentResolver;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Parcel;
import android.os.ResultReceiver;
import android.provider.CalendarContract;
import android.text.TextUtils;
import android.util.Log;

import com.amazon.device.sync.SyncableDataDirectory;
import com.amazon.device.sync.SyncableDataStore;
import com.amazon.device.sync.SyncableDatasetInfo;
import com.amazon.device.sync.SyncableDeletedException;
import com.amazon.device.sync.SyncableStringMap;
import com.amazon.kcp.pim.common.R;
import com.amazon.pim.logging.Logging;
import com.amazon.pim.platform.AccountManagerHelper;
import com.amazon.pim.platform.DemoModeHelper;
import com.amazon.pim.sync.calendar.CalendarManager;

import java.util.regex.Matcher;
import java.util.regex.Pattern;

public class AmazonCalendarUtils {

    private static final String TAG = AmazonCalendarUtils.class.getName();

    public static final String WS_CALENDAR_NAMESPACE = "AmazonCalendar";
    /**
     * Prefix that every calendar dataset name starts with; deleteServerData uses it to pick which
     * datasets to empty.
     */
    private static final String CALENDAR_DATASET_PREFIX = "Calendar:";
    private static final String DISPLAYNAME_DATASET_KEY = "DisplayNameMetaData";

    public static final String AMAZON_ACCOUNT_TYPE = "com.amazon.account.whispersync";
    public static final String WHISPERSYNC_CALENDAR_TAG = "WhispersyncCalendar";

    private static final String CAL_SYNC_ADAPTER_PACKAGE_NAME = "com.android.email";
    private static final String RECONCILE_INTENT = "com.amazon.pim.calendar.RECONCILE_CLOUD_ACCOUNT";
    private static final String DELETE_INTENT = "com.amazon.pim.calendar.DELETE_CLOUD_EVENTS";

    public static final String INTENT_EXTRA_RECEIVER = "receiver";

    private static final String DEFAULT_CALENDAR_NAME = "DefaultCalendar";
    private static final String AMAZON_CALENDAR_BASE_PATH = "amazon";
    /**
     * Hrefs have the form amazon/<name>/; the anchors make the lazy group take everything between
     * the first slash and the final slash, so "amazon/a/b/" yields "a/b".
     */
    private static final Pattern NAME_PATTERN = Pattern.compile("^amazon/(.+?)/$");
    private static final Pattern HREF_PATTERN = Pattern.compile("^Calendar:(.+?)$");
    /**
     * Matches an event URI whose last segment is a .ics file name made only of letters, digits and
     * hyphens, and captures the path up to and including the slash before it.
     */
    private static final Pattern DATASET_PATTERN = Pattern.compile("(.+?/)[a-zA-Z0-9\\-]*\\.ics$");

    /**
     * Passes checkSyncState false, so sync is switched on only when the account had to be created
     * or recreated; an existing account keeps its sync setting.
     */
    public static void reconcile(final Context context) {
        reconcile(context, false, true);
    }

    /**
     * Check the amazon account identifier and enabled state of the system calendar
     * account to make sure it correctly matches what we expect.
     *
     * @param enableSync If true, enable sync.  If false, disable.
     */
    public static void reconcile(final Context context, final boolean enableSync) {
        reconcile(context, true, enableSync);
    }

    /**
     * With a cloud identifier there are three cases: no system account (create one), an account
     * with a different name (delete, then create), or a matching account (keep it). Creating sets
     * checkSyncState to true so the new account gets the requested sync state. With no identifier,
     * any leftover system account is deleted.
     */
    private static void reconcile(final Context context, boolean checkSyncState, final boolean enableSync) {

        String amazonAccountIdentifier =
                AccountManagerHelper.getInstance(context).getAmazonAccountIdentifier();
        Account calendarAccount = getAmazonAccount(context);
        if (!TextUtils.isEmpty(amazonAccountIdentifier)) {
            if (calendarAccount == null) {
                Logging.log(TAG, "Did not find an amazon calendar account. Creating one.");
                createAccount(context, amazonAccountIdentifier);
                checkSyncState = true;
            } else if (!amazonAccountIdentifier.equals(calendarAccount.name)) {
                Logging.log(TAG, "There was a mismatch between the account and the id. Removing and recreating.");
                deleteAccount(context, calendarAccount);
                createAccount(context, amazonAccountIdentifier);
                checkSyncState = true;
            } else {
                // account exists and is correctly configured
                Logging.log(TAG, "Amazon calendar account exists and is correctly configured.");
            }

            // get the updated calendar account (if it exists)
            calendarAccount = getAmazonAccount(context);

            // if we just created this account, we should always check its sync state.
            // if we're in demo mode we don't want to try enable/disable it.

            checkSyncState &= calendarAccount != null;
            checkSyncState &= !DemoModeHelper.getInstance(context).isDemo();

            boolean isSyncEnabled = isSyncEnabled(calendarAccount);
            // The != binds tighter than &, so this reads checkSyncState and (isSyncEnabled !=
            // enableSync); e.g. checkSyncState true, sync currently on and enableSync false leads
            // to a call that disables sync.
            if(checkSyncState & isSyncEnabled != enableSync) {
                Logging.log(TAG,"Setting Amazon calendar sync " +
                        (enableSync ? "enabled" : "disabled"));

                setSyncEnabled(calendarAccount, enableSync);
            }

        } else if (calendarAccount != null) {
            Logging.log(TAG, "Amazon calendar account exists on device despite no amazon account being found.");
            deleteAccount(context, calendarAccount);
        }
    }

    /**
     * Adds the account with no password and no user data. Returns false for a null identifier or
     * when addAccountExplicitly refuses, for example because the account already exists.
     */
    private static boolean createAccount(final Context context, final String accountIdentifier) {
        boolean success = false;
        if (accountIdentifier != null) {
            Logging.log(WHISPERSYNC_CALENDAR_TAG, "Creating Amazon calendar account.");
            final Account account = new Account(accountIdentifier, AMAZON_ACCOUNT_TYPE);
            final AccountManager accountManager = AccountManager.get(context);
            success = accountManager.addAccountExplicitly(account, null, null);
        }
        return success;
    }

    /**
     * Marks the account not syncable and turns off automatic sync for the calendar authority
     * before asking for removal. A null account is ignored. removeAccount gets no callback, so
     * removal completes asynchronously.
     */
    private static void deleteAccount(final Context context, final Account calendarAccount) {
        if (calendarAccount != null) {
            ContentResolver.setIsSyncable(
                    calendarAccount,
                    android.provider.CalendarContract.AUTHORITY,
                    0);
            ContentResolver.setSyncAutomatically(calendarAccount, android.provider.CalendarContract.AUTHORITY, false);
            AccountManager.get(context).removeAccount(calendarAccount, null, null);
            Logging.log(WHISPERSYNC_CALENDAR_TAG, "Removed existing Amazon calendar system account.");
        }
    }

    /**
     * Enabling marks the account syncable (1), turns on automatic sync, schedules a periodic sync
     * and requests one manual sync right away. Disabling marks it not syncable (0), turns off
     * automatic sync and cancels syncs for the authority.
     */
    public static void setSyncEnabled(final Account account, final boolean enable) {
        ContentResolver.setIsSyncable(account,android.provider.CalendarContract.AUTHORITY,  enable ? 1:0);
        ContentResolver.setSyncAutomatically(account, android.provider.CalendarContract.AUTHORITY, enable);
        if (enable) {
            // To set the sync interval.  The function takes in the time in seconds.
            // Currently we are doing 6 hours = 60*60*6 = 21600 seconds.
            ContentResolver.addPeriodicSync(account, android.provider.CalendarContract.AUTHORITY, new Bundle(), 21600);

            // To force an immediate sync.
            Bundle syncBundle = new Bundle();
            syncBundle.putBoolean(ContentResolver.SYNC_EXTRAS_MANUAL, true);
            ContentResolver.requestSync(account, CalendarContract.AUTHORITY, syncBundle);
        } else {
            // Cancel any pending syncs
            ContentResolver.cancelSync(account, android.provider.CalendarContract.AUTHORITY);
        }
    }

    public static boolean isSyncEnabled(final Context context) {
        final Account account = getAmazonAccount(context);
        return isSyncEnabled(account);
    }

    /**
     * The automatic-sync flag, not the syncable flag, decides whether sync counts as enabled; a
     * null account counts as disabled.
     */
    private static boolean isSyncEnabled(final Account account) {
        boolean enabled = false;
        if (account != null) {
            enabled = ContentResolver.getSyncAutomatically(account, CalendarContract.AUTHORITY);
        }
        return enabled;
    }

    /**
     * Returns the first account of AMAZON_ACCOUNT_TYPE in the order AccountManager lists them, or
     * null when there is none.
     */
    public static Account getAmazonAccount(Context context) {
        final AccountManager accountManager = AccountManager.get(context);
        Account[] accounts = accountManager.getAccountsByType(AMAZON_ACCOUNT_TYPE);
        if (accounts.length > 0) {
            return accounts[0]; // should be only one
        } else {
            return null;
        }
    }

    public static String getAmazonCalendarDisplayName(Context context) {
        return context.getResources().getString(R.string.amazon_calendar_displayname);
    }

    public static String getCalendarDisplayNameDatasetKey() {
        return DISPLAYNAME_DATASET_KEY;
    }

    public static int getAmazonCalendarColor(Context context) {
        return context.getResources().getColor(R.color.amazon_calendar_color);
    }

    public static String getDefaultCalendarName() {
        return DEFAULT_CALENDAR_NAME;
    }

    public static String getCalendarDatasetPrefix() {
        return CALENDAR_DATASET_PREFIX;
    }

    /**
     * A null account type gives false.
     */
    public static boolean isAmazonCalendar(String accountType) {
        return accountType != null && accountType.equals(AMAZON_ACCOUNT_TYPE);
    }

    public static boolean doesAccountExist(Context context) {
        final Account account = getAmazonAccount(context);
        return account != null;
    }

    /**
     * Builds the href that getCalendarNameForHref parses back; e.g. "DefaultCalendar" becomes
     * "amazon/DefaultCalendar/".
     */
    public static String getHrefForCalendarName(String name) {
        return AMAZON_CALENDAR_BASE_PATH + "/" + name + "/";
    }

    /**
     * Returns "" when the href lacks the amazon/<name>/ shape, e.g. "amazon/" or a value without
     * the trailing slash.
     */
    public static String getCalendarNameForHref(String href) {
        String name = "";
        Matcher matcher = NAME_PATTERN.matcher(href);
        if (matcher.find()) {
            name = matcher.group(1);
        }
        return name;
    }

    /**
     * E.g. "DefaultCalendar" becomes "Calendar:amazon/DefaultCalendar/";
     * getCalendarNameForDatasetName reverses this.
     */
    public static String getDatasetNameForCalendarName(String name) {
        final String href = getHrefForCalendarName(name);
        return CALENDAR_DATASET_PREFIX + href;
    }

    /**
     * Strips the dataset prefix and then the href wrapper; if the first step fails, the empty href
     * does not match NAME_PATTERN either, so the result is "".
     */
    public static String getCalendarNameForDatasetName(String finalDatasetName) {
        final String href = getHrefForDatasetName(finalDatasetName);
        return getCalendarNameForHref(href);
    }

    /**
     * Returns everything after a leading "Calendar:", e.g. "Calendar:amazon/DefaultCalendar/"
     * gives "amazon/DefaultCalendar/"; any other string, including "Calendar:" alone, gives "".
     */
    public static String getHrefForDatasetName(String datasetName) {
        String href = "";
        Matcher matcher = HREF_PATTERN.matcher(datasetName);
        if (matcher.find()) {
            href = matcher.group(1);
        }
        return href;
    }

    /**
     * E.g. "amazon/DefaultCalendar/abc-1.ics" gives "Calendar:amazon/DefaultCalendar/", the same
     * name getDatasetNameForCalendarName builds for "DefaultCalendar". A file name with other
     * characters, such as "abc_1.ics", or one without a final .ics gives "".
     */
    public static String getDatasetNameForEvent(String uri) {

        String datasetName = "";
        final Matcher matcher = DATASET_PATTERN.matcher(uri);
        if (matcher.find()) {
            datasetName = CALENDAR_DATASET_PREFIX + matcher.group(1);
        }

        return datasetName;
    }

    /**
     * When no account exists this only logs, because deleteAccount ignores null.
     */
    public static void removeAmazonCalendar(final Context context) {
        Log.i(WHISPERSYNC_CALENDAR_TAG, "Removing Amazon calendar account.");
        final Account amazonAccount = getAmazonAccount(context);
        deleteAccount(context, amazonAccount);
    }

    /**
     * Results reach these methods through a ResultReceiver on the main looper: code 0 calls
     * onSuccess and any other code calls onFailure.
     */
    public static interface OnServiceCompletedCallback {
        public void onSuccess();

        public void onFailure();
    }

    /**
     * With a null callback no receiver extra is attached, and no result is reported to the caller.
     */
    public static void sendDeleteCloudEventsIntent(final Context context, final OnServiceCompletedCallback callback) {
        final Intent deleteCloudEventsIntent = new Intent(DELETE_INTENT);
        deleteCloudEventsIntent.setPackage(CAL_SYNC_ADAPTER_PACKAGE_NAME);
        if (callback != null) {
            final ResultReceiver resultReceiver = new ResultReceiver(
                    new Handler(context.getMainLooper())) {
                @Override
                protected void onReceiveResult(final int resultCode, final Bundle resultData) {
                    if (resultCode == 0) {
                        callback.onSuccess();
                    } else {
                        callback.onFailure();
                    }
                }
            };
            deleteCloudEventsIntent.putExtra(INTENT_EXTRA_RECEIVER, receiverForSending(resultReceiver));
        }
        context.startService(deleteCloudEventsIntent);
    }

    /**
     * Writes the receiver to a Parcel, rewinds with setDataPosition(0) and reads back an instance
     * of the framework ResultReceiver class, so the extra does not carry the anonymous subclass
     * defined by the caller. Results sent to the rebuilt receiver are delivered to the original
     * one's onReceiveResult. The parcel is recycled once it has been read.
     */
    private static ResultReceiver receiverForSending(final ResultReceiver actualReceiver) {
        final Parcel parcel = Parcel.obtain();
        actualReceiver.writeToParcel(parcel, 0);
        parcel.setDataPosition(0);
        final ResultReceiver receiverForSending = ResultReceiver.CREATOR.createFromParcel(parcel);
        parcel.recycle();
        return receiverForSending;
    }

    /**
     *  To purge the calendar data on the server under namespace "AmazonCalendar"
     */
    public static void deleteServerData(final Context context) throws SyncableDeletedException {

        // Server data is touched only when a system account exists, because the account name
        // selects the data store; local events are cleared afterwards in every case.
        Account calendarAccount = getAmazonAccount(context);
        if(calendarAccount != null){

            SyncableDataStore datastore = SyncableDataStore.getInstance(context, calendarAccount.name, AmazonCalendarUtils.WS_CALENDAR_NAMESPACE);

            SyncableDataDirectory directory = datastore.openDirectory();
            try {
            // fetch loads the dataset list before it is iterated.
            directory.fetch();
            final String calendarDatasetPrefix = AmazonCalendarUtils.getCalendarDatasetPrefix();
            for(final SyncableDatasetInfo datasetInfo : directory) {

                final String name = datasetInfo.getName();

                // we only want to delete the server data for calendar events and our displayname metadata
                if(name.startsWith(calendarDatasetPrefix) || name.equals(AmazonCalendarUtils.getCalendarDisplayNameDatasetKey())) {
                    Log.i(WHISPERSYNC_CALENDAR_TAG, "Deleting dataset from server: " + name);

                    // Every key is removed and then flushed, which empties the dataset but keeps
                    // it; close runs in finally even if a removal throws.
                    SyncableStringMap stringMap = datastore.openOrCreateStringMap(name);
                    try {
                    for(String key : stringMap.keySet()) {
                        stringMap.remove(key);
                    }
                    stringMap.flush();
                    } finally {
                    stringMap.close();
                    }
                }
            }
            directory.flush();
            } finally {
            directory.close();
            }

            // Called only after every map and the directory have been flushed and closed.
            datastore.synchronize();

        }
        decoupleLocalEvents(context);
    }

    /**
     * To purge the events stored locally on the device.
     * This should not wipe the event in the server
     */
    public static void decoupleLocalEvents(final Context context) {
        // Works only on the default calendar's href, "amazon/DefaultCalendar/"; a null account is
        // passed on unchanged.
        final Account account = getAmazonAccount(context);
        Log.i(WHISPERSYNC_CALENDAR_TAG, "Removing amazon calendar events from the device.");
        final String href = getHrefForCalendarName(getDefaultCalendarName());
        CalendarManager.resetCalendarEvents(context.getContentResolver(), account, href);
    }


    /**
     * To delete the events stored locally on the device.
     * This should not wipe the event in the server
     */
    public static void deleteLocalEvents(final Context context) {
        // Targets the same account and href as decoupleLocalEvents but calls
        // CalendarManager.deleteCalendarEvents instead of resetCalendarEvents.
        final Account account = getAmazonAccount(context);
        Log.i(WHISPERSYNC_CALENDAR_TAG, "Removing amazon calendar events from the device.");
        final String href = getHrefForCalendarName(getDefaultCalendarName());
        CalendarManager.deleteCalendarEvents(context.getContentResolver(), account, href);
    }

    public static void startAmazonCalendarReconciliation(final Context context) {
        startAmazonCalendarReconciliation(context, null);
    }

    public static void startAmazonCalendarReconciliation(final Context context, final OnServiceCompletedCallback callback) {
        final Intent msgIntent = new Intent(RECONCILE_INTENT);
        msgIntent.setPackage(CAL_SYNC_ADAPTER_PACKAGE_NAME);
        if (callback != null) {
            final ResultReceiver resultReceiver = new ResultReceiver(
                    new Handler(context.getMainLooper())) {
                @Override
                protected void onReceiveResult(final int resultCode, final Bundle resultData) {
                    if (resultCode == 0) {
                        callback.onSuccess();
                    } else {
                        callback.onFailure();
                    }
                }
            };
            msgIntent.putExtra(INTENT_EXTRA_RECEIVER,
                    receiverForSending(resultReceiver));
        }
        // startService returns null when no matching service is found; in that case onFailure runs
        // at once on the calling thread, not through the receiver.
        if (context.startService(msgIntent) == null && callback != null) {
            callback.onFailure();
        }
    }

    /**
     * Check for an amazon account and also for the existence of the local calendar account.
     *
     * @return true if they need to be reconciled, false if there is nothing to do.
     */
    public static boolean shouldReconcile(final Context context) {
        // Returns true only when exactly one side exists: an identifier with no system account, or
        // a system account with no identifier. Only presence is compared, so an account whose name
        // differs from the identifier still gives false.
        boolean shouldReconcile = true;
        final Account calendarAccount = getAmazonAccount(context);
        final String amazonCloudAccountIdentifier = AccountManagerHelper.getInstance(context).getAmazonAccountIdentifier();
        final boolean amazonAccountExists = !TextUtils.isEmpty(amazonCloudAccountIdentifier);

        /* We don't need to reconcile for the following reasons:
         *
         *  1. There's no account on the phone either way. No Op.
         *  2. There's an account on the phone and that account exists like we think it does. No Op.
         *
         *  If the state matches neither of the two options above we need to reconcile.
         */
        if((calendarAccount == null && !amazonAccountExists) || (calendarAccount != null && amazonAccountExists)) {
            shouldReconcile = false;
        }
        return shouldReconcile;
    }

}
