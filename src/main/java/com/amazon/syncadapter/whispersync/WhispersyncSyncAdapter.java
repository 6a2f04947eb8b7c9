/*
 * Mirrors calendars between the device calendar provider and a per-account Whispersync data store,
 * as an Android sync adapter. onPerformSync decides from a persisted sync state whether to run,
 * holds a Wi-Fi lock and calls performSync. performSync refreshes the store, makes sure the
 * default calendar exists, pushes local changes into the replica, synchronizes the replica with
 * the server, and after a successful synchronize pulls each calendar dataset back into the
 * provider through one shared batch. The data store and the protocol object are shared state:
 * renewDataStore sets them, and the upload, synchronize and download steps all use them.
 */
package com.amazon.syncadapter.whispersync;

import android.accounts.Account;
import android.content.AbstractThreadedSyncAdapter;
import android.content.ContentProviderClient;
import android.content.ContentResolver;
import android.content.Context;
import android.content.SyncResult;
import android.os.Bundle;
import android.text.TextUtils;
import android.text.format.Time;

import com.amazon.device.sync.SyncableDataDirectory;
import com.amazon.device.sync.SyncableDataStore;
import com.amazon.device.sync.SyncableDatasetInfo;
import com.amazon.device.sync.SyncableDeletedException;
import com.amazon.device.sync.SyncableStringMap;
import com.amazon.pim.calendar.AmazonCalendarUtils;
import com.amazon.pim.logging.Logging;
import com.amazon.pim.sync.SyncException;
import com.amazon.pim.sync.SyncExceptionHandler;
import com.amazon.pim.sync.calendar.CalendarManager;
import com.amazon.pim.sync.calendar.RawCalendar;
import com.amazon.pim.sync.utils.BatchOperation;
import com.amazon.pim.sync.webdav.SystemTimeZoneRegistryFactory;
import com.android.email.Preferences;
import com.android.email.R;
import com.android.emailcommon.utility.WifiLockUtil;

import java.util.HashSet;
import java.util.Map;
import java.util.Set;
import java.util.concurrent.ExecutionException;
import java.util.concurrent.Future;

import net.fortuna.ical4j.model.TimeZoneRegistry;

import org.apache.commons.lang.exception.ExceptionUtils;

public class WhispersyncSyncAdapter extends AbstractThreadedSyncAdapter implements SyncExceptionHandler {
    /**
     * Value that a server event entry holds when the event has been deleted;
     * syncCalendarFromServer compares each entry's value against it.
     */
    private static final String EMPTY_EVENT = "0";
    protected static final String TAG = "WhispersyncCalendar";
    private final String mDefaultCalendarName;
    private final String mDefaultCalendarHref;
    private final Context mContext;
    /**
     * Replaced on each sync by renewDataStore; the synchronize and download steps read whatever
     * store was set last.
     */
    private SyncableDataStore mSessionUserDataAccess;
    private final TimeZoneRegistry mTimeZoneRegistry;
    /**
     * Gets the same data store as mSessionUserDataAccess, so changes uploaded through it land in
     * the replica that is synchronized afterwards.
     */
    private WhispersyncProtocol mProtocol;

    public WhispersyncSyncAdapter(Context context, boolean autoInitialize) {
        super(context, autoInitialize);
        Logging.protocol(TAG, "Creating WhispersyncSyncAdapter");
        mDefaultCalendarName = AmazonCalendarUtils.getDefaultCalendarName();
        mDefaultCalendarHref = AmazonCalendarUtils.getHrefForCalendarName(mDefaultCalendarName);
        mContext = context;
        mTimeZoneRegistry = SystemTimeZoneRegistryFactory.getSystemTimeZoneRegistry(mContext);
        mProtocol = new WhispersyncProtocol(mTimeZoneRegistry);
    }

    @Override
    public void onPerformSync(Account account, Bundle extras, String authority, ContentProviderClient provider, SyncResult syncResult) {
        // True unless the upload extra is present and set to true. For example, an upload-only
        // request sets SYNC_EXTRAS_UPLOAD=true and gives false, so only uploaded local changes can
        // trigger a replica synchronize.
        boolean serverToClientSync = !(extras.containsKey(ContentResolver.SYNC_EXTRAS_UPLOAD) && extras.getBoolean(ContentResolver.SYNC_EXTRAS_UPLOAD));
        Logging.info(TAG, "Amazon calendar sync requested. Bidirectional = " + (serverToClientSync ? "yes" : "no"));

        final boolean isManual = extras.getBoolean(ContentResolver.SYNC_EXTRAS_MANUAL);
        Logging.protocol(TAG, "Sync was " + (isManual ? "manual" : "scheduled"));

        final Preferences preferences = Preferences.getPreferences(mContext);

        int syncState = preferences.getWhispersyncCalendarSyncState();
        Logging.protocol(TAG, "Inital sync state is " + syncState);

        // a scheduled bidirectional sync only runs when a sync is pending (1) or in progress (2)
        if (!isManual && serverToClientSync && (syncState != 1 && syncState != 2)) {
            Logging.info(TAG, "Amazon calendar sync not needed.");
        } else {

            Logging.protocol(TAG, "A sync was " + (syncState == 1 ? "" : "not ") + "pending");
            // Marking the state as in progress before syncing lets the check after the sync tell
            // whether anything wrote a new state in the meantime.
            preferences.setWhispersyncCalendarSyncState(2);
            Logging.protocol(TAG, "Setting sync state to 2");

            // The current time doubles as the key that pairs this acquire with the release in the
            // finally block, so the lock is released even if performSync throws.
            long requestId = System.currentTimeMillis();
            WifiLockUtil.acquireWifiLock(mContext, requestId);
            try {
                performSync(account, serverToClientSync);
            } finally {
                WifiLockUtil.releaseWifiLock(requestId);
            }
            // Re-read because the stored value may have changed during the sync; for example, a
            // value of 1 written meanwhile is kept, so the next scheduled sync still runs.
            syncState = preferences.getWhispersyncCalendarSyncState();

            // reset the state unless it was changed while the sync was running
            if (syncState == 2) {
                preferences.setWhispersyncCalendarSyncState(0);
            }

            Logging.protocol(TAG, "Final sync state is " + syncState);
            Logging.info(TAG, "Amazon calendar sync completed.");
        }
    }

    /**
     * Runs upload, replica synchronize and download in that order; the download step runs only
     * when the synchronize reports success.
     */
    private void performSync(Account account, boolean serverToClientSync) {

        Logging.protocol(TAG, "Amazon Calendar synchronization started");

        if (!renewDataStore(account)) {
            Logging.protocol(TAG, "Amazon calendar sync canceled - unable to acquire data store");
        }

        //check if the local calendar has been created, if not, create the default one
        createLocalCalendarIfRequired(account);

        boolean whispersyncSync = false;

        // The upload is the left operand, so it always runs first. The replica is synchronized if
        // at least one change was sent or the request is bidirectional; an upload-only request
        // with 0 changes skips it.
        if (uploadChangesToWhispersyncInstance(account) > 0 || serverToClientSync) {
            whispersyncSync = synchronizeReplicaWithServer();
        }

        if (whispersyncSync) {
            //after a successful synchronization, pull server changes into the local calendars
            performServerSync(account);
        }

        Logging.protocol(TAG, "Amazon Calendar synchronization finished");
    }

    /*
     * if account is valid, returns true and sets/refreshes the protocol
     * datatstore
     */
    private boolean renewDataStore(Account account) {
        boolean result = true;
        /* obtain an instance of the data store */
        String accountID = account.name;
        if (isAmazonAccountValid(accountID)) {
            mSessionUserDataAccess = SyncableDataStore.getInstance(mContext, accountID, "AmazonCalendar");
            mProtocol.setDataStore(mSessionUserDataAccess);
        } else {
            Logging.warn(TAG, "Amazon account was not valid.");
            result = false;
        }
        return result;
    }

    /*
     * Returns true if the account id is not empty
     */
    private boolean isAmazonAccountValid(String accountId) {
        return !TextUtils.isEmpty(accountId);
    }

    /**
     * Returns true only when it had to create the default calendar; an existing calendar with the
     * default href counts as present.
     */
    private boolean createLocalCalendarIfRequired(Account account) {

        Logging.protocol(TAG, "Checking if local calendar exists");

        boolean calendarCreated = false;

        if (!isLocalCalendarCreated(account)) {
            createLocalCalendar(account);
            calendarCreated = true;
        }

        return calendarCreated;
    }

    private boolean isLocalCalendarCreated(Account account) {
        ContentResolver contentResolver = mContext.getContentResolver();
        Map<String, RawCalendar> localCalendars = CalendarManager.getCalendars(contentResolver, account);
        // Local calendars are keyed by href, and the default calendar is looked up by the href
        // derived from its name in the constructor.
        return localCalendars.containsKey(mDefaultCalendarHref);
    }

    private void createLocalCalendar(Account account) {

        Logging.info(TAG, "Creating Amazon default calendar: " + AmazonCalendarUtils.getDefaultCalendarName());

        createAmazonCalendar(mContext, account, AmazonCalendarUtils.getDefaultCalendarName(),
                mContext.getResources().getString(R.string.amazon_calendar_displayname));
    }

    private void performServerSync(Account account) {
        Logging.protocol(TAG, "Beginning server sync for all calendars");
        // Collects event changes for every calendar and applies them once at the end, after the
        // directory and name map are closed, even if the loop stopped on a caught exception.
        BatchOperation batchOperation = new BatchOperation(mContext.getContentResolver(), "com.android.calendar");
        SyncableDataDirectory directory = null;
        ContentResolver contentResolver = mContext.getContentResolver();
        // Local calendars are read once before the loop; calendars created inside the loop are not
        // added to this map.
        Map<String, RawCalendar> localCalendars = CalendarManager.getCalendars(contentResolver, account);
        SyncableStringMap calendarDisplayNameMap = null;
        try {

            directory = mSessionUserDataAccess.openDirectory();
            directory.fetch();

            // Display names are keyed by calendar href. If the download reports failure, the map
            // is still fetched; if the wait throws, the fetch is skipped and lookups use whatever
            // the map holds.
            calendarDisplayNameMap = mSessionUserDataAccess.openOrCreateStringMap(AmazonCalendarUtils.getCalendarDisplayNameDatasetKey());
            try {
                Future<Boolean> isSuccess = calendarDisplayNameMap.download();
                if (!isSuccess.get().booleanValue()) {
                    Logging.error(TAG, "Server Sync: unable to download calendar display names.");
                }
                calendarDisplayNameMap.fetch();

            } catch (InterruptedException e) {
                Logging.error(TAG, "Server Sync failed: " + e.getMessage());
            } catch (ExecutionException e) {
                Logging.error(TAG, "Server Sync failed: " + e.getMessage());
            }

            String calendarDatasetPrefix = AmazonCalendarUtils.getCalendarDatasetPrefix();
            // Only datasets whose names start with the calendar prefix are treated as calendars,
            // and any whose derived calendar name is null or empty are skipped.
            for (SyncableDatasetInfo datasetInfo : directory) {
                String datasetName = datasetInfo.getName();
                if (datasetName.startsWith(calendarDatasetPrefix)) {
                    String calendarHref = AmazonCalendarUtils.getHrefForDatasetName(datasetName);
                    String calendarName = AmazonCalendarUtils.getCalendarNameForDatasetName(datasetName);
                    if (calendarName != null && !calendarName.isEmpty()) {
                        String calendarDisplayName = getDisplayName(calendarName, calendarHref, calendarDisplayNameMap);
                        long calendarId;
                        // A server calendar with no local match is created, and the new row's id
                        // is used; otherwise the existing local id is reused.
                        if (!localCalendars.containsKey(calendarHref)) {
                            Logging.info(TAG, "Server sync: Creating calendar " + calendarDisplayName);
                            Logging.protocol(TAG, "Creating calendar " + calendarName + " with dataset name as " +
                                            AmazonCalendarUtils.getDatasetNameForCalendarName(calendarName)
                            );

                            calendarId = createAmazonCalendar(mContext, account, calendarName, calendarDisplayName);
                        } else {
                            RawCalendar rawLocalCalendar = localCalendars.get(calendarHref);
                            calendarId = rawLocalCalendar.getId();
                        }

                        syncCalendarFromServer(account, datasetName, calendarId, batchOperation);
                    }
                }
            }
        } catch (SyncableDeletedException sce) {

            Logging.error(TAG, "Server sync: " + sce.getMessage());

        } catch (IllegalStateException ise) {
            logIllegalStateException("Server sync: ", ise);
        } finally {
            if (calendarDisplayNameMap != null) {
                calendarDisplayNameMap.close();
            }

            if (directory != null) {
                directory.close();
            }
        }

        batchOperation.execute();

        Logging.protocol(TAG, "Server sync complete.");
    }

    /**
     * Returns the sum of the counts reported by sendLocalChanges for every local calendar of the
     * account; performSync uses a positive total to decide whether to synchronize.
     */
    private int uploadChangesToWhispersyncInstance(Account account) {
        Logging.protocol(TAG, "Beginning writing of local calendar changes to local Whispersync");
        ContentResolver contentResolver = mContext.getContentResolver();
        Map<String, RawCalendar> dbCalendarMap = CalendarManager.getCalendars(contentResolver, account);
        // This handler logs every SyncException passed to it.
        SyncExceptionHandler exceptionHandler = new SyncExceptionHandler() {
            @Override
            public void handleSyncException(final SyncException e) {
                WhispersyncSyncAdapter.this.handleSyncException(e);
            }
        };
        int count = 0;
        for (RawCalendar localCalendar : dbCalendarMap.values()) {
            count += CalendarManager.sendLocalChanges(contentResolver, account, mTimeZoneRegistry, mProtocol, Long.toString(localCalendar.getId()), localCalendar.getName(), account.name, exceptionHandler);
        }

        Logging.protocol(TAG, "Finished writing local calendar changes");
        return count;
    }

    private boolean synchronizeReplicaWithServer() {

        boolean success = false;

        try {
            // Blocks on the future until the store finishes its round trip. Any exception, or a
            // false result, leaves success false, which stops the download step.
            success = mSessionUserDataAccess.synchronize().get().booleanValue();
            if (!success) {
                Logging.error(TAG, "Amazon Calendar synchronization failed (synchronization error).  This is most likely due to the account being deleted whilst syncing");
            }
        } catch (ExecutionException e) {
            Logging.exception(TAG, e, "Synchronize replica failed");
        } catch (InterruptedException e) {
            Logging.exception(TAG, e, "Synchronize replica failed");
        } catch (IllegalStateException ise) {
            Logging.exception(TAG, ise, "Synchronize replica failed");
        }

        return success;
    }

    @Override
    public void handleSyncException(final SyncException e) {

        Logging.error(TAG, "Whispersync Sync Exception: " + ExceptionUtils.getStackTrace(e));
    }

    /**
     * Makes the local calendar match the server dataset in two passes: it applies every server
     * entry, then deletes local events whose keys the dataset no longer has.
     */
    private void syncCalendarFromServer(Account account, String datasetName, long calendarId, BatchOperation batchOperation) {
        Logging.protocol(TAG, "Beginning server sync for calendar : " + datasetName);
        ContentResolver contentResolver = mContext.getContentResolver();

        // Local events are keyed the same way as the server entries, so a key seen on both sides
        // means the same event.
        Map<String, String> localEventMap = CalendarManager.getEventMapForCalendar(contentResolver, calendarId);
        SyncableStringMap whispersyncCalendarMap = null;
        try {
            whispersyncCalendarMap = mSessionUserDataAccess.openOrCreateStringMap(datasetName);
            whispersyncCalendarMap.fetch();
            Set<Map.Entry<String, String>> whispersyncCalendarSet = whispersyncCalendarMap.entrySet();

            for (Map.Entry<String, String> event : whispersyncCalendarSet) {
                if (event.getValue().equals(EMPTY_EVENT)) {
                    // Handle deleted events (event keys are mapped to value "0")

                    CalendarManager.deleteOriginalEvent(contentResolver, account, event.getKey(), batchOperation);
                    continue;
                } else {
                    // An event whose key already exists locally is updated; any other key is
                    // inserted, all queued in the shared batch.
                    boolean isUpdate = localEventMap.containsKey(event.getKey());
                    CalendarManager.addOrUpdateEvent(contentResolver, account, event.getValue(), mTimeZoneRegistry, calendarId, event.getKey(), null, isUpdate, batchOperation, mProtocol);
                }
            }

            // Copies the keys into a new set so that removing from it does not change
            // localEventMap. For example, local keys {a, b, null} with server keys {a, c} leave
            // {b}, and b is deleted. Local events with a null key are never deleted here.
            Set<String> eventsToDelete = new HashSet<String>(localEventMap.keySet());

            eventsToDelete.remove(null);
            eventsToDelete.removeAll(whispersyncCalendarMap.keySet());
            for (String eventKey : eventsToDelete) {
                CalendarManager.deleteOriginalEvent(contentResolver, account, eventKey, batchOperation);
            }
        } catch (SyncableDeletedException sde) {
            Logging.error(TAG, "RegeneratingCalendar: " + sde.getMessage());
        } finally {
            if (whispersyncCalendarMap != null) {
                whispersyncCalendarMap.close();
            }
        }

        Logging.protocol(TAG, "Finished calendar check: " + datasetName);
    }

    /**
     * Check if a given calendar is a customized name.
     * Otherwise, we display the calendar in the client as whatever the calendar
     * name was.
     */
    private String getDisplayName(String calendarName, String calendarHref, SyncableStringMap calendarDisplayNameMap) {
        // For example, a calendar named "Work" with no stored name shows as "Work"; the default
        // calendar always shows the localized resource string, whatever the map holds.
        String calendarDisplayName = calendarDisplayNameMap.get(calendarHref);
        if (calendarName.equals(mDefaultCalendarName)) {
            calendarDisplayName = mContext.getResources().getString(R.string.amazon_calendar_displayname);
        } else if (TextUtils.isEmpty(calendarDisplayName)) {
            calendarDisplayName = calendarName;
        }
        return calendarDisplayName;
    }

    /**
     * If no Amazon account is found any more, the failure is treated as a deregistration during
     * sync and logged as a warning instead of an error.
     */
    private void logIllegalStateException(String source, IllegalStateException ise) {
        if (AmazonCalendarUtils.getAmazonAccount(mContext) == null) {
            Logging.warn(TAG, source + ": Cancelled due to deregistration");
        } else {
            Logging.error(TAG, source + ": " + ise.getMessage());
        }
    }

    /**
     * Sets both the sync id and the name to the href derived from the calendar name, which is the
     * href that later lookups use as a key. Returns the id that CalendarManager.addCalendar gives
     * back for the new calendar.
     */
    private static long createAmazonCalendar(Context context, Account account, String calendarName, String displayName) {
        RawCalendar newLocalCalendar = new RawCalendar();
        newLocalCalendar.setAccount(account);
        newLocalCalendar.setSyncId(AmazonCalendarUtils.getHrefForCalendarName(calendarName));
        newLocalCalendar.setName(AmazonCalendarUtils.getHrefForCalendarName(calendarName));
        newLocalCalendar.setDisplayName(displayName);
        newLocalCalendar.setColor(AmazonCalendarUtils.getAmazonCalendarColor(context));
        newLocalCalendar.setTimeZone(Time.getCurrentTimezone());
        // owner access level
        newLocalCalendar.setPrivilege(700);
        newLocalCalendar.setHidden(false);
        newLocalCalendar.setSyncEvents(true);
        newLocalCalendar.setUsername(account.name);
        return CalendarManager.addCalendar(context, newLocalCalendar, new AmazonCalendarColors(context));
    }

    /**
     * Supplies calendar colors to CalendarManager; every call returns the color stored in
     * preferences and ignores the account, uid, index and primary flag.
     */
    private static class AmazonCalendarColors implements CalendarManager.Colors.Delegate {
        private final Context mContext;

        public AmazonCalendarColors(final Context context) {
            mContext = context;
        }

        @Override
        public int getCalendarColor(long accountId, String uid, int index, boolean isPrimary) {
            return Preferences.getPreferences(mContext).getAmazonCalendarColor();
        }
    }
}
