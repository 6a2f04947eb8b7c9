/*
 * Inserts one event and an alert reminder for it into the device calendar that belongs to an email
 * account. The constructor builds a calendar account from the email address and the given account
 * type. It builds sync-adapter URIs for events and reminders, then finds or creates that account's
 * calendar. A caller next supplies an event through parseEventFromMessage or setEvent and then
 * calls addEventToCalendar. That call applies one batch: an event insert followed by a reminder
 * insert that refers back to the new event's id. Nothing is inserted when the constructor got a
 * null argument, when no calendar id was obtained, or when no event is set.
 */
package com.android.calendarcommon2;

import android.Manifest;
import android.accounts.Account;
import android.annotation.SuppressLint;
import android.content.ContentProviderOperation;
import android.content.ContentResolver;
import android.content.ContentValues;
import android.content.Context;
import android.content.OperationApplicationException;
import android.database.Cursor;
import android.net.Uri;
import android.os.RemoteException;
import android.provider.CalendarContract;

import com.android.email.permissions.EmailPermissions;
import com.android.email.utils.LogUtils;
import com.android.emailcommon.mail.PackedString;
import com.android.emailcommon.provider.EmailContent;

import java.util.ArrayList;
import java.util.TimeZone;

public class CommonCalendarProcessor {
    private Account account;
    private Context context;
    /**
     * A value of -1 means there is no usable calendar; isReadyToInsert checks for it before any
     * insert.
     */
    private long calendarId = -1;
    private Uri eventsUri;
    private Uri remindersUri;
    private EmailContent.Message message;
    private EmailContent.Event event;
    private String accountType;

    public CommonCalendarProcessor(Context context,
            com.android.emailcommon.provider.Account emailAccount, String processAccountType) {
        // if init CommonCalendarProcessor failed, function of insert event does not work.
        if (emailAccount == null || context == null) {
            LogUtils.error("CommonCalendarProcessor", "init CommonCalendarProcessor failed");
            // On this early return every field keeps its default, so calendarId stays -1 and
            // addEventToCalendar returns before it touches the null context.
            return;
        }
        this.context = context;
        this.accountType = processAccountType;
        // The account name is the email address, and it later becomes the ORGANIZER of each
        // inserted event.
        account = new Account(emailAccount.mEmailAddress, accountType);
        initContentUris(emailAccount);

        // This may query the calendar provider and create a calendar. It yields -1 when the
        // calendar permissions are missing.
        calendarId = getCalendarId(this.context, emailAccount, accountType);
    }

    /**
     * Appends exactly two operations, the event insert and then its reminder insert, or appends
     * nothing when no calendar or event is available.
     */
    private void buildInsertOperations(ArrayList<ContentProviderOperation> ops) {
        if (!isReadyToInsert()) {
            return;
        }

        final ContentValues eventValues = new ContentValues();
        eventValues.put(CalendarContract.Events.CALENDAR_ID, calendarId);
        // HAS_ALARM is 1 because a reminder row is always inserted with the event; no attendee
        // rows are written, so HAS_ATTENDEE_DATA is 0.
        eventValues.put(CalendarContract.Events.HAS_ATTENDEE_DATA, 0);
        eventValues.put(CalendarContract.Events.HAS_ALARM, 1);
        eventValues.put(CalendarContract.Events.SYNC_DATA2, event.uid);
        eventValues.put(CalendarContract.Events.ALL_DAY, event.allDay);
        // The time zone comes from the device default, not from the event.
        eventValues.put(CalendarContract.Events.EVENT_TIMEZONE, TimeZone.getDefault().getID());
        eventValues.put(CalendarContract.Events.DTSTART, event.dtstart);
        eventValues.put(CalendarContract.Events.DTEND, event.dtend);
        // LAST_DATE is set to the end time, which marks a single occurrence that has no
        // recurrence.
        eventValues.put(CalendarContract.Events.LAST_DATE, event.dtend);
        eventValues.put(CalendarContract.Events.EVENT_LOCATION, event.eventLocation);
        eventValues.put(CalendarContract.Events.TITLE, event.title);
        eventValues.put(CalendarContract.Events.ORGANIZER, account.name);
        ops.add(ContentProviderOperation.newInsert(eventsUri).withValues(eventValues).build());

        // This is the index of the event insert within the batch. With an empty list passed in it
        // is 0, and the back reference below copies the id returned by operation 0 into the
        // reminder's event id column.
        int eventOffset = ops.size() - 1;
        ContentProviderOperation.Builder builder =
                ContentProviderOperation.newInsert(remindersUri);
        final ContentValues remindersValues = new ContentValues();
        remindersValues.put(CalendarContract.Reminders.MINUTES, event.reminder);
        remindersValues.put(CalendarContract.Reminders.METHOD, CalendarContract.Reminders.METHOD_ALERT);
        builder.withValues(remindersValues);
        builder.withValueBackReference(CalendarContract.Attendees.EVENT_ID, eventOffset);
        ops.add(builder.build());
    }


    /**
     * Returns the id of the first calendar whose account name and type match. If none matches, it
     * returns whatever CalendarUtils.createCalendar returns. Without both calendar permissions it
     * returns -1 and never queries.
     */
    @SuppressLint("MissingPermission")
    public static long getCalendarId(Context context,
            com.android.emailcommon.provider.Account emailAccount, String accountType) {
        ContentResolver cr = context.getContentResolver();

        long calendarId = -1;
        if (hasCalendarPermission(context)) {
            Cursor c = cr.query(CalendarContract.Calendars.CONTENT_URI,
                    CalendarConstants.ID_PROJECTION,
                    CalendarContract.Calendars.ACCOUNT_NAME + "=? AND "
                            + CalendarContract.Calendars.ACCOUNT_TYPE + "=?",
                    new String[]{emailAccount.mEmailAddress, accountType}, null);
            try {
                if (c != null && c.moveToFirst()) {
                    // Only the first row is used if several calendars match.
                    calendarId = c.getLong(0);
                }
            } finally {
                // The cursor is closed in finally, so it is released even if reading the row
                // throws.
                if (c != null) {
                    c.close();
                }
            }

            if (calendarId < 0) {
                calendarId = CalendarUtils
                        .createCalendar(context, cr, emailAccount, null, accountType);
            }
        }
        return calendarId;
    }

    /**
     * Both read and write permissions are required; having only one counts as having no
     * permission.
     */
    private static boolean hasCalendarPermission(Context context) {
        return EmailPermissions.hasPermissions(context, Manifest.permission.WRITE_CALENDAR,
                Manifest.permission.READ_CALENDAR);
    }


    private void initContentUris(com.android.emailcommon.provider.Account emailAccount) {
        // Both URIs carry the same account name and type, so the event and the reminder are
        // written as that account's sync adapter.
        eventsUri = CalendarUtils.buildSyncAdapterUri(CalendarContract.Events.CONTENT_URI,
                emailAccount.mEmailAddress, accountType);
        remindersUri = CalendarUtils.buildSyncAdapterUri(CalendarContract.Reminders.CONTENT_URI,
                emailAccount.mEmailAddress, accountType);
    }

    private boolean isReadyToInsert() {
        // calendarId stays -1 when no calendar could be found or created.
        if (calendarId == -1 || event == null) {
            return false;
        }
        return true;
    }

    /**
     * An empty operation list means isReadyToInsert failed, so the batch is skipped rather than
     * applied empty.
     */
    public void addEventToCalendar() {
        ArrayList<ContentProviderOperation> ops = new ArrayList<ContentProviderOperation>();
        buildInsertOperations(ops);
        if (ops.size() < 1) {
            LogUtils.info("CommonCalendarProcessor", "addEventToCalendar ops list is empty, return.");
            return;
        }
        ContentResolver cr = context.getContentResolver();
        try {
            // Provider failures are logged and not rethrown, so the caller cannot tell whether the
            // insert succeeded.
            cr.applyBatch("com.android.calendar", ops);
        } catch (RemoteException | OperationApplicationException e) {
            LogUtils.error("CommonCalendarProcessor", "apply Batch insert event error: %s", e.getMessage());
        }
    }

    public void parseEventFromMessage(EmailContent.Message msg) {
        message = msg;
        // The stored event for the message id is preferred. Only when none exists and the message
        // carries meeting info is an event built from that packed string, and otherwise the event
        // may stay null.
        event = EmailContent.Event.fromMessage(context, message.mId);
        if (event == null && msg.mMeetingInfo != null) {
            // construct event from meeting info.
            event = EmailContent.Event.fromPackedString(new PackedString(msg.mMeetingInfo));
        }
    }

    public void setEvent(EmailContent.Event event) {
        // Replaces any event loaded earlier. The next addEventToCalendar uses this one.
        this.event = event;
    }

    public void setMessage(EmailContent.Message message) {
        this.message = message;
    }
}
