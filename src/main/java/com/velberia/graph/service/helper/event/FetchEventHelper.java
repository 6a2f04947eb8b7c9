/*
 * Pulls one calendar's events from Microsoft Graph delta queries and mirrors them into the Android
 * calendar provider as batched content-provider operations. fetch asks getEventsInCal for the
 * first page, then walks the next-page links, handing each page to handlerEventList. Each removed
 * event becomes a queued delete, and every other event becomes a delete plus a fresh insert built
 * by addEvent together with its attendee, reminder and extended-property rows. All of these share
 * the mOps queue, which commit flushes. Progress lives in the mailbox's sync key and load-more
 * token and in a per-account month key kept through SpUtil.
 */
package com.velberia.graph.service.helper.event;

import android.accounts.Account;
import android.content.ContentProviderOperation;
import android.content.ContentValues;
import android.content.Context;
import android.content.OperationApplicationException;
import android.net.Uri;
import android.os.Build;
import android.os.RemoteException;
import android.provider.CalendarContract;
import android.provider.CalendarContract.Attendees;
import android.provider.CalendarContract.Events;
import android.provider.CalendarContract.ExtendedProperties;
import android.provider.CalendarContract.Reminders;
import android.text.Html;
import android.text.TextUtils;

import com.android.emailcommon.provider.Mailbox;
import com.velberia.exchange.adapter.CalendarSyncParser;
import com.android.exchange.adapter.AbstractSyncAdapter.Operation;
import com.android.exchange.utility.CalendarUtilities;
import com.velberia.graph.service.GraphSyncHandler;
import com.velberia.graph.service.bean.FirstFetcEventResponseInfo;
import com.velberia.graph.utils.GraphUtils;
import com.velberia.mail.graph.graph.api.EventApi;
import com.velberia.mail.graph.graph.odata.builder.BaseOdata;
import com.velberia.mail.graph.graph.odata.builder.HeaderOdata;
import com.velberia.mail.graph.graph.odata.builder.OdataBuilder;
import com.velberia.mail.graph.utils.Ms365LogUtils;
import com.velberia.mail.graph.utils.SpUtil;
import com.velberia.mail.graph.utils.Utils;
import android.util.Pair;
import com.microsoft.graph.models.extensions.Attendee;
import com.microsoft.graph.models.extensions.EmailAddress;
import com.microsoft.graph.models.extensions.Event;
import com.microsoft.graph.models.extensions.ItemBody;
import com.microsoft.graph.models.extensions.Location;
import com.microsoft.graph.models.extensions.Recipient;
import com.microsoft.graph.models.extensions.ResponseStatus;
import com.microsoft.graph.models.generated.AttendeeType;
import com.microsoft.graph.models.generated.BodyType;
import com.microsoft.graph.models.generated.EventType;
import com.microsoft.graph.models.generated.FreeBusyStatus;
import com.microsoft.graph.models.generated.ResponseType;
import com.microsoft.graph.models.generated.Sensitivity;
import com.microsoft.graph.options.Option;
import com.microsoft.graph.requests.extensions.IEventDeltaCollectionPage;
import com.microsoft.graph.requests.extensions.IEventDeltaCollectionRequestBuilder;
import com.microsoft.identity.client.exception.MsalException;

import java.io.IOException;
import java.text.SimpleDateFormat;
import java.time.ZoneOffset;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.List;
import java.util.TimeZone;

/**
 * Turns delta pages into provider operations; one instance serves one account, one mailbox and one
 * server calendar.
 */
public class FetchEventHelper extends BaseEventHelper {
    private static final String TAG = "EventUtils.fetch";
    /**
     * Queue size at which a non-forced commit applies the batch.
     */
    public static final int MAX_OPS_PEER_BATCH = 50;
    /**
     * Above this many attendees the attendee rows are not written and the list is marked redacted
     * instead.
     */
    private static final int MAX_SYNCED_ATTENDEES = 50;
    // Placeholder operation in mOps, replaced by the real event insert once its values are built
    private static final Operation PLACEHOLDER_OPERATION = new Operation(
            ContentProviderOperation.newInsert(Uri.EMPTY));

    /**
     * Running number of events handled by this instance, used only in the per-event debug log.
     */
    int count = 0;

    private final Uri mAsSyncAdapterEvents;
    /**
     * Shared queue of pending provider operations that every add, delete and rollback in this
     * class edits by index.
     */
    private final CalendarSyncParser.CalendarOperations mOps;
    /**
     * Prefix of the preference key that stores the zero-based "year-month" of the last full range
     * query.
     */
    public static final String event_delta_last_date_key = "event_delta_last_date_";
    private final String lastDeltaDateKey ;
    /**
     * Builds sync-adapter URIs for the attendee, event, reminder and extended-property tables, all
     * scoped to the account's email and the Graph account type, so queued writes run as the sync
     * adapter.
     */
    public FetchEventHelper(Context context, Account systemAccount, com.android.emailcommon.provider.Account localAccount,
                            Mailbox box, long serverCalendarId) {
        super(context, systemAccount, localAccount, box, serverCalendarId);
        Uri attendeeUri = asSyncAdapter(Attendees.CONTENT_URI, localAccount.mEmailAddress, GraphSyncHandler.GRAPH_ACCOUNT_MANAGER_TYPE);
        mAsSyncAdapterEvents = asSyncAdapter(Events.CONTENT_URI, localAccount.mEmailAddress, GraphSyncHandler.GRAPH_ACCOUNT_MANAGER_TYPE);
        Uri reminderUri = asSyncAdapter(Reminders.CONTENT_URI, localAccount.mEmailAddress, GraphSyncHandler.GRAPH_ACCOUNT_MANAGER_TYPE);
        Uri EXTENDED_PROPERTIES_URI = asSyncAdapter(ExtendedProperties.CONTENT_URI, localAccount.mEmailAddress, GraphSyncHandler.GRAPH_ACCOUNT_MANAGER_TYPE);
        mOps = new CalendarSyncParser.CalendarOperations(resolver, attendeeUri, mAsSyncAdapterEvents, reminderUri, EXTENDED_PROPERTIES_URI);
        // One month key per account email, so several accounts keep separate fetch windows.
        lastDeltaDateKey = event_delta_last_date_key + localAccount.mEmailAddress;
    }


    public void fetch() throws IOException {
        // Window sent on a fresh query: from the first of the month three months back to the first
        // of the month four months ahead. For example, a call in month M covers month M-3 through
        // the end of month M+3.
        List<Option> options = OdataBuilder.newIntance()
                .with(new BaseOdata("startDateTime").setValue(getFetchEventsTime(-3)))//前3个月
                .with(new BaseOdata("endDateTime").setValue(getFetchEventsTime(3)))
                .build();

        // Header asking the service for pages of at most 10 events; later page requests send only
        // this header, because the next-page URL already carries the query.
        List<Option> headOptions = OdataBuilder.newIntance()
                .withHeader(HeaderOdata.getPreferData().withMaxPageSizeHeader(10))
                .build();
        // The first request carries both the date range and the page-size header.
        options.addAll(headOptions);
        try {
            // Either a fresh range query or a resume from a saved token; the helper decides from
            // the stored month and the mailbox tokens.
            FirstFetcEventResponseInfo responseInfo = getEventsInCal(options);
            IEventDeltaCollectionPage firstPage = responseInfo.getPage();
            String needUpdateDeltaDate = responseInfo.getNeedUpdateDeltaDate();

            // The month is stored before any page is processed, so it stays saved even if a later
            // page fails.
            if (!TextUtils.isEmpty(needUpdateDeltaDate)) {
                SpUtil.getInstace().save(lastDeltaDateKey, needUpdateDeltaDate);
            }

            // The next link is read before handlerEventList runs, and the loop below uses it to
            // decide whether to continue.
            IEventDeltaCollectionRequestBuilder nextPage = firstPage.getNextPage();
            //处理第一次拉取的数据
            handlerEventList(firstPage);

            // firstPage is reused as the current page, so after the loop it holds the last page,
            // which is the one carrying the delta link.
            while (nextPage != null) {
                firstPage = EventApi.getEventsDeltaInCalendar(nextPage, headOptions);
                nextPage = firstPage.getNextPage();
                handlerEventList(firstPage);
            }
            String deltaLink = firstPage.deltaLink();
            // Forced flush of whatever is still queued, mainly deletes that were not followed by
            // an update.
            commit(true);

            //更新syncKey
            mailbox.mSyncKey = deltaLink;
            // Writes the new delta link to the mailbox row, so the next fetch in the same month
            // resumes from it instead of re-reading the whole window.
            ContentValues syncValue = new ContentValues();
            syncValue.put("syncKey", mailbox.mSyncKey);
            resolver.update(Mailbox.CONTENT_URI, syncValue, "_id=?", new String[]{String.valueOf(mailbox.mId)});

        } catch (Exception e) {
            // Any failure, including authentication, interruption and batch errors, is logged and
            // rethrown as IOException with the cause kept.
            Ms365LogUtils.e(TAG+" error:", e);
            throw new IOException(e);
        }
    }

    /**
     * Performs batch operation if the number of pending operations meets (or exceeds)
     * {@link #MAX_OPS_PEER_BATCH} or a flag to force it is set.
     *
     * @param force flag to force the batch operation
     */
    private void commit(boolean force)
            throws RemoteException, OperationApplicationException {
        // Read once, so the threshold check uses the size from before the batch is applied.
        final int ops = mOps.size();
        if (force || ops >= MAX_OPS_PEER_BATCH) {
            // Sends the whole queue in one batch to the calendar authority, then empties it so the
            // next event starts from index 0.
            CalendarSyncParser.applyBatch(resolver, CalendarContract.AUTHORITY, mOps, 0);
            mOps.clear();
        }
    }


    /**
     * Fetches the first delta page: resumes from the saved token within the same month,
     * otherwise starts over with the date range options.
     * @param options
     * @return the first page and the month to save, or null when resuming from a token
     */
    private FirstFetcEventResponseInfo getEventsInCal(List<Option> options) throws MsalException, InterruptedException {
        IEventDeltaCollectionPage iEventDeltaCollectionPage;
        // An empty default never equals the current month, so the first fetch for an account
        // always takes the full range query.
        String lastDeltaDate = SpUtil.getInstace().getString(lastDeltaDateKey, "");
        // The full query runs when the month has changed since the stored one, or when the mailbox
        // has neither a delta link nor a load-more token.
        String currentDate = getCurrentDate();
        String needUpdateDeltaDate = null;

        //lastDeltaDate 为空||跳转月||无deltaToken
        if (!currentDate.equals(lastDeltaDate)
                || (TextUtils.isEmpty(mailbox.mSyncKey) && TextUtils.isEmpty(mailbox.graphLoadMoreToken))) {
            // Only this branch returns a month to store; a resumed fetch returns null and leaves
            // the stored month unchanged.
            needUpdateDeltaDate = currentDate;
            iEventDeltaCollectionPage = EventApi.getEventsDeltaInCalendar(mEmailAddress, serverCalendarId, options);
        } else {
            String token = null;
            // A saved delta link takes priority over an unfinished page link; handlerEventList
            // clears the sync key column while pages remain, which lets the page link win after an
            // interrupted fetch.
            if (!TextUtils.isEmpty(mailbox.mSyncKey)) {
                token = mailbox.mSyncKey;
            } else if (!TextUtils.isEmpty(mailbox.graphLoadMoreToken)) {
                token = mailbox.graphLoadMoreToken;
            }

            if (!TextUtils.isEmpty(token)) {
                iEventDeltaCollectionPage = EventApi.getEventsDeltaInCalendar(mEmailAddress, serverCalendarId, token);
            } else {
                iEventDeltaCollectionPage = EventApi.getEventsDeltaInCalendar(mEmailAddress, serverCalendarId, options);
            }
        }
        return new FirstFetcEventResponseInfo(iEventDeltaCollectionPage, needUpdateDeltaDate);
    }

    private String getCurrentDate() {
        Calendar now = Calendar.getInstance();
        // Calendar.MONTH is zero-based, so the first month of a year gives "year-0"; the value is
        // compared only with itself and never parsed.
        return now.get(Calendar.YEAR) + "-" + now.get(Calendar.MONTH);
    }

    /**
     *
     * @param amount 月
     */
    private String getFetchEventsTime(int amount) {
        Calendar calendar = Calendar.getInstance();
        // Positive offsets get one extra month so the end bound is the first day after the target
        // month ends: +3 yields the first of month M+4, while -3 yields the first of month M-3.
        calendar.add(Calendar.MONTH, amount > 0 ? amount + 1 : amount);
        calendar.set(Calendar.DAY_OF_MONTH, 1);
        // Midnight is set in the device's default time zone, so the UTC string below may show a
        // non-zero hour or a different day.
        calendar.set(Calendar.HOUR_OF_DAY, 0);
        calendar.set(Calendar.MINUTE, 0);
        calendar.set(Calendar.SECOND, 0);
        Date begin = calendar.getTime();

        // The 'Z' is a literal suffix; setting UTC on the formatter makes the text really match
        // it.
        SimpleDateFormat format = new SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ss'Z'");
        format.setTimeZone(TimeZone.getTimeZone("UTC"));
        return format.format(begin);
    }

    /**
     * Handles one delta page: queues deletes for removed items and, for every other item, a
     * replacement insert.
     */
    private void handlerEventList(IEventDeltaCollectionPage page) throws RemoteException, OperationApplicationException {
        List<Event> serverEvents = page.getCurrentPage();

        for (Event serverEvent : serverEvents) {
            Ms365LogUtils.d("serverEvent:" + serverEvent.subject + "---" + (++count));
            // A removed entry only queues a delete and is not flushed here; it goes out with the
            // next update's commit or the final one in fetch.
            if (GraphUtils.isRemoved(serverEvent)) {
                this.deleteEvent(serverEvent);
            } else {
                this.updateEvent(serverEvent);
                // Forcing a commit after every updated event keeps each event's insert and its
                // attendee and reminder rows in their own batch, so the 50-operation threshold is
                // rarely reached.
                commit(true);
            }
        }

        // The next page URL is held on the mailbox after every page (in memory for this sync: it is
        // not written to the mailbox's row here). While a next page exists, syncKey is cleared so
        // getEventsInCal falls back to that token instead of an older delta link.
        IEventDeltaCollectionRequestBuilder nextPage = page.getNextPage();

        String graphLoadMoreToken = "";
        if (nextPage != null && !TextUtils.isEmpty(nextPage.getRequestUrl())) {
            graphLoadMoreToken = nextPage.getRequestUrl();
        } else {
            graphLoadMoreToken = "";
        }
        ContentValues contentValues = new ContentValues();
        mailbox.graphLoadMoreToken = graphLoadMoreToken;
        // The column is cleared only while more pages remain; on the last page the row is left
        // alone and fetch writes the new delta link.
        if (!TextUtils.isEmpty(graphLoadMoreToken)) {
            contentValues.put("syncKey", "");
            resolver.update(Mailbox.CONTENT_URI, contentValues, "_id=?", new String[]{String.valueOf(mailbox.mId)});
        }
    }


    /**
     * An update is a delete of the local copy followed by a fresh insert; the delete's queue index
     * is passed on so an invalid insert can also undo the delete.
     */
    private void updateEvent(Event serverEvent) {
        int updateEventOfIndex = this.deleteEvent(serverEvent);
        this.addEvent(updateEventOfIndex, serverEvent);
    }

    /**
     * Builds the event's ContentValues and queues it with its related rows. The placeholder
     * reserves the event's position before any attendee, reminder or property rows are queued, and
     * the separator at the end closes the event.
     */
    private void addEvent(int updateEventOfIndex, Event serverEvent) {
        if (serverEvent == null) {
            return;
        }

        // Index of the reserved slot; addEventToOps later swaps in the real insert or rolls back
        // everything queued from here on.
        int eventOp = mOps.newEvent(PLACEHOLDER_OPERATION);
        final ContentValues cv = new ContentValues();
        cv.put(Events.CALENDAR_ID, localCalendarId);
        cv.put(Events._SYNC_ID, serverEvent.id);
        cv.put(Events.HAS_ATTENDEE_DATA, 1);
        // A missing all-day flag counts as a timed event.
        boolean isAllDay = serverEvent.isAllDay != null ? serverEvent.isAllDay : false;
        int allDayEvent = isAllDay ? 1 : 0;
        cv.put(Events.ALL_DAY, allDayEvent);

        //参会人集合
        ArrayList<ContentValues> attendees = getAttendees(serverEvent.attendees);
        //描述
        String body = getBody(serverEvent.body);
        cv.put(Events.DESCRIPTION, body);

        // Times are stored with a UTC time-zone id together with the millisecond values derived
        // from the event's start and end.
        String timeZone = ZoneOffset.UTC.getId();
        cv.put(Events.EVENT_TIMEZONE, timeZone);
        // 开始时间
        long startTimeToMillis = Utils.getDateTimeToMillis(serverEvent.start);
        // 结束时间
        long endTimeToMillis = Utils.getDateTimeToMillis(serverEvent.end);
        // 例外日期
        boolean isAddOrganizer = handlerException(serverEvent, cv);
        //设置组织者
        Pair<String, String> organizerPair = handlerOrganizer(serverEvent, cv);
        String organizerName = organizerPair != null ? organizerPair.first : null;
        String organizerEmail = organizerPair != null ? organizerPair.second : null;

        //地点
        String eventLocation = getLocation(serverEvent);
        cv.put(Events.EVENT_LOCATION, eventLocation);
        String recurrence = EventRecurrencrHelper.getRecurrence(serverEvent);
        if (!TextUtils.isEmpty(recurrence)) {
            cv.put(Events.RRULE, recurrence);
        }

        //主题
        cv.put(Events.TITLE, serverEvent.subject);
        //隐私
        String sensitivity = getSensitivity(serverEvent);
        cv.put(Events.ACCESS_LEVEL, sensitivity);

        //提醒
        handlerReminder(serverEvent, cv);

        if (serverEvent.iCalUId != null) {
            cv.put(Events.SYNC_DATA2, serverEvent.iCalUId);
        }

        //忙碌状态
        int busyType = handlerBusyStatus(serverEvent, cv);
        // Handle categories in extended properties
        handlerCategories(serverEvent);

        CalendarSyncParser.setTimeRelatedValues(cv, startTimeToMillis, endTimeToMillis, allDayEvent);
        cv.put(Events.AVAILABILITY, CalendarUtilities.availabilityFromBusyStatus(busyType));

        // Regular and series events get the organizer added as an attendee here; exception
        // instances already had it added in handlerException.
        if (!isAddOrganizer) {
            CalendarSyncParser.addOrganizerToAttendees(mOps, -1, organizerName,
                    organizerEmail);
        }

        // Attendee rows and properties go into the queue after the organizer row and before the
        // event insert is finalized.
        handlerAttendees(organizerEmail, attendees, serverEvent, cv);
        addEventToOps(serverEvent, updateEventOfIndex, eventOp, cv);

        CalendarSyncParser.addSeparatorOperation(mOps, Events.CONTENT_URI);
    }


    /**
     * Swaps the placeholder for the real insert, or rolls the queue back when the values are not
     * accepted.
     */
    private void addEventToOps(Event serverEvent, int updateEventOfIndex, int eventOp, ContentValues cv) {
        // A negative slot means no event position was reserved, so the values are dropped.
        if (eventOp < 0) {
            return;
        }

        if (CalendarSyncParser.isValidEventValues(cv)) {
            mOps.set(eventOp, new Operation(ContentProviderOperation
                    .newInsert(mAsSyncAdapterEvents).withValues(cv)));

            Ms365LogUtils.dSensitive("add event real:", cv.get(Events.TITLE));
        } else {
            Ms365LogUtils.dSensitive("Unvalid!delete event:", cv.get(Events.TITLE));
            //失效直接就回退本次创建事件的相关操作
            int size = mOps.mCount - eventOp;
            for (int i = 0; i < size; i++) {
                mOps.remove(eventOp);
            }
            mOps.mCount = eventOp;

            // For an update, the two operations starting at the delete's index are removed and the
            // count is cut there, so the stale local copy is kept rather than deleted with nothing
            // to replace it.
            if (updateEventOfIndex >= 0) {
                //delete
                mOps.remove(updateEventOfIndex);
                mOps.remove(updateEventOfIndex);
                mOps.mCount = updateEventOfIndex;
            }
        }
    }


    /**
     * Turns the user's own response into a code from 0 to 5; no response status, or any value not
     * listed here, gives 0.
     */
    private int getResponseType(Event serverEvent) {
        if (serverEvent.responseStatus != null) {
            ResponseType responseType = serverEvent.responseStatus.response;
            int myResponseType = 0;
            if (ResponseType.NONE == responseType) {
                myResponseType = 0;
            }
            if (ResponseType.ORGANIZER == responseType) {
                myResponseType = 1;
            }
            if (ResponseType.TENTATIVELY_ACCEPTED == responseType) {
                myResponseType = 2;
            }

            if (ResponseType.ACCEPTED == responseType) {
                myResponseType = 3;
            }

            if (ResponseType.DECLINED == responseType) {
                myResponseType = 4;
            }

            if (ResponseType.NOT_RESPONDED == responseType) {
                myResponseType = 5;
            }
            return myResponseType;
        } else {
            return 0;
        }
    }


    /**
     * Decides whether the current account organizes the event: the server's flag wins, otherwise
     * the account email is compared exactly with the organizer's email, and a null email counts as
     * not organizing.
     */
    private void handlerAttendees(String organizerEmail, ArrayList<ContentValues> attendees, Event serverEvent, ContentValues cv) {
        boolean isOrganizer;
        if (serverEvent.isOrganizer != null) {
            isOrganizer = serverEvent.isOrganizer;
        } else {
            isOrganizer = mAccount.mEmailAddress.equals(organizerEmail);
        }
        int attendeeCount = attendees.size();
        // For example, 51 attendees queue no attendee rows, mark the list redacted, and for an
        // organizer also forbid upsync and replace the organizer value.
        if (attendeeCount > MAX_SYNCED_ATTENDEES) {
            // Too many attendees: mark the list as redacted
            mOps.newExtendedProperty("attendeesRedacted", "1");

            if (isOrganizer) {
                mOps.newExtendedProperty("upsyncProhibited", "1");
            }

            if (isOrganizer) {
                cv.put(Events.ORGANIZER, "upload_disallowed@uploadisdisallowed.aaa");
            }
            cv.put(Events.HAS_ATTENDEE_DATA, "0");

            Ms365LogUtils.d("Maximum number of attendees exceeded; redacting");
        } else if (attendeeCount > 0){
            int type = getResponseType(serverEvent);
            StringBuilder attendeeString = new StringBuilder();
            // Builds a backslash-joined list with a trailing separator; for example, two attendees
            // a and b give "a\b\".
            for (ContentValues attendeeCV : attendees) {
                String attendeeEmail = attendeeCV.getAsString(Attendees.ATTENDEE_EMAIL);
                attendeeString.append(attendeeEmail);
                attendeeString.append("\\");
                // Only the account's own row, matched ignoring case, takes its status from the
                // event's response; a response code of 0 leaves the status at 0 without
                // conversion.
                if (mAccount.mEmailAddress.equalsIgnoreCase(attendeeEmail)) {
                    int status = 0;
                    if (type != 0) {
                        status = CalendarUtilities.attendeeStatusFromResponseType(type);
                    }
                    attendeeCV.put(Attendees.ATTENDEE_STATUS, status);
                    // The user's own status is stored separately only when the user is not also
                    // the organizer.
                    if (organizerEmail == null || !organizerEmail.equalsIgnoreCase(attendeeEmail)) {
                        mOps.newExtendedProperty("userAttendeeStatus",
                                Integer.toString(status));
                    }
                }
                mOps.newAttendee(attendeeCV);
            }

            // Save the attendees string as an extended property
            mOps.newExtendedProperty("attendees", attendeeString.toString());
            // Make sure we indicate that we don't have overflow
            mOps.newExtendedProperty("attendeesRedacted", "0");
            mOps.newExtendedProperty("upsyncProhibited", "0");
        }
    }


    /**
     * Stores categories as one backslash-joined property with a trailing separator; for example,
     * "Red" and "Blue" give "Red\Blue\". A null or empty list adds nothing.
     */
    private void handlerCategories(Event serverEvent) {
        List<String> categories = serverEvent.categories;
        if (categories == null || categories.size() == 0) {
            return;
        }
        StringBuilder categoriesString = new StringBuilder();
        for (String category: categories) {
            categoriesString.append(category);
            categoriesString.append("\\");
        }
        mOps.newExtendedProperty("categories", categoriesString.toString());
    }

    /**
     * Maps free maps to 0, tentative to 1, busy to 2 and away to 3; a missing value or any other
     * status stays at 1.
     */
    private int handlerBusyStatus(Event serverEvent, ContentValues cv) {
        int busyType = 1; // default: tentative
        FreeBusyStatus busyStatusType = serverEvent.showAs;
        if (busyStatusType != null) {
            if (FreeBusyStatus.TENTATIVE == busyStatusType) {
                busyType = 1;
            }

            if (FreeBusyStatus.FREE == busyStatusType) {
                busyType = 0;
            }

            if (FreeBusyStatus.BUSY == busyStatusType) {
                busyType = 2;
            }

            if (FreeBusyStatus.OOF == busyStatusType) {
                busyType = 3;
            }
        }
        return busyType;
    }

    /**
     * One reminder row is queued only when the server gives a lead time, and 0 minutes counts as a
     * reminder at the start time; without a value no alarm flag is set.
     */
    private void handlerReminder(Event serverEvent, ContentValues cv) {
        Integer reminderMinutesBeforeStart = serverEvent.reminderMinutesBeforeStart;
        if (reminderMinutesBeforeStart != null) {
            //设置
            mOps.newReminder(reminderMinutesBeforeStart);
            cv.put(Events.HAS_ALARM, 1);
        }
    }

    /**
     * A missing or unlisted sensitivity leaves 0, the same value as ACCESS_DEFAULT; the result is
     * returned as a string because it goes straight into the ContentValues.
     */
    private String getSensitivity(Event serverEvent) {
        Sensitivity sensitivity = serverEvent.sensitivity;
        int accessLevel = 0;
        if (sensitivity != null) {
            if (Sensitivity.NORMAL == sensitivity) {
                accessLevel = Events.ACCESS_DEFAULT;
            }

            if (Sensitivity.PRIVATE == sensitivity) {
                accessLevel = Events.ACCESS_PRIVATE;
            }

            if (Sensitivity.CONFIDENTIAL == sensitivity) {
                accessLevel = Events.ACCESS_CONFIDENTIAL;
            }
        }
        return String.valueOf(accessLevel);
    }

    /**
     * A missing location gives an empty string, while a location without a display name gives
     * null.
     */
    private String getLocation(Event serverEvent) {
        Location location = serverEvent.location;
        if (location != null) {
            return location.displayName;
        } else {
            return "";
        }
    }

    /**
     * Writes only the organizer's email to the event and returns the pair so the caller can also
     * add the organizer as an attendee.
     */
    private Pair<String, String> handlerOrganizer(Event serverEvent, ContentValues cv) {
        Pair<String, String> orPair = getOrganizerInfo(serverEvent);
        if (orPair != null) {
            cv.put(Events.ORGANIZER, orPair.second);
        }
        return orPair;
    }

    /**
     * The pair holds the display name first and the email address second; without an organizer or
     * its email address it is null.
     */
    private Pair<String, String> getOrganizerInfo(Event serverEvent) {
        Recipient organizer = serverEvent.organizer;
        if (organizer != null && organizer.emailAddress != null) {
            EmailAddress emailAddress = organizer.emailAddress;
            String orgEmail = emailAddress.address;
            String orgDesplayName = emailAddress.name;
            return new Pair<>(orgDesplayName, orgEmail);
        } else {
            return null;
        }
    }


    /**
     * Returns true for every exception instance, even one with no organizer info, so addEvent then
     * adds no organizer row either.
     */
    private boolean handlerException(Event serverEvent, ContentValues cv) {
        EventType type = serverEvent.type;
        if (EventType.EXCEPTION != type) {
            return false;
        }

        Pair<String, String> orPair = getOrganizerInfo(serverEvent);
        if (orPair != null) {
            String orEmail = orPair.second;
            String orName = orPair.first;
            //例外事件加上组织者
            CalendarSyncParser.addOrganizerToAttendees(mOps, -1, orName, orEmail);
        }
        return true;
    }



    /**
     * Plain text is kept as is. Any other or missing body type is treated as HTML, flattened to
     * text, and then has leftover comment markup removed; for example, "a<!-- x -->b" becomes
     * "ab".
     */
    private String getBody(ItemBody body) {
        if (body == null) {
            return "";
        }

        String resultStr = "";
        BodyType contentType = body.contentType;
        String content = body.content;
        if (BodyType.TEXT == contentType) {
            resultStr = content;
        } else {
            String content2 = null;
            // The compact HTML mode is only available from API 24 on; older devices use the
            // single-argument form.
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
                content2 = Html.fromHtml(content, Html.FROM_HTML_MODE_COMPACT).toString();
            } else {
                content2 = Html.fromHtml(content).toString();
            }
            content2 = content2.replaceAll("<!--[\\w\\W]*?-->","");
            resultStr =content2;
        }
        return resultStr;
    }



    /**
     * A null list gives an empty list, and attendees without an email address object are skipped.
     */
    private ArrayList<ContentValues> getAttendees(List<Attendee> attendees) {
        ArrayList<ContentValues> attendeeCVList = new ArrayList<>();
        if (attendees == null) {
            return attendeeCVList;
        }

        for (Attendee attendee : attendees) {
            EmailAddress emailAddressDT = attendee.emailAddress;
            if (emailAddressDT == null) {
                continue;
            }
            String displayName = emailAddressDT.name;
            String email = emailAddressDT.address;
            ContentValues cv = new ContentValues();
            cv.put(Attendees.ATTENDEE_EMAIL, email);
            cv.put(Attendees.ATTENDEE_NAME, displayName);
            ResponseStatus responseStatus = attendee.status;
            // A missing response leaves the status column unset; a response that is present but
            // unlisted here, such as organizer, maps to none.
            if (responseStatus != null && responseStatus.response != null) {
                ResponseType responseType = responseStatus.response;
                int attendeeStatus = 0;
                if (responseType == ResponseType.TENTATIVELY_ACCEPTED) {
                    attendeeStatus = Attendees.ATTENDEE_STATUS_TENTATIVE;
                } else if (responseType == ResponseType.ACCEPTED) {
                    attendeeStatus = Attendees.ATTENDEE_STATUS_ACCEPTED;
                } else if (responseType == ResponseType.DECLINED) {
                    attendeeStatus = Attendees.ATTENDEE_STATUS_DECLINED;
                } else if (responseType == ResponseType.NOT_RESPONDED) {
                    attendeeStatus = Attendees.ATTENDEE_STATUS_INVITED;
                } else {
                    attendeeStatus = Attendees.ATTENDEE_STATUS_NONE;
                }
                cv.put(Attendees.ATTENDEE_STATUS, attendeeStatus);
            }

            AttendeeType attendeeType = attendee.type;
            if (attendeeType != null) {
                int type = Attendees.TYPE_NONE;
                if (AttendeeType.OPTIONAL == attendeeType) {
                    type = Attendees.TYPE_OPTIONAL;
                } else if (AttendeeType.REQUIRED == attendeeType) {
                    type = Attendees.TYPE_REQUIRED;
                } else if (AttendeeType.RESOURCE == attendeeType) {
                    type = Attendees.TYPE_RESOURCE;
                }
                cv.put(Attendees.ATTENDEE_TYPE, type);
            }
            // Every row is stored as a plain attendee; the organizer row is added separately by
            // the caller.
            cv.put(Attendees.ATTENDEE_RELATIONSHIP, Attendees.RELATIONSHIP_ATTENDEE);
            attendeeCVList.add(cv);
        }
        return attendeeCVList;
    }



    /**
     * 删除事件
     */
    private int deleteEvent(Event serverEvent) {
        //删除本地
        String localEventId = serverEvent.id;
        // The server id is used to look up the local row; -1 means no local copy exists.
        long id = getLocalEventId(localEventId);
        if (id == -1) {
            Ms365LogUtils.d("deleteEvent:");
        } else {
            // Returns the queue index of the delete so an update can roll it back; when nothing
            // was found, -1 is returned and nothing is queued.
            return mOps.newDelete(id, localEventId);
        }
        return -1;
    }
}
