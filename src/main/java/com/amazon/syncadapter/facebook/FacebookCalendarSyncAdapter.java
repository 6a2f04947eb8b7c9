/*
 * Keeps a device calendar for one account in step with a remote event service, working as an
 * Android sync adapter. onPerformSync stores the account, context and resolver in fields and runs
 * preSync, which builds the event API client and resolves the account's remote user id. It then
 * either refreshes one event on demand or calls performSync while holding a Wi-Fi lock.
 * performSync uploads local changes for every calendar through CalendarManager, passing this
 * adapter as protocol helper and exception handler. Unless the request is upload-only, it then
 * pulls the server's event ids, diffs them with local rows and writes deletes, inserts and updates
 * through batched provider operations.
 */
package com.amazon.syncadapter.facebook;

import static com.amazon.syncadapter.facebook.FacebookConstants.BATCH_OP_SIZE_THRESHOLD;
import static com.amazon.syncadapter.facebook.FacebookConstants.EXTENDED_PROPERTY_ATTENDEES;
import static com.amazon.syncadapter.facebook.FacebookConstants.LOG_TAG;
import static com.amazon.syncadapter.facebook.FacebookConstants.MAX_EVENT_DETAIL_IDS;
import static com.amazon.syncadapter.facebook.FacebookConstants.SNDS_URL;

import android.accounts.Account;
import android.content.AbstractThreadedSyncAdapter;
import android.content.ContentProviderClient;
import android.content.ContentResolver;
import android.content.ContentValues;
import android.content.Context;
import android.content.SyncResult;
import android.net.Uri;
import android.os.Bundle;
import android.provider.CalendarContract;
import android.provider.CalendarContract.Attendees;
import android.provider.CalendarContract.Events;
import android.provider.CalendarContract.ExtendedProperties;
import android.text.TextUtils;
import android.text.format.DateUtils;
import android.text.format.Time;
import android.util.Log;

import com.amazon.pim.logging.Logging;
import com.amazon.pim.platform.FacebookAccountHelper;
import com.amazon.pim.platform.api.FacebookAccountInterface;
import com.amazon.pim.platform.utils.FacebookCalendarUtils;
import com.amazon.pim.sync.SyncException;
import com.amazon.pim.sync.SyncExceptionHandler;
import com.amazon.pim.sync.calendar.CalendarManager;
import com.amazon.pim.sync.calendar.CalendarProtocolHelper;
import com.amazon.pim.sync.calendar.CompleteEvent;
import com.amazon.pim.sync.calendar.EventDetails;
import com.amazon.pim.sync.calendar.RawCalendar;
import com.amazon.pim.sync.utils.BatchOperation;
import com.amazon.pim.sync.utils.SyncAdapterUtils;
import com.amazon.pim.utils.AccountManagerDelegate;
import com.amazon.syncadapter.ClientServerDelta;
import com.android.emailcommon.utility.WifiLockUtil;

import java.io.IOException;
import java.net.MalformedURLException;
import java.net.URL;
import java.text.ParseException;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Set;

import org.apache.http.client.ClientProtocolException;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Serves CalendarManager.sendLocalChanges as both CalendarProtocolHelper and SyncExceptionHandler;
 * organizer values pass through unchanged in both directions, and the invite, cancel, queue,
 * forced-sync and exception callbacks do nothing.
 */
public class FacebookCalendarSyncAdapter extends AbstractThreadedSyncAdapter
        implements CalendarProtocolHelper, SyncExceptionHandler {

    /**
     * Account being synced, set at the start of each onPerformSync and read by every helper below,
     * so the helpers only work once a sync has begun.
     */
    private Account mAccount;
    private ContentResolver mContentResolver;
    private Context mContext;
    /**
     * Remote user id resolved in preSync; compared with attendee and owner ids and passed along
     * when uploading events.
     */
    private String mFacebookId;
    /**
     * Used to cache the remote user id in the account's user data under the key "id".
     */
    protected final AccountManagerDelegate mAccountManager;
    /**
     * Client for the remote event endpoints, rebuilt on each preSync; every server call, including
     * the upload callbacks, goes through it.
     */
    private FacebookEventApi facebookEventApi;

    /**
     * @return true if we can safely start the sync, false otherwise
     */
    protected boolean preSync(Account account, Bundle extras) {
        Logging.info(LOG_TAG, "Performing pre-sync checks for calendar");
        boolean ready = false;
        try {
            // Built before getFacebookId runs below, because that method falls back to this client
            // when no id is cached.
            facebookEventApi = new FacebookEventApi(new URL(SNDS_URL), mContext);
            FacebookAccountInterface facebookInterface = FacebookAccountHelper.getInstance(mContext);
            if (facebookInterface.isFacebookAccountLinked()) {
                Logging.info(LOG_TAG, "Account is linked");
                if (facebookInterface.hasPermissions(FacebookCalendarUtils.sPermissions)) {
                    Logging.info(LOG_TAG, "Account has calendar sync permissions");
                    // getFacebookId reads mAccount, which onPerformSync assigns before calling
                    // preSync.
                    mFacebookId = getFacebookId();
                    ready = true;
                } else {
                    Logging.info(LOG_TAG, "Account does not have calendar sync permissions");
                }
            } else {
                Logging.info(LOG_TAG, "Account is not linked");
            }
        } catch (MalformedURLException e) {
            Logging.exception(LOG_TAG, e);
        } catch (JSONException e) {
            Logging.exception(LOG_TAG, e);
        } catch (IOException e) {
            Logging.exception(LOG_TAG, e);
        }
        // Any failure (unlinked account, missing permissions, or a URL, JSON or IO error) ends
        // with setFacebookCalendarSyncEnabled(mAccount, false) before false is returned.
        if (!ready) {
            FacebookCalendarUtils.setFacebookCalendarSyncEnabled(mAccount, false);
        }

        return ready;
    }

    /**
     * autoInitialize true lets the framework handle initialization requests itself by marking the
     * account syncable, instead of calling onPerformSync for them.
     */
    public FacebookCalendarSyncAdapter(Context context) {
        super(context, true /* autoInitialize */);
        mAccountManager = AccountManagerDelegate.get(context);
    }

    @Override
    public void onPerformSync(Account account, Bundle extras, String authority,
            ContentProviderClient provider, SyncResult syncResult) {
        Logging.info(LOG_TAG, "Preparing to perform calendar sync");
        // Download is skipped only when SYNC_EXTRAS_UPLOAD is present and true; a missing key or
        // false means the server-to-client pass runs too. Local changes are uploaded in both
        // cases.
        boolean serverToClientSync = !extras.containsKey(ContentResolver.SYNC_EXTRAS_UPLOAD)
                || !extras.getBoolean(ContentResolver.SYNC_EXTRAS_UPLOAD);
        Logging.info(LOG_TAG,
                "Server to client sync " + (serverToClientSync ? "true" : "false"));
        // When true, FetchEventCalendarId and FetchEventEventId name a single event to refresh,
        // and the full sync is skipped.
        boolean isFetchEventDetailsOnly = extras
                .containsKey("FetchEventDetailsOnly")
                && extras.getBoolean("FetchEventDetailsOnly");
        Logging.info(LOG_TAG,
                "Fetch event details " + (isFetchEventDetailsOnly ? "true" : "false"));
        // Assigned before preSync, which reads mContext and mAccount.
        mAccount = account;
        mContext = getContext();
        mContentResolver = mContext.getContentResolver();

        Logging.info(LOG_TAG, "Calendar sync starting");

        if (preSync(account, extras)) {
            Logging.info(LOG_TAG, "Calendar sync started");

            boolean result;
            // Acquire WifiLock
            long wifiId = System.currentTimeMillis();
            // The timestamp in wifiId is the token that pairs this acquire with the release in the
            // finally block, which runs even if the sync throws.
            WifiLockUtil.acquireWifiLock(mContext, wifiId);
            try {
                if (isFetchEventDetailsOnly) {
                    // getLong yields 0 when the key is absent, and that 0 is then used as the
                    // calendar id.
                    Long calendarId = extras
                            .getLong("FetchEventCalendarId");
                    String eventId = extras.getString("FetchEventEventId");
                    result = fetchEventDetailsOnDemand(calendarId, eventId);
                } else {
                    result = performSync(serverToClientSync);
                }
            } finally {
                // Release WifiLock
                WifiLockUtil.releaseWifiLock(wifiId);
            }

            // The outcome is only logged; syncResult is never written, so the framework sees no
            // error counts from this adapter.
            Logging.info(LOG_TAG, "Calendar sync completed" + (result ? "" : " with error"));
        } else {
            Logging.info(LOG_TAG, "Could not start calendar sync");
        }
    }

    /**
     * Returns false only when the account has no calendar and one cannot be created. Per-calendar
     * upload or download failures are logged and leave the result true.
     */
    private boolean performSync(boolean serverToClientSync) {
        boolean result = true;

        // Get the list of existing calendars
        Map<String, RawCalendar> dbCalendarMap = CalendarManager.getCalendars(mContentResolver,
                mAccount);
        // An account without a calendar gets one inserted, and the map is reloaded so it contains
        // the new row and its id.
        if (dbCalendarMap.isEmpty()) {
            if (addFacebookCalendar() == null) {
                Logging.info(LOG_TAG, "Could not create calendar");
                return false;
            } else {
                dbCalendarMap = CalendarManager.getCalendars(mContentResolver,
                        mAccount);
            }
        }

        // Upload the local changes of each calendar
        Iterator<RawCalendar> iter = dbCalendarMap.values().iterator();
        // Every calendar's uploads finish before any download begins, so local edits reach the
        // server before the server list is compared with local rows.
        while (iter.hasNext()) {
            RawCalendar localCalendar = iter.next();

            long calendarId = localCalendar.getId();
            String name = localCalendar.getName();
            Logging.log(LOG_TAG, "uploading local change(s) for calendar ",
                    calendarId);
            // The calendar id is passed as a string together with mFacebookId; the returned count
            // is only logged.
            int sendChangesCount = CalendarManager.sendLocalChanges(mContentResolver,
                    mAccount, null, this, Long.toString(calendarId), name, mFacebookId, this);
            Logging.log(LOG_TAG, "uploading " + sendChangesCount + " local change(s) complete for calendar ",
                    calendarId);
        }

        // Skipped for upload-only requests, where SYNC_EXTRAS_UPLOAD is true.
        if (serverToClientSync) {
            // Sync with the server
            iter = dbCalendarMap.values().iterator();
            while (iter.hasNext()) {
                RawCalendar localCalendar = iter.next();
                Logging.info(LOG_TAG, "Syncing with server for calendar");
                boolean calendarResult = false;
                // An IO or JSON failure for one calendar is logged, and the loop moves on to the
                // next calendar.
                try {
                    calendarResult = syncEventListWithServer(localCalendar);
                } catch (IOException ioe) {
                    Log.e(LOG_TAG,
                            "An IO error occurred while attempting to find the list: " + ioe);
                } catch (JSONException je) {
                    Log.e(LOG_TAG,
                            "A json exception occurred while trying to find the calendar list: "
                                    + je);
                }
                Logging.info(LOG_TAG,
                        "Syncing with server for calendar" + (calendarResult ? " Complete" : " Error"));
            }
        }
        return result;
    }

    /**
     * Inserts through a sync-adapter URI built by SyncAdapterUtils.asSyncAdapter for mAccount.
     * Returns the new row's Uri, or null when the insert fails, which performSync treats as fatal.
     */
    private Uri addFacebookCalendar() {
        ContentValues cv = FacebookCalendarUtils.getNewCalendarContentValues(mContext,
                mAccount, mFacebookId);
        Uri creationUri = SyncAdapterUtils.asSyncAdapter(CalendarContract.Calendars.CONTENT_URI,
                mAccount);
        return mContentResolver.insert(creationUri, cv);
    }

    /**
     * Syncs all the events for the selected calendar from the server to the device.
     */
    private boolean syncEventListWithServer(RawCalendar calendarInfo) throws IOException,
            JSONException {
        // Collect the ids of all events and of the not yet replied ones
        Map<String, String> eventIdListFromServer = new HashMap<String, String>();
        // Both calls fill the same map, the second with the "not_replied" filter. If either
        // returns false, applyRemoteChanges is not called, so no local event is deleted on the
        // basis of a partial id list.
        if (facebookEventApi.getCalendarEventIdList(null, eventIdListFromServer)
                && facebookEventApi.getCalendarEventIdList("not_replied",
                        eventIdListFromServer)) {
            return applyRemoteChanges(eventIdListFromServer, calendarInfo);
        }
        return false;
    }

    /**
     * Diffs the server map against the calendar's local event map, deletes local events that the
     * server no longer lists, then fetches details for new and changed ids in chunks. The result
     * is the AND of every chunk's result, so one failed chunk makes it false while later chunks
     * still run.
     */
    private boolean applyRemoteChanges(Map<String, String> eventIdListFromServer,
            RawCalendar calendarInfo) {
        boolean result = true;

        // Compute deltas, identify new events
        ClientServerDelta delta = ClientServerDelta
                .computeClientServerDelta(eventIdListFromServer,
                        CalendarManager.getEventMapForCalendar(mContext.getContentResolver(),
                                calendarInfo.getId()));

        // Delete old entries
        Set<String> deleteList = delta.getDeleteEntriesSet();

        BatchOperation batchOperation = new BatchOperation(mContext.getContentResolver(),
                CalendarContract.AUTHORITY);

        // Null source ids are skipped, but the batch size is still checked on each pass.
        for (String sourceId : deleteList) {
            Log.w(LOG_TAG, "Deleting events from client");
            if (sourceId != null) {
                CalendarManager.deleteOriginalEvent(mContext.getContentResolver(), mAccount,
                        sourceId,
                        batchOperation);
            }
            // Do the batch execute if needed
            if (batchOperation.size() > BATCH_OP_SIZE_THRESHOLD) {
                // Flushing once the batch passes BATCH_OP_SIZE_THRESHOLD keeps each apply bounded;
                // whatever remains is flushed after the loop.
                batchOperation.execute();
            }
        }

        // Execute batch operation
        batchOperation.execute();

        // Update/Add entries
        final Set<String> newEntriesSet = delta.getNewEntriesSet();
        final Set<String> updateEntriesSet = delta.getUpdateEntriesSet();
        // New ids come first, then updated ones; newEntriesSet is passed along so each fetched
        // event can be sorted into insert or update.
        List<String> eventIdsToSync = new ArrayList<String>();
        eventIdsToSync.addAll(newEntriesSet);
        eventIdsToSync.addAll(updateEntriesSet);

        // Sync in batches of at most MAX_EVENT_DETAIL_IDS events
        int listSize = eventIdsToSync.size();
        for (int i = 0; i < listSize; i += MAX_EVENT_DETAIL_IDS) {
            // Example: 120 ids with MAX_EVENT_DETAIL_IDS 50 give the sublists [0,50), [50,100) and
            // [100,120), because the last chunk takes min(50, 20) = 20.
            int toIndex = i + Math.min(MAX_EVENT_DETAIL_IDS, listSize - i);
            // The single batchOperation is shared across chunks, and syncRemoteEvents executes it
            // after applying each chunk's fetched events.
            result &= syncRemoteEvents(calendarInfo.getId(), batchOperation, newEntriesSet,
                    eventIdsToSync.subList(i, toIndex));
        }
        return result;
    }

    /**
     * Refreshes one event by id. Because newEntriesSet is empty, the event is handled as an
     * update, so its local row is looked up through CalendarManager.getEventId before it is
     * persisted.
     */
    private boolean fetchEventDetailsOnDemand(long calendarId, String eventId) {
        boolean result = true;

        BatchOperation batchOperation = new BatchOperation(mContentResolver,
                CalendarContract.AUTHORITY);
        // Update/Add entries
        final Set<String> newEntriesSet = new HashSet<String>();
        List<String> eventIdList = new ArrayList<String>();
        eventIdList.add(eventId);
        result = syncRemoteEvents(calendarId, batchOperation, newEntriesSet, eventIdList);
        return result;
    }

    /**
     * Fetches details for one chunk of ids and writes each event into the batch. An empty list
     * returns true without a request. The result turns false when the call throws, returns null,
     * or returns a different number of objects than were requested; on a count mismatch, the
     * objects that did arrive are still applied.
     */
    private boolean syncRemoteEvents(long calendarId, BatchOperation batchOperation,
            final Set<String> newEntriesSet, List<String> eventIdList) {
        List<JSONObject> eventDataList = null;
        boolean result = true;
        if (eventIdList.size() > 0) {
            try {
                eventDataList = facebookEventApi.getEventData(eventIdList);
                if (eventDataList == null || eventDataList.size() != eventIdList.size()) {
                    Logging.warn(
                            LOG_TAG,
                            "Unsuccessful acquisition of event data: "
                                    + (eventDataList != null ? eventDataList.size() : 0));
                    result = false;
                }
            } catch (ClientProtocolException e) {
                result = false;
                Logging.error(LOG_TAG,
                        "exception while getting contact details from the server" + e);
            } catch (IOException e) {
                result = false;
                Logging.error(LOG_TAG,
                        "exception while getting contact details from the server" + e);
            } catch (JSONException e) {
                result = false;
                Logging.error(LOG_TAG,
                        "JSON exception while getting contact details from the server"
                                + e);
            }
            if (eventDataList != null) {
                for (JSONObject eventData : eventDataList) {
                    try {
                        // Insert or update is decided per event by its own "id": ids absent from
                        // newEntriesSet count as updates. A JSONException on one event is printed
                        // and the loop goes on without changing the result.
                        addOrUpdateEventFromServer(eventData, calendarId, !newEntriesSet
                                .contains(eventData.getString("id")),
                                batchOperation);
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }

                    // Check if we've reached the max size of the batch,
                    // and if so, execute the batch
                    if (batchOperation.size() > BATCH_OP_SIZE_THRESHOLD) {
                        batchOperation.execute();
                    }
                }
                // Final flush of whatever remains below the threshold.
                batchOperation.execute();
            }
        }
        return result;
    }

    /**
     * Reads the id cached in the account's user data; when that is empty it asks the server and
     * caches any non-empty answer, so later syncs skip the request. It can still return an empty
     * id, and preSync reports ready in that case.
     */
    private String getFacebookId() throws JSONException, IOException {
        // Get the Facebook id stored for the account
        String id = mAccountManager.getUserData(mAccount,
                "id");
        if (TextUtils.isEmpty(id)) {
            // Fetch it from the server
            id = facebookEventApi.getFacebookId();
            if (!TextUtils.isEmpty(id)) {
                // Store it in the account user data
                mAccountManager.setUserData(mAccount,
                        "id", id);
            }
        }
        return id;
    }

    /**
     * Fills an EventDetails from the JSON (attendees, reminders, event columns) and persists it.
     * For updates, the local row id is found by calendar and server id and passed as
     * originalEventId; for new events it stays null. A null event is ignored.
     */
    private void addOrUpdateEventFromServer(JSONObject event, long calId, boolean update,
            BatchOperation batchOperation)
            throws JSONException {
        if (event != null) {
            EventDetails eventDetails = new EventDetails();
            addAttendees(event, eventDetails);
            addReminders(event, eventDetails);
            addEventValues(event, eventDetails, calId);
            eventDetails.updateEventLinkFields();
            String originalEventId = null;
            if (update) {
                originalEventId = CalendarManager.getEventId(mContentResolver, calId,
                        event.getString("id"));
            }
            CalendarManager.persistEventGeneral(mContentResolver, mAccount, originalEventId,
                    batchOperation, eventDetails, false, true);
        }
    }

    /*
     * Extracts the event elements from the event JSON response
     */
    private void addEventValues(JSONObject eventData, EventDetails eventDetails, long calId)
            throws JSONException {
        // The puts below go into the values held by eventDetails. getString throws when
        // updated_time, privacy, name, id or start_time is missing, which abandons this event,
        // while optString gives an empty string for a missing description or location.
        ContentValues cv = eventDetails.getEventValues();

        cv.put(Events.SYNC_DATA2, eventData.getString("updated_time"));
        cv.put(Events.SYNC_DATA3, eventData.getString("privacy"));
        cv.put(Events.CALENDAR_ID, calId);
        cv.put(Events.TITLE, eventData.getString("name"));
        cv.put(Events.DESCRIPTION, eventData.optString("description"));
        cv.put(Events.EVENT_LOCATION, eventData.optString("location"));

        String syncId = eventData.getString("id");
        // The server id fills both _SYNC_ID and SYNC_DATA1, the same pair addSyncInfo sets for
        // uploaded events.
        cv.put(Events._SYNC_ID, syncId);
        cv.put(Events.SYNC_DATA1, syncId);

        // is_date_only chooses the parser: date-only format for all-day events, date-time format
        // otherwise. A parse failure is logged and leaves the date null, so DTSTART is not
        // written.
        boolean isAllDay = eventData.optBoolean("is_date_only");
        String startStr = eventData.getString("start_time");
        Date startDate = null;
        if (!TextUtils.isEmpty(startStr)) {
            try {
                if (isAllDay) {
                    startDate = FacebookEventApi.newDateFormat().parse(startStr);
                } else {
                    startDate = FacebookEventApi.newDatetimeFormat().parse(startStr);
                }
            } catch (ParseException ex) {
                Logging.exception(LOG_TAG, ex, "Exception while parsing start time");
            }
        }
        // -1 marks a missing start and keeps the all-day duration calculation below from running.
        long startMs = -1;
        if (startDate != null) {
            startMs = startDate.getTime();
            cv.put(Events.DTSTART, startMs);
        }

        // Fall back to UTC for all-day events or when no timezone is given
        String timeZone = eventData.optString("timezone");
        if (isAllDay || TextUtils.isEmpty(timeZone)) {
            timeZone = Time.TIMEZONE_UTC;
        }
        cv.put(Events.EVENT_TIMEZONE, timeZone);

        // Convert to an int, use 1 or 0 for true or false
        cv.put(Events.ALL_DAY, isAllDay ? 1 : 0);

        // Parse the end time, if any
        String endStr = eventData.optString("end_time");
        Date endDate = null;
        if (!TextUtils.isEmpty(endStr)) {
            try {
                if (isAllDay) {
                    endDate = FacebookEventApi.newDateFormat().parse(endStr);
                } else {
                    endDate = FacebookEventApi.newDatetimeFormat().parse(endStr);
                }
            } catch (ParseException ex) {
                Logging.exception(LOG_TAG, ex, "Exception while parsing end time");
            }
        }

        if (endDate != null) {
            long endMs = endDate.getTime();
            cv.put(Events.DTEND, endMs);
            // setting duration
            if (isAllDay && startMs != -1) {
                // Example: an all-day event running from one midnight to the midnight three days
                // later gives (endMs - startMs) / DAY_IN_MILLIS = 3, so DURATION is "P3D"; a span
                // under one day yields 0 and no DURATION.
                int numDays = (int) ((endMs - startMs) / DateUtils.DAY_IN_MILLIS);
                if (numDays > 0) {
                    cv.put(Events.DURATION, String.format("P%dD", numDays));
                }
            }
        } else {
            // A timed event without an end time gets a one-hour duration, P1H.
            if (!isAllDay) {
                cv.put(Events.DURATION, "P1H");
            } else {
                // All-day events without an end time last one day
                cv.put(Events.DTEND, startMs + DateUtils.DAY_IN_MILLIS);
            }
        }

        // Every event taken from the server is stored as confirmed.
        cv.put(Events.STATUS, Events.STATUS_CONFIRMED);

        // The owner's id, when present, is stored as ORGANIZER and compared with mFacebookId.
        JSONObject creator = eventData.optJSONObject("owner");
        if (creator != null) {
            String organizer = creator.getString("id");
            cv.put(Events.ORGANIZER, organizer);
            boolean isSelfOrganizer = TextUtils.equals(organizer, mFacebookId);
            boolean attendeeListContainsSelf = true;

            if (isSelfOrganizer && !attendeeListContainsSelf) {
                cv.put(Events.SELF_ATTENDEE_STATUS, Attendees.ATTENDEE_STATUS_ACCEPTED);
                cv.put(Events.HAS_ATTENDEE_DATA, 1);
            }
        }
    }

    private void addReminders(JSONObject event, EventDetails eventDetails) {
        // Reminders are not synced
    }

    /**
     * Turns each entry of invited.data into an attendee row with the user id as email, an optional
     * name and a mapped status: "attending", "declined" and "unsure" become accepted, declined and
     * tentative, and anything else becomes none. A missing "invited" or "data" adds nothing; an
     * entry without id or rsvp_status throws and abandons the whole event.
     */
    private void addAttendees(JSONObject event, EventDetails eventDetails) throws JSONException {
        List<ContentValues> alist = eventDetails.getAttendeeValuesList();
        JSONObject invitedJSON = event.optJSONObject("invited");
        if (invitedJSON != null) {
            JSONArray plist = invitedJSON.optJSONArray("data");
            if (plist != null) {
                StringBuilder attendeeListSb = new StringBuilder();
                for (int i = 0; i < plist.length(); ++i) {
                    ContentValues ai = new ContentValues();

                    JSONObject attendeeJSON = plist.getJSONObject(i);

                    String id = attendeeJSON.getString("id");
                    String rsvp_status = attendeeJSON.getString("rsvp_status");
                    String name = attendeeJSON.optString("name");

                    // The Facebook id is stored as the attendee email
                    ai.put(Attendees.ATTENDEE_EMAIL, id);

                    if (!TextUtils.isEmpty(name)) {
                        ai.put(Attendees.ATTENDEE_NAME, name);
                    }

                    int statusType = Attendees.ATTENDEE_STATUS_NONE;
                    if (TextUtils.equals(rsvp_status, "attending")) {
                        statusType = Attendees.ATTENDEE_STATUS_ACCEPTED;
                    } else if (TextUtils.equals(rsvp_status, "declined")) {
                        statusType = Attendees.ATTENDEE_STATUS_DECLINED;
                    } else if (TextUtils.equals(rsvp_status, "unsure")) {
                        statusType = Attendees.ATTENDEE_STATUS_TENTATIVE;
                    } else if (TextUtils.equals(rsvp_status, "not_replied")) {
                        statusType = Attendees.ATTENDEE_STATUS_NONE;
                    }
                    ai.put(Attendees.ATTENDEE_STATUS, statusType);

                    // Example: invited ids 100, 200 and 300 with mFacebookId 200 give the list
                    // "100,300", while the user's own attendee row is still added.
                    if (!TextUtils.equals(id, mFacebookId)) {
                        if (attendeeListSb.length() > 0) {
                            attendeeListSb.append(',');
                        }
                        attendeeListSb.append(id);
                    }

                    alist.add(ai);
                }
                // Added even when data is an empty array, in which case the stored value is an
                // empty string.
                List<ContentValues> extendedValues = eventDetails.getExtendedValuesList();
                ContentValues attendeeList = new ContentValues();
                attendeeList.put(ExtendedProperties.NAME, EXTENDED_PROPERTY_ATTENDEES);
                attendeeList.put(ExtendedProperties.VALUE, attendeeListSb.toString());
                extendedValues.add(attendeeList);
            }
        }
    }

    /**
     * Returns false only when the API throws a JSONException; IO, protocol and sync exceptions
     * propagate to the caller.
     */
    @Override
    public boolean deleteEvent(String id) throws ClientProtocolException,
            IOException, SyncException {
        boolean success;
        try {
            facebookEventApi.deleteEvent(id);
            success = true;
        } catch (JSONException e) {
            e.printStackTrace();
            success = false;
        }
        return success;
    }

    /**
     * Returns the server's source id, or null when the API throws a JSONException; other
     * exceptions propagate. mFacebookId is sent along with the event.
     */
    @Override
    public String addOrUpdateEvent(String id, CompleteEvent event, boolean update)
            throws ClientProtocolException, IOException, SyncException {
        String eventSourceId = null;
        try {
            eventSourceId = facebookEventApi.addOrUpdateEvent(event, update,
                    mFacebookId);
            Logging.log(LOG_TAG, "eventSourceId to add is ", eventSourceId);
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return eventSourceId;
    }

    @Override
    public void addInviteEmail(long eventId) {
        // No-op for Facebook
    }

    @Override
    public void addCancelEmail(long eventId) {
        // No-op for Facebook
    }

    @Override
    public void handleSyncException(SyncException e) {
        // No-op for Facebook
    }

    @Override
    public String getEventOrganizerForDb(long calId, String organizer) {
        // The organizer is stored unchanged
        return organizer;
    }

    @Override
    public String getEventOrganizerForServer(long calId, String dbOrganizer) {
        // The organizer is sent unchanged
        return dbOrganizer;
    }

    @Override
    public void commitEventMessagesToQueue() {
        // No-op for Facebook
    }

    /**
     * Copies a non-empty server id into _SYNC_ID and SYNC_DATA1; a null or empty id leaves the
     * values unchanged.
     */
    @Override
    public void addSyncInfo(String s, ContentValues contentValues) {
        if (!TextUtils.isEmpty(s)) {
            contentValues.put(CalendarContract.Events._SYNC_ID, s);
            contentValues.put(CalendarContract.Events.SYNC_DATA1, s);
        }
    }

    @Override
    public void forceServerSync() {
        // No-op for Facebook
    }
}
