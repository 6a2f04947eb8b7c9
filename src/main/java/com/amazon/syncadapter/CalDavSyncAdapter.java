package com.amazon.syncadapter;

import android.accounts.Account;
import android.content.ContentProviderClient;
import android.content.ContentResolver;
import android.content.ContentValues;
import android.content.Context;
import android.content.Intent;
import android.content.SyncResult;
import android.database.Cursor;
import android.database.sqlite.SQLiteException;
import android.graphics.Color;
import android.net.Uri;
import android.os.Bundle;
import android.os.RemoteException;
import android.provider.CalendarContract;
import android.provider.CalendarContract.Calendars;
import android.provider.CalendarContract.Events;
import android.text.TextUtils;

import com.amazon.pim.logging.Logging;
import com.amazon.pim.sync.SyncException;
import com.amazon.pim.sync.calendar.CalendarManager;
import com.amazon.pim.sync.calendar.CalendarProtocolHelper;
import com.amazon.pim.sync.calendar.CompleteEvent;
import com.amazon.pim.sync.calendar.RawCalendar;
import com.amazon.pim.sync.utils.BatchOperation;
import com.amazon.pim.sync.webdav.SystemTimeZoneRegistryFactory;
import com.amazon.pim.sync.webdav.VEventUtils;
import com.amazon.syncadapter.caldav.CalDavApi;
import com.android.email.R;
import com.android.emailcommon.provider.EmailContent;
import com.android.emailcommon.provider.Mailbox;
import com.android.emailcommon.service.AccountServiceProxy;
import com.android.emailcommon.utility.WifiLockUtil;
import com.google.common.annotations.VisibleForTesting;

import java.io.IOException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

import net.fortuna.ical4j.model.TimeZoneRegistry;
import net.fortuna.ical4j.util.CompatibilityHints;

import org.apache.commons.lang.StringUtils;
import org.apache.http.client.ClientProtocolException;

/**
 * The CalDAV calendar sync adapter. It uploads local changes, reconciles the server's calendars with the local ones
 * and downloads new and changed events into the local calendar provider.
 */
public class CalDavSyncAdapter extends AbstractWebDavSyncAdapter implements CalendarManager.Colors.Delegate,
        CalendarProtocolHelper {

    // The CalDAV API
    private CalDavApi mApi;

    // The time zone registry, set up in pre-sync
    private TimeZoneRegistry mTimeZoneRegistry;

    /** Whether the next sync must download from the server regardless of the calendar revisions */
    private boolean mForceServerSync;

    /**
     * safeGetFromCalendarMap reads this projection by position, index 0 as the calendar _ID and
     * index 1 as its _SYNC_ID, so reordering the array changes which value becomes the map key.
     */
    private static final String[] CALENDAR_PROJECTION = { Calendars._ID, Calendars._SYNC_ID };
    private static final int SYNC_ID_COLUMN = 0;
    private static final int ID_COLUMN = 1;
    private HashMap<Long, String> mCalendarOrganizerMap = null;

    // Maximum number of events requested from the server at once
    private static final int MAX_EVENT_DETAIL_IDS = 50;

    // Used to indicate we have not resolved the email account ID of the provider
    private static final long NO_ACCOUNT = -1;

    // The provider account's ID
    private long mAccountId = NO_ACCOUNT;

    // Where we'll store invite messages for sending
    private ArrayList<EmailContent.Message> mOutgoingMailList = new ArrayList<EmailContent.Message>();

    /**
     * Messages from addInviteEmail and addCancelEmail wait here until commitEventMessagesToQueue
     * moves them into mOutgoingMailList, the list that performSync sends.
     */
    private ArrayList<EmailContent.Message> mOutgoingMailListForEvent = new ArrayList<EmailContent.Message>();

    /**
     * Read from the account in preSync. While false, no invite or cancel messages are built and
     * the outgoing list is never flushed.
     */
    private boolean mShouldSendInvites;

    // The calendar data selection string
    public final static String OWNER_CALENDARS_SELECTION = Calendars.OWNER_ACCOUNT + "=? AND "
            + Calendars.ACCOUNT_TYPE + "=?";

    /**
     * Constructor, lets the base class handle it
     *
     * @param context the context of the sync adapter
     */
    public CalDavSyncAdapter(final Context context) {
        // The hint is set through a static ical4j call, so relaxed parsing applies to all ical4j
        // parsing in the process, not only this adapter.
        super(context);
        // Parse events from the server in relaxed mode
        CompatibilityHints.setHintEnabled(CompatibilityHints.KEY_RELAXED_PARSING, true);
    }

    @Override
    protected boolean preSync(final Account account, final Bundle extras) {
        // When the base preSync refuses, nothing below runs and the fields keep their values from
        // the previous sync.
        boolean shouldStart = super.preSync(account, extras);
        if (shouldStart) {
            // Initialize the CalDAV API
            mApi =
                    new CalDavApi(mContext, mWebDavAccount.getCalDavBaseUrl(), mWebDavAccount.getAuthHeaders(),
                            "KindleFire", mWebDavAccount.getMetricChildCounter());

            mTimeZoneRegistry = SystemTimeZoneRegistryFactory.getSystemTimeZoneRegistry(mContext);
            // Reset on every sync so an id from an earlier account is never reused. It may stay
            // NO_ACCOUNT, and performSync tries again before sending invites.
            mAccountId = NO_ACCOUNT;
            if (mAccount != null) {
                mAccountId = AccountManagerUtils.updateAccountId(mContext, mAccount);
            }
            mShouldSendInvites = mWebDavAccount.shouldSendInvites();
            // Dropped so the organizer map is rebuilt from this sync's calendars.
            mCalendarOrganizerMap = null;
        }
        return shouldStart;
    }

    @Override
    public void onPerformSync(final Account account, final Bundle extras, final String authority,
            final ContentProviderClient provider, final SyncResult syncResult) {
        // If the UPLOAD extra is present, and it's true, then we don't do the "server -> calendar" part
        // unless a server sync has been forced.
        boolean shouldDownloadSync =
                !(extras.containsKey(ContentResolver.SYNC_EXTRAS_UPLOAD) && extras
                        .getBoolean(ContentResolver.SYNC_EXTRAS_UPLOAD));

        Logging.log("WebDavSync", "Caldav Calendar Sync Starting for ", account.type);

        if (preSync(account, extras)) {
            Logging.log("WebDavSync", "Caldav Calendar Sync Started for ", mAccountId);

            // Allocate a Wi-Fi lock for the entire sync operation
            long wifiLockId = System.currentTimeMillis();
            WifiLockUtil.acquireWifiLock(mContext, wifiLockId);
            // The Wi-Fi lock is released in finally, so an exception from performSync cannot leave
            // it held. postSync sits outside the try and runs only when performSync returns
            // normally.
            try {
                performSync(shouldDownloadSync);
            } finally {
                WifiLockUtil.releaseWifiLock(wifiLockId);
            }

            Logging.log("WebDavSync", "Caldav Calendar Sync Completed for ", mAccountId);
            postSync();
        } else {
            Logging.log("WebDavSync", "CalDav Calendar Sync count not start for ", account.type);
        }

    }

    /**
     * Uploads local changes, sends any invites they queued, then downloads. The order matters
     * because sendLocalChanges fills mOutgoingMailList through commitEventMessagesToQueue, so
     * invites can only be flushed after it.
     */
    private void performSync(final boolean shouldDownloadSync) {
        // Local changes are always uploaded first
        final Map<String, RawCalendar> dbCalendarMap = CalendarManager.getCalendars(mContentResolver, mAccount);

        for (final RawCalendar localCalendar : dbCalendarMap.values()) {
            final long calendarId = localCalendar.getId();
            final String calendarName = localCalendar.getName();
            Logging.log("WebDavSync", "Uploading local changes for calendar ", calendarId);
            CalendarManager.sendLocalChanges(mContentResolver, mAccount, mTimeZoneRegistry, this,
                    Long.toString(calendarId), calendarName, mAccount.name, this);
            Logging.log("WebDavSync", "Uploading local changes complete for calendar ", calendarId);
        }

        if (mShouldSendInvites) {
            // Resolve the account id if it could not be found in preSync()
            if (mAccountId == NO_ACCOUNT && mAccount != null) {
                mAccountId = AccountManagerUtils.updateAccountId(mContext, mAccount);
            }

            if (mAccountId != NO_ACCOUNT) {
                if (Logging.isProtocolLogging()) {
                    Logging.log("WebDavSync", "Sending email invites using account id ", mAccountId);
                }
                // Each queued message is saved to the Outbox first. One intent then asks the email
                // service to send everything for this account.
                for (final EmailContent.Message message : mOutgoingMailList) {
                    saveToMailbox(message, Mailbox.TYPE_OUTBOX);
                }

                if (mOutgoingMailList.size() > 0) {
                    // Ask the email service to send the queued messages
                    final Intent sendIntent = new Intent("com.android.email.SEND_INVITE_INTENT");
                    sendIntent.putExtra("ACCOUNT_ID", mAccountId);
                    mContext.startService(sendIntent);
                }
            } else {
                Logging.error("WebDavSync", "Did not send meeting responses as no Account id was found");
            }
            // The list is cleared in both branches, so messages queued while no account id could
            // be found are dropped rather than carried into the next sync.
            mOutgoingMailList.clear();
        }

        // A forced server sync downloads even when the sync was requested as upload-only.
        if (shouldDownloadSync || mForceServerSync) {
            // Get the root calendar
            final String rootCalendar = getRootCalendar();
            if (rootCalendar != null) {
                // We have the root, now retrieve the calendar list from the server
                List<CalendarInfo> calendarServerList = null;
                try {
                    Logging.log("WebDavSync", " Sending getCalendarList at " + System.currentTimeMillis());
                    calendarServerList = mApi.getCalendarList(rootCalendar);
                } catch (final SyncException e) {
                    handleSyncException(e);
                } catch (final ClientProtocolException e) {
                    Logging.exception("WebDavSync", e, "A client error occurred while trying to find the calendar list");
                } catch (final IOException e) {
                    Logging.exception("WebDavSync", e,
                            "An IO error occurred while attempting to find the calendar list");
                }
                Logging.log("WebDavSync", " Got getCalendarList at " + System.currentTimeMillis());
                doServerSyncs(calendarServerList, dbCalendarMap, mForceServerSync);
                // The flag is cleared even if the calendar list could not be fetched. When no root
                // calendar is found, the flag stays set for the next sync.
                mForceServerSync = false;
            } else {
                Logging.log("WebDavSync", "No root calendar found for " + mAccount.type);
            }
        }
    }

    /**
     * Reconciles the server calendar list with the local calendars and syncs the events of each valid calendar.
     */
    private void doServerSyncs(final List<CalendarInfo> calendarServerList,
            final Map<String, RawCalendar> dbCalendarMap, final boolean forceServerSync) {
        // A null list means the server query failed. Nothing is reconciled then, so a network
        // error never deletes local calendars.
        if (calendarServerList != null) {
            // Filter the list to accept or reject calendars
            final List<CalendarInfo> handledCalendarsFromServer =
                    mWebDavAccount.getSupportedCalendarList(calendarServerList);
            final Map<String, Long> validRawCalendarIds =
                    reconcileCalendars(handledCalendarsFromServer, dbCalendarMap);

            for (final CalendarInfo cal : handledCalendarsFromServer) {
                final String calendarHref = cal.getHref();
                // Calendars whose local insert failed have no id here and are skipped.
                if (validRawCalendarIds.containsKey(calendarHref)) {
                    final long calendarId = validRawCalendarIds.get(calendarHref);
                    // A forced sync passes a null revision, which never equals the server ctag, so
                    // the calendar is always synced.
                    doServerSyncIfNeeded(cal, calendarId, forceServerSync ? null : getLocalRevision(calendarHref,
                            dbCalendarMap));
                }
            }
        }
    }

    /**
     * Checks if local revision code matches server revision code. If not, performs sync with server
     */
    private void doServerSyncIfNeeded(final CalendarInfo cal, final long calendarId, final String localRevision) {
        // The href is logged only when sensitive logging is on. Otherwise the numeric id is
        // logged.
        final String loggingInfo = Logging.LOG_SENSITIVE_DATA ? cal.getHref() : Long.toString(calendarId);

        // A null local revision means the calendar was never synced. Only an exact, case-sensitive
        // ctag match skips the calendar.
        if (localRevision != null && localRevision.equals(cal.getCtag())) {
            Logging.log("WebDavSync", "Not Syncing (revision code equal) for calendar " + loggingInfo);
        } else {
            Logging.log("WebDavSync", "Syncing with server for calendar " + loggingInfo);

            boolean ret = syncEventListWithServer(cal, calendarId);

            Logging.log("WebDavSync",
                    "Syncing with server for calendar - " + loggingInfo + (ret ? " Complete" : " Error"));
            // On failure the old ctag stays, so the next sync finds the revisions unequal and
            // retries the whole calendar.
            if (ret) {
                // Store the server revision only after a successful sync.
                CalendarManager.updateCalendarRevInfo(mContentResolver, mAccount, calendarId, cal.getCtag());
            }
        }
    }

    /**
     * Get the revision code of a calendar from the local rep.
     * Return null if the calendar has not been synced at all.
     */
    private static String getLocalRevision(final String calendarHref,
            final Map<String, RawCalendar> dbCalendarMap) {
        String localRevisionString = null;
        if (calendarHref != null && dbCalendarMap != null && dbCalendarMap.containsKey(calendarHref)) {
            final RawCalendar rawCal = dbCalendarMap.get(calendarHref);
            if (rawCal != null) {
                localRevisionString = rawCal.getCtag();
            }
        }
        return localRevisionString;
    }

    private Map<String, Long> reconcileCalendars(final List<CalendarInfo> calendarServerList,
            final Map<String, RawCalendar> dbCalendarMap) {
        Logging.log("WebDavSync", "Reconciling calendars for account ", mAccount.type);

        final List<CalendarInfo> calendarsToInsert = new ArrayList<CalendarInfo>();

        final Map<String, Long> validRawCalendarIds = new HashMap<String, Long>();

        // This set starts with every local calendar. Each one matched by server href is taken out,
        // and those left over are removed locally.
        final Set<String> unHandledLocalCalendars = new HashSet<String>(dbCalendarMap.keySet());

        // Identify valid calendars and calendars to be added
        for (final CalendarInfo serverCal : calendarServerList) {
            if (dbCalendarMap.containsKey(serverCal.getHref())) {
                final RawCalendar clientCal = dbCalendarMap.get(serverCal.getHref());
                final long id = clientCal.getId();
                // check if other fields are same

                final String clientDisplayName = clientCal.getDisplayName();
                final String serverDisplayName = serverCal.getDisplayName();

                final int clientPrivilege = clientCal.getPrivilege();
                final int serverPrivilege = serverCal.getPrivilege();

                // StringUtils.equals is null-safe, so two null display names count as equal and
                // cause no update.
                if (!StringUtils.equals(clientDisplayName, serverDisplayName) || clientPrivilege != serverPrivilege) {
                    // update the values
                    CalendarManager.updateCalendarInfo(mContentResolver, mAccount, id,
                            serverDisplayName, serverPrivilege);

                    Logging.log("WebDavSync", "Updating calendar info(display name/previlege) for cal id: ", id);
                }

                validRawCalendarIds.put(serverCal.getHref(), id);
                unHandledLocalCalendars.remove(serverCal.getHref());
            } else {
                // We have a server calendar we don't have a map for yet
                calendarsToInsert.add(serverCal);
            }
        }

        // Remove unhandled ones
        for (final String removedKey : unHandledLocalCalendars) {
            final long calId = dbCalendarMap.get(removedKey).getId();
            final int del = CalendarManager.removeCalendar(mContentResolver, mAccount, calId);

            Logging.log("WebDavSync", "Removing invalid calendar:"
                    + (Logging.LOG_SENSITIVE_DATA ? removedKey : calId) + " , " + del);
        }

        for (final CalendarInfo newCal : calendarsToInsert) {
            long newRawCalId = addCalendarFromServer(newCal);
            // A value of -1 means the insert failed. Such a calendar gets no entry, so
            // doServerSyncs skips its events, and it is inserted again on the next sync.
            if (newRawCalId != -1) {
                validRawCalendarIds.put(newCal.getHref(), newRawCalId);
                Logging.log("WebDavSync", "Inserting new calendar: ", newRawCalId);
            }
        }
        return validRawCalendarIds;
    }

    /**
     * Tries the cached root URL first, then the cached principal URL, then the account's static
     * principal URL, then asks the server for the principal. Only a principal found on the server
     * is stored, not the static one. A failed lookup leaves rootCalendar as it was.
     */
    private String getRootCalendar() {
        // First attempt to get the root calendar from the account manager, it will be saved in the user data
        String rootCalendar = mAccountManager.getUserData(mAccount, "root_calendar_url");
        if (TextUtils.isEmpty(rootCalendar)) {
            // OK, first we'll need the principal
            String principalUrl = mAccountManager.getUserData(mAccount, "principal_url_calendar");
            // First get the provider specific location for the principal, if we don't already have it
            if (TextUtils.isEmpty(principalUrl)) {
                principalUrl = mWebDavAccount.getStaticCalDavPrincipalUrl();
            }
            if (TextUtils.isEmpty(principalUrl)) {
                try {
                    principalUrl = mApi.getPrincipalUrl();
                } catch (final SyncException e) {
                    handleSyncException(e);
                } catch (final ClientProtocolException e) {
                    Logging.exception("WebDavSync", e, "A client error occurred while trying to find the principal URL");
                } catch (final IOException e) {
                    Logging.exception("WebDavSync", e,
                            "An IO error occurred while attempting to find the principal URL");
                }

                // If we have a valid URL from the server, store it away
                if (!TextUtils.isEmpty(principalUrl)) {
                    mAccountManager.setUserData(mAccount, "principal_url_calendar", principalUrl);
                }
            }

            // If we have a valid principal URL, try asking for the root calendar URL
            if (!TextUtils.isEmpty(principalUrl)) {
                try {
                    rootCalendar = mApi.getRootCalendar(principalUrl);
                } catch (final SyncException e) {
                    handleSyncException(e);
                } catch (final ClientProtocolException e) {
                    Logging.exception("WebDavSync", e, "A client error occurred while trying to find the root calendar");
                } catch (final IOException e) {
                    Logging.exception("WebDavSync", e,
                            "An IO error occurred while attempting to find the root calendar");
                }

                // If we have a valid root calendar URL, store it in the account manager
                if (!TextUtils.isEmpty(rootCalendar)) {
                    mAccountManager.setUserData(mAccount, "root_calendar_url", rootCalendar);
                }

            }
        }
        return rootCalendar;
    }

    private boolean syncEventListWithServer(final CalendarInfo calendarInfo, final long calendarId) {

        boolean ret = false;
        final String calendarHref = calendarInfo.getHref();
        if (TextUtils.isEmpty(calendarHref)) {
            Logging.error("WebDavSync", "No HREF found for calendar from server with calendar ID "
                    + calendarId);
        } else {
            Map<String, String> eventIdListFromServer = null;
            try {
                eventIdListFromServer = mApi.getCalendarEventList(calendarHref);
            } catch (final ClientProtocolException e) {
                Logging.exception("WebDavSync", e, "A client error occurred while trying to find the calendar list");
            } catch (final SyncException e) {
                handleSyncException(e);
            } catch (final IOException e) {
                Logging.exception("WebDavSync", e,
                        "An IO error occurred while attempting to find the e list");
            }
            if (eventIdListFromServer == null) {
                // We were unable to retrieve the event list from the server
                Logging.error("WebDavSync", "Could not get the event Id list for "
                        + (Logging.LOG_SENSITIVE_DATA ? calendarInfo.getHref() : calendarId));
            } else {
                ret = applyRemoteChanges(eventIdListFromServer, calendarInfo, calendarId);
            }
        }
        return ret;
    }

    private boolean applyRemoteChanges(final Map<String, String> eventIdListFromServer,
            final CalendarInfo calendar, final long calendarId) {
        boolean ret = false;
        final String calendarHref = calendar.getHref();
        // Returns false when the href is null or any page of details fails. Deletions are applied
        // regardless of later failures, and the calendar's own href is removed from the caller's
        // map.
        if (calendarHref != null) {
            // Assume success until a page of events fails
            ret = true;

            // Make sure we don't sync the calendar itself
            eventIdListFromServer.remove(calendarHref);

            // Compute the delta between what we have and what the server has
            final ClientServerDelta delta =
                    ClientServerDelta.computeClientServerDelta(eventIdListFromServer,
                            CalendarManager.getEventMapForCalendar(
                                    mContext.getContentResolver(), calendarId));

            // First we'll apply the deletions to the local provider
            final Set<String> deleteList = delta.getDeleteEntriesSet();
            // One batch is shared by the deletions and every page of details. It is flushed as
            // soon as it holds more than MAX_EVENT_DETAIL_IDS operations and again at the end of
            // each phase, so pending operations never grow without bound.
            final BatchOperation batchOperation =
                    new BatchOperation(mContext.getContentResolver(),
                            CalendarContract.AUTHORITY);

            for (final String sourceId : deleteList) {
                Logging.warn("WebDavSync", "Deleting events from client");
                // A null source id is skipped, but the batch size is still checked.
                if (sourceId != null) {
                    CalendarManager.deleteOriginalEvent(mContext.getContentResolver(),
                            mAccount, sourceId, batchOperation);
                }
                if (batchOperation.size() > MAX_EVENT_DETAIL_IDS) {
                    batchOperation.execute();
                }
            }
            // Deletions are flushed before any details are fetched, so they are applied even if a
            // later page fails.
            batchOperation.execute();
            // Now do a paged retrieval of the details from the server and apply them

            // Consolidate the "adds" and "updates" since we must do a server GET of their detail data
            final Set<String> newEntriesSet = delta.getNewEntriesSet();
            final Set<String> updateEntriesSet = delta.getUpdateEntriesSet();

            final List<String> eventIdsToSync = new ArrayList<String>();
            // New ids come before updated ones. newEntriesSet later tells each fetched event
            // whether it is an insert or an update.
            eventIdsToSync.addAll(newEntriesSet);
            eventIdsToSync.addAll(updateEntriesSet);

            final int listSize = eventIdsToSync.size();
            // Pages hold at most MAX_EVENT_DETAIL_IDS ids. For 120 ids the pages start at 0, 50
            // and 100, with sizes 50, 50 and 20. The loop stops between pages once the account is
            // deleted.
            for (int startPos = 0; startPos < listSize && !mAccountDeleted.get(); startPos += MAX_EVENT_DETAIL_IDS) {
                final int thisPageSize = Math.min(MAX_EVENT_DETAIL_IDS, listSize - startPos);
                // With &= a failed page keeps the result false, while later pages still run.
                ret &=
                        syncRemoteEvents(calendar.getHref(), calendarId, batchOperation, newEntriesSet,
                                eventIdsToSync.subList(startPos, startPos + thisPageSize));
            }
        }
        return ret;
    }

    /**
     * Fetches the data of the given events from the server and adds or updates them locally.
     *
     * @return true if all events were retrieved and applied
     */
    private boolean syncRemoteEvents(final String calendarHref, final long calendarId,
            final BatchOperation batchOperation, final Set<String> newEntriesSet, final List<String> eventIdList) {
        boolean ret = true;
        if (eventIdList.size() > 0) {
            List<CalDavApi.EventData> eventDataList = null;
            try {
                eventDataList = mApi.getEventData(calendarHref, eventIdList);
                // A null or short reply marks the page as failed, but whatever events did come
                // back are still applied below.
                if (eventDataList == null || eventDataList.size() != eventIdList.size()) {
                    Logging.warn("WebDavSync",
                            "Unsuccessful acquisition of event data: "
                                    + (eventDataList == null ? "null" : eventDataList.size()));
                    ret = false;
                }
            } catch (final SyncException e) {
                ret = false;
                handleSyncException(e);
            } catch (final ClientProtocolException e) {
                ret = false;
                Logging.exception("WebDavSync", e,
                        "exception while getting contact details from the server");
            } catch (final IOException e) {
                ret = false;
                Logging.exception("WebDavSync", e,
                        "exception while getting contact details from the server");
            }

            if (eventDataList != null) {
                for (final CalDavApi.EventData eventData : eventDataList) {
                    // Events whose href is not in newEntriesSet are applied as updates.
                    ret &= addOrUpdateEventFromServer(eventData.getHref(), eventData.getEtag(),
                            eventData.getVCal(), calendarId, !newEntriesSet.contains(eventData.getHref()),
                                    batchOperation);
                    if (batchOperation.size() > MAX_EVENT_DETAIL_IDS) {
                        batchOperation.execute();
                    }
                }
                batchOperation.execute();
            }
        }
        return ret;
    }

    /**
     * Add a local calendar with the properties of a server collection
     *
     * @param calendar an instance of a calendar from the server
     * @return the id of the new local calendar
     */
    private long addCalendarFromServer(final CalendarInfo calendar) {
        final RawCalendar cal = new RawCalendar();
        cal.setAccount(mAccount);
        // mAccountId can still be NO_ACCOUNT here if preSync could not resolve it.
        cal.setEmailProviderAccountId(mAccountId);
        cal.setUsername(mAccount.name);
        cal.setDisplayName(calendar.getDisplayName());
        cal.setColor(calendar.getColor());
        cal.setName(calendar.getHref());
        cal.setCtag(calendar.getCtag());
        cal.setPrivilege(calendar.getPrivilege());
        // The href serves as both name and sync id. reconcileCalendars matches local calendars to
        // server ones by this href.
        cal.setSyncId(calendar.getHref());
        cal.setSyncEvents(true);
        cal.setPrimary(calendar.getPrimary());
        cal.setCtag(calendar.getCtag());

        long id = CalendarManager.addCalendar(mContext, cal, this);
        cal.setId(id);
        return id;
    }

    /**
     * Adds or updates a local event from its server vCalendar data; returns false if there is no data.
     */
    private boolean addOrUpdateEventFromServer(final String sourceId, final String eTag, final String vCal,
            final long calendarId, final boolean update, final BatchOperation batchOperation) {
        // Null or empty calendar data counts as a failure for the page.
        return vCal != null && !TextUtils.isEmpty(vCal) ? CalendarManager.addOrUpdateEvent(
                mContext.getContentResolver(), mAccount, vCal, mTimeZoneRegistry, calendarId, sourceId,
                eTag, update, batchOperation, this) : false;
    }

    @Override
    public void commitEventMessagesToQueue() {
        // Moves the staged messages of the current event into the send queue. Messages staged but
        // never committed remain here and go out with the next commit.
        mOutgoingMailList.addAll(mOutgoingMailListForEvent);

        mOutgoingMailListForEvent.clear();

    }

    @Override
    public void addCancelEmail(final long eventId) {
        try {
            if (mShouldSendInvites) {
                // 32 marks an outgoing meeting cancellation
                final EmailContent.Message msg = EmailUtils.createMessageForEventId(mContext, eventId,
                        32, mAccount.name);
                // A null message, or a RemoteException, means nothing is queued for this event.
                if (msg != null) {
                    if (Logging.isProtocolLogging()) {
                        final String mes = Logging.LOG_SENSITIVE_DATA ? ("to " + msg.mTo) : "";
                        Logging.log("WebDavSync", "Queueing cancel response for event id ",
                                eventId, mes);
                    }
                    mOutgoingMailListForEvent.add(msg);
                }
            }
        } catch (final RemoteException e) {
            Logging.exception("WebDavSync", e, "Exception while adding creating Cancel Email");
        }

    }

    @Override
    public void addInviteEmail(final long eventId) {
        try {
            if (mShouldSendInvites) {
                // 16 marks an outgoing meeting invite
                final EmailContent.Message msg = EmailUtils.createMessageForEventId(mContext, eventId,
                        16, mAccount.name);
                if (msg != null) {
                    if (Logging.isProtocolLogging()) {
                        final String mes = Logging.LOG_SENSITIVE_DATA ? ("to " + msg.mTo) : "";
                        Logging.log("WebDavSync", "Queueing invites for event id ", eventId, mes);
                    }
                    mOutgoingMailListForEvent.add(msg);
                }
            }
        } catch (final RemoteException e) {
            Logging.exception("WebDavSync", e, "Exception while adding creating Invite");
        }
    }

    /**
     * Save a given message to this account's mailbox of the given type, setting its account and mailboxKey
     * appropriately
     *
     * @param msg the outgoing message
     * @param type the type of the mailbox
     */
    private void saveToMailbox(final EmailContent.Message msg, final int type) throws IllegalStateException {
        // performSync calls this only after mAccountId is resolved. With a negative id the lookup
        // yields Mailbox.NO_MAILBOX, and that becomes the message's mailbox key.
        final long mailboxId = findOrCreateMailboxOfType(mAccountId, type);
        msg.mMailboxKey = mailboxId;
        msg.mAccountKey = mAccountId;
        msg.mFrom = mAccount.name;
        // Make sure we don't have Sync problems
        if (msg.mServerTimeStamp == 0) {
            msg.mServerTimeStamp = msg.mTimeStamp;
        }
        msg.save(mContext);
    }

    /**
     * Given an account id and a Mailbox type, return the id for a mailbox. If no such mailbox exists, automatically
     * create one.
     *
     * @param type the mailbox type
     * @return the mailboxId, or Mailbox.NO_MAILBOX if the account id or type is invalid
     */
    private synchronized long findOrCreateMailboxOfType(final long accountId, final int type) {
        // Negative ids or types return NO_MAILBOX here, while createMailbox throws for the same
        // input. Being synchronized keeps two callers on this adapter from both creating the
        // mailbox.
        if (accountId < 0 || type < 0)
            return Mailbox.NO_MAILBOX;
        long mailboxId;
        mailboxId = Mailbox.findMailboxOfType(mContext, accountId, type);
        // Create the mailbox if it doesn't exist
        if (mailboxId == Mailbox.NO_MAILBOX) {
            mailboxId = createMailbox(accountId, type);
        }
        return mailboxId;
    }

    /**
     * Given an account id and a mailbox type, create the mailbox.
     *
     * @param type the mailbox type
     * @return the mailboxId of the created mailbox
     */
    @VisibleForTesting
    long createMailbox(final long accountId, final int type) {
        if (accountId < 0 || type < 0) {
            final String mes = "Invalid arguments " + accountId + " " + type;
            Logging.error("Email", mes);
            throw new RuntimeException(mes);
        }
        final String mailboxName = getMailboxServerName(mContext, type);
        final Mailbox mailbox = Mailbox.newSystemMailbox(accountId, type, mailboxName);
        mailbox.save(mContext);
        return mailbox.mId;
    }

    private static String getMailboxServerName(final Context context, final int type) {
        int resId = -1;

        switch (type) {
            case Mailbox.TYPE_INBOX:
                resId = R.string.mailbox_name_server_inbox;
                break;
            case Mailbox.TYPE_OUTBOX:
                resId = R.string.mailbox_name_server_outbox;
                break;
            case Mailbox.TYPE_DRAFTS:
                resId = R.string.mailbox_name_server_drafts;
                break;
            case Mailbox.TYPE_TRASH:
                resId = R.string.mailbox_name_server_trash;
                break;
            case Mailbox.TYPE_SENT:
                resId = R.string.mailbox_name_server_sent;
                break;
            case Mailbox.TYPE_JUNK:
                resId = R.string.mailbox_name_server_junk;
                break;
        }

        // Any type without a case above gets an empty server name.
        return resId != -1 ? context.getString(resId) : "";
    }

    @Override
    public String getEventOrganizerForServer(final long calendarId, final String organizer) {
        // Only the account name itself is replaced, by the organizer mapped for the calendar. With
        // no mapped organizer the original value is kept.
        String retOrganizer = organizer;

        // For events sent to the server, the account name is replaced by the calendar's organizer

        if (TextUtils.equals(organizer, mAccount.name)) {
            retOrganizer = safeGetFromCalendarMap(calendarId);
        }

        if (retOrganizer == null) {
            retOrganizer = organizer;
        }
        return retOrganizer;
    }

    @Override
    public String getEventOrganizerForDb(final long calendarId, final String organizer) {
        // The calendar's organizer is stored locally as the account name
        final String organizerInMap = safeGetFromCalendarMap(calendarId);
        // StringUtils.equalsIgnoreCase treats two nulls as equal, so a null organizer on a
        // calendar with no mapped organizer is also stored as the account name.
        return StringUtils.equalsIgnoreCase(organizer, organizerInMap) ? mAccount.name : organizer;
    }

    private String safeGetFromCalendarMap(final long calendarId) {
        // The map is built once and reused until preSync resets it. If the query throws, an empty
        // map stays cached. Calendars added later in the same sync are never in it, so lookups for
        // them return null.
        if (mCalendarOrganizerMap == null) {
            mCalendarOrganizerMap = new HashMap<Long, String>();
            Cursor c = null;
            try {
                // Query for all calendars currently on the device for this account
                c = mContentResolver.query(Calendars.CONTENT_URI, CALENDAR_PROJECTION,
                        Calendars.ACCOUNT_NAME + "=? AND " + Calendars.ACCOUNT_TYPE + "=?",
                        new String[] { mAccount.name, mAccount.type }, null);

            } catch (final SQLiteException ex) {
                Logging.exception("WebDavSync", ex, "Exception while searching for calendar account");
            }

            if (c != null) {
                try {
                    while (c.moveToNext()) {
                        // The projection has _id at index 0 and _sync_id at index 1
                        final String calendarOrganizer = mWebDavAccount.getOrganizerForCalendar(c.getString(1));
                        final long id = c.getLong(0);
                        mCalendarOrganizerMap.put(id, calendarOrganizer);
                    }
                } finally {
                    c.close();
                }
            }

        }
        return mCalendarOrganizerMap.get(calendarId);
    }

    @Override
    public int getCalendarColor(final long accountId, final String uid, final int index,
            final boolean isPrimary) {
        // Blue is the fallback when the account service call fails.
        int retColor = Color.BLUE;
        try {
            final AccountServiceProxy proxy = new AccountServiceProxy(mContext);
            retColor = proxy.getCalendarColor(accountId, uid, index, isPrimary);
        } catch (final RemoteException e) {
            if (Logging.isProtocolLogging()) {
                Logging.exception("WebDavSync", e, "Error while getting calendar color invites for account "
                        + accountId);
            }
        }
        return retColor;
    }

    @Override
    protected String getAuthority() {
        return CalendarContract.AUTHORITY;
    }

    @Override
    protected Uri getAccountUri() {
        return CalendarContract.CONTENT_URI;
    }

    @Override
    protected WebDavApi getWebDavApi() {
        return mApi;
    }

    @Override
    public void forceServerSync() {
        // The flag is consumed by the next performSync, which then downloads even on an
        // upload-only request and ignores the stored ctags.
        mForceServerSync = true;
    }

    @Override
    public boolean deleteEvent(final String eventUri) throws ClientProtocolException, IOException, SyncException {
        return mApi.deleteEvent(eventUri);
    }

    @Override
    public String addOrUpdateEvent(final String eventUri, final CompleteEvent event, final boolean update)
            throws ClientProtocolException, IOException, SyncException {
        final String calendarEvent =
                VEventUtils.serializeCalendarEvent(event, mTimeZoneRegistry,
                        mWebDavAccount.isAppointmentOrganizerSupported());

        // The eTag stored in SYNC_DATA2 is sent with the request. addSyncInfo writes the value
        // returned by the server call back into SYNC_DATA2.
        return mApi.addOrUpdateEvent(eventUri, calendarEvent, update, getEventSyncInfo(event));
    }

    @Override
    public void addSyncInfo(final String apiReturnValue, final ContentValues updatedEventValues) {
        // We always save the eTag from event creation or updation into the sync_data2 column
        updatedEventValues.put(Events.SYNC_DATA2, apiReturnValue);
    }

    /**
     * Returns the stored eTag of the main instance, or null when there is no main instance.
     */
    private String getEventSyncInfo(final CompleteEvent event) {
        String eTag = null;
        if (event.mainEventInstance != null) {
            eTag = event.mainEventInstance.getStringInEventValues(Events.SYNC_DATA2);
        }
        return eTag;
    }
}
