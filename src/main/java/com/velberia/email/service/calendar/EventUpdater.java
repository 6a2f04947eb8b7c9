/*
 * Mirrors email-side calendar events into the Android system calendar provider: adding, updating,
 * looking up and deleting them, along with their reminders and attendees. addEvent first asks
 * findEvent whether the UID already exists and hands off to updateEvent if so; otherwise it
 * inserts the event row through a sync-adapter URI and then adds reminder and attendee rows under
 * the new id. updateEvent writes only the columns that differ from the stored row, then reconciles
 * the first reminder in upsertAlarm and the attendee set in upsertAttendee. The event sequence is
 * kept as text in a sync data column and read back through parseSequence. After writing,
 * updateEventToParsed marks the email-side event with state 1.
 */
package com.velberia.email.service.calendar;

import static com.velberia.log.utils.LogUtils.TAG;

import android.Manifest;
import android.accounts.Account;
import android.content.ContentProviderOperation;
import android.content.ContentResolver;
import android.content.ContentUris;
import android.content.ContentValues;
import android.content.Context;
import android.content.OperationApplicationException;
import android.content.pm.PackageManager;
import android.database.Cursor;
import android.net.Uri;
import android.os.RemoteException;
import android.provider.CalendarContract;
import android.provider.CalendarContract.Attendees;
import android.provider.CalendarContract.Calendars;
import android.provider.CalendarContract.Events;
import android.provider.CalendarContract.Reminders;
import android.provider.ContactsContract;
import android.text.TextUtils;
import android.text.format.DateUtils;

import com.android.calendarcommon2.Duration;
import com.android.emailcommon.provider.Alarm;
import com.android.emailcommon.provider.Attendee;
import com.android.emailcommon.provider.EmailContent;
import com.android.emailcommon.provider.Mailbox;
import com.android.emailcommon.provider.TimeZone;
import com.google.common.collect.Lists;
import com.google.common.collect.Sets;
import com.android.email.EmailApplication;
import com.android.exchange.utility.CalendarUtilities;
import com.velberia.log.utils.LogUtils;

import java.util.ArrayList;
import java.util.List;
import java.util.Objects;
import java.util.Set;

/**
 * Stateless holder of static helpers; every method works on the Context passed in and keeps
 * nothing between calls.
 */
public class EventUpdater {

    /**
     * Sync data column 10 holds the event's sequence number; addEvent writes it as a decimal
     * string, and parseSequence turns it back into a long for comparison.
     */
    public static final String SEQUENCE_COLUMNS_IN_SYS_CALENDARS = Events.SYNC_DATA10;

    // Updates the system calendar event with the same UID in the given calendar,
    // together with its reminder and attendees. Always returns -1.
    public static long updateEvent(Context context,
                                   Account account,
                                   final long calendarId,
                                   EmailContent.Event event) {
        if (null == context) {
            LogUtils.w(TAG, "update event with invalid context!");
            return -1;
        }
        if (calendarId <= 0) {
            LogUtils.w(TAG, "update event but it is an invalid calendar id: " + calendarId);
            return -1;
        }
        if (null == event) {
            LogUtils.w(TAG, "update event, but it  is an invalid event!");
            return -1;
        }
        // Checked before any query, so without the permission nothing is read or written.
        if (PackageManager.PERMISSION_GRANTED != context.checkSelfPermission(Manifest.permission.WRITE_CALENDAR)) {
            LogUtils.w(TAG, "WRITE_CALENDAR is not granted!");
            return -1;
        }


        // Stays -1 when no row matches; otherwise it holds the system event _ID that the reminder
        // and attendee reconciliation below key on.
        long mid = -1;
        ContentResolver contentResolver = context.getContentResolver();
        ContentValues cvNew = new ContentValues();

        // Positions in this projection are read by index below, with 14 as _ID and 15 as the
        // sequence column, so inserting or reordering columns shifts those reads.
        Cursor cursor = contentResolver.query(Events.CONTENT_URI, new String[] {
                Events.TITLE, Events.DESCRIPTION, Events.EVENT_LOCATION, Events.DTSTART, Events.DTEND,
                Events.ALL_DAY, Events.STATUS, Events.EVENT_TIMEZONE, Events.HAS_ALARM, Events.RRULE,
                Events.RDATE, Events.EXRULE, Events.EXDATE, Events.UID_2445, Events._ID, SEQUENCE_COLUMNS_IN_SYS_CALENDARS
        }, Events.CALENDAR_ID + "=? AND " + Events.UID_2445 + "=?", new String[] {
                String.valueOf(calendarId), event.getUid()
        }, null);
        EmailContent.Event oldEvent = null;

        if (null != cursor) {
            try {
                // Only the first matching row is used, even if the UID occurs more than once in
                // the calendar.
                if (cursor.moveToFirst()) {

                    mid = cursor.getLong(14);
                    oldEvent = new EmailContent.Event();
                    oldEvent.setSummary(cursor.getString(0));
                    oldEvent.setDescription(cursor.getString(1));
                    oldEvent.setLocation(cursor.getString(2));
                    oldEvent.setDtStart(cursor.getLong(3));
                    oldEvent.setDtEnd(cursor.getLong(4));
                    oldEvent.setAllDay(cursor.getInt(5));
                    oldEvent.setRrule(cursor.getString(9));
                    oldEvent.setRdate(cursor.getString(10));
                    oldEvent.setExrule(cursor.getString(11));
                    oldEvent.setExdate(cursor.getString(12));
                    oldEvent.setUid(cursor.getString(13));
                    parseSequence(oldEvent, cursor.getString(15));
                }
            } catch (Exception e) {
                e.printStackTrace();
            } finally {
                cursor.close();
            }
        }

        // When no stored row exists, nothing is written at all, not even reminders or attendees;
        // the method still returns -1.
        if (oldEvent == null) {
            LogUtils.w(TAG, "delete an event which is missing!");
        } else {

            // Objects.equals treats two nulls as equal, so a missing title on both sides produces
            // no write, while null against text writes the null.
            if ( !Objects.equals(event.getSummary(), oldEvent.getSummary()) ) {
                cvNew.put(Events.TITLE, event.getSummary());
            }

            if ( !Objects.equals(event.getDescription(), oldEvent.getDescription()) ) {
                cvNew.put(Events.DESCRIPTION, event.getDescription());
            }

            if ( !Objects.equals(event.getLocation(), oldEvent.getLocation()) ) {
                cvNew.put(Events.EVENT_LOCATION, event.getLocation());
            }

            if (event.getDtStart() != oldEvent.getDtStart()) {
                cvNew.put(Events.DTSTART, event.getDtStart());
            }

            if (event.getDtEnd() != oldEvent.getDtEnd()) {
                cvNew.put(Events.DTEND, event.getDtEnd());
            }

            if (event.getAllDay() != oldEvent.getAllDay()) {
                cvNew.put(Events.ALL_DAY, event.getAllDay());
            }

            if ( !Objects.equals(event.getRrule(), oldEvent.getRrule())) {
                cvNew.put(Events.RRULE, event.getRrule());
            }

            if ( !Objects.equals(event.getRdate(), oldEvent.getRdate())) {
                cvNew.put(Events.RDATE, event.getRdate());
            }

            if ( !Objects.equals(event.getExrule(), oldEvent.getExrule())) {
                cvNew.put(Events.EXRULE, event.getExrule());
            }

            if ( !Objects.equals(event.getExdate(), oldEvent.getExdate())) {
                cvNew.put(Events.EXDATE, event.getExdate());
            }

            // The stored text was parsed to a long, so a stored "3" against an incoming 4 puts the
            // new sequence.
            if (event.getSequence() != oldEvent.getSequence()) {
                cvNew.put(SEQUENCE_COLUMNS_IN_SYS_CALENDARS, event.getSequence());
            }

            // An update is issued only if some column differs; for example, a changed title alone
            // yields a one-entry ContentValues and a single-column update.
            if (cvNew.size() > 0) {
                // account is dereferenced only here, so a null account fails only when at least
                // one column has changed.
                Uri eventUpdateUri = asSyncAdapter(Events.CONTENT_URI, account.name, account.type);
                // The selection repeats the query's calendar and UID criteria rather than using
                // mid, so every row with that UID in the calendar receives the same values.
                int count = contentResolver.update(eventUpdateUri, cvNew, Events.CALENDAR_ID + "=? AND " + Events.UID_2445 + "=?", new String[]{
                        String.valueOf(calendarId), event.getUid()
                });
                LogUtils.d(TAG, "update event count: " + count);
                updateEventToParsed(context, event);
            }
            // Reminder and attendee reconciliation runs whether or not any event column changed,
            // using the _ID found above.
            upsertAlarm(context, event, mid);
            upsertAttendee(context, event, mid);
        }
        return -1;
    }

    /**
     * Reconciles the attendee rows of system event eventId with event.getAttendees() by set
     * difference, so the result depends on Attendee's equals and hashCode.
     */
    private static void upsertAttendee(Context context, EmailContent.Event event, long eventId) {
        if (null == context) {
            LogUtils.w(TAG, "upsert alarm but with an invalid context!");
            return;
        }
        if (null == event) {
            LogUtils.w(TAG, "upsert alarm but has no event!");
            return;
        }
        if (PackageManager.PERMISSION_GRANTED != context.checkSelfPermission(Manifest.permission.WRITE_CALENDAR)) {
            LogUtils.w(TAG, "upsert alarm, WRITE_CALENDAR is not granted!");
            return;
        }


        Set<Attendee> oldAttendee = Sets.newHashSet();

        Cursor cursor = context.getContentResolver().query(Attendees.CONTENT_URI,
                new String[]{Attendees.EVENT_ID,
                        Attendees.ATTENDEE_NAME, Attendees.ATTENDEE_EMAIL,
                        Attendees.ATTENDEE_RELATIONSHIP, Attendees.ATTENDEE_STATUS,
                        Attendees.ATTENDEE_TYPE
                }, Attendees.EVENT_ID + "=?", new String[]{String.valueOf(eventId)}, null);

        if (null != cursor) {
            try {
                while (cursor.moveToNext()) {
                    Attendee attendee = new Attendee();
                    // The incoming event's UID is stamped on every loaded attendee; the provider
                    // rows carry no UID column.
                    attendee.setEventUid(event.getUid());
                    attendee.setName(cursor.getString(1));
                    attendee.setEmail(cursor.getString(2));
                    attendee.setRelationship(cursor.getInt(3));
                    attendee.setStatus(cursor.getInt(4));
                    attendee.setType(cursor.getInt(5));
                    oldAttendee.add(attendee);
                }

            } catch (Exception e) {
                e.printStackTrace();
            } finally {
                cursor.close();
            }
        }


        List<Attendee> newAttendee = event.getAttendees();
        // A null attendee list is treated as empty, which makes every stored attendee a deletion.
        if (newAttendee == null) {
            newAttendee = Lists.newArrayList();
        }


        ArrayList<ContentProviderOperation> opList = Lists.newArrayList();

        // Duplicate incoming attendees collapse into one entry here, so each is inserted at most
        // once.
        Set<Attendee> currentAttendee = Sets.newHashSet(newAttendee);
        // Sets.difference returns a live view; neither source set is modified while the views are
        // iterated.
        Sets.SetView<Attendee> allDelete = Sets.difference(oldAttendee, currentAttendee);
        if (!allDelete.isEmpty()) {
            for (Attendee attendee : allDelete) {
                // Deletion matches by event id and email only, so an attendee whose name or status
                // changed appears in both differences: its old row is deleted by email and a new
                // row inserted. The deletes are queued before the inserts so that the batch, which
                // runs in order, does not remove the freshly inserted row.
                opList.add(ContentProviderOperation.newDelete(Attendees.CONTENT_URI)
                                .withSelection(Attendees.EVENT_ID + "=? AND " + Attendees.ATTENDEE_EMAIL + "=?",
                                        new String[]{String.valueOf(eventId), attendee.getEmail()}).build());
            }
        }

        Sets.SetView<Attendee> allInsert = Sets.difference(currentAttendee, oldAttendee);
        if (!allInsert.isEmpty()) {
            for (Attendee attendee : allInsert) {
                opList.add(ContentProviderOperation.newInsert(Attendees.CONTENT_URI)
                        .withValue(Attendees.EVENT_ID, eventId)
                        .withValue(Attendees.ATTENDEE_NAME, attendee.getName())
                        .withValue(Attendees.ATTENDEE_EMAIL, attendee.getEmail())
                        .withValue(Attendees.ATTENDEE_RELATIONSHIP, attendee.getRelationship())
                        .withValue(Attendees.ATTENDEE_TYPE, attendee.getType())
                        .withValue(Attendees.ATTENDEE_STATUS, attendee.getStatus()).build());
            }
        }

        // One batch carries all deletes and inserts; an OperationApplicationException or
        // RemoteException is only printed, and no retry follows.
        if (!opList.isEmpty()) {
            try {
                context.getContentResolver().applyBatch(CalendarContract.AUTHORITY, opList);
            } catch (OperationApplicationException e) {
                e.printStackTrace();
            } catch (RemoteException e) {
                e.printStackTrace();
            }
        }


    }

    /**
     * Keeps at most one reminder in step with the event, comparing the first stored reminder row
     * with the first alarm of the event.
     */
    private static void upsertAlarm(Context context, EmailContent.Event event, long eventId) {
        if (null == context) {
            LogUtils.w(TAG, "upsert alarm but with an invalid context!");
            return;
        }
        if (null == event) {
            LogUtils.w(TAG, "upsert alarm but has no event!");
            return;
        }
        if (PackageManager.PERMISSION_GRANTED != context.checkSelfPermission(Manifest.permission.WRITE_CALENDAR)) {
            LogUtils.w(TAG, "upsert alarm, WRITE_CALENDAR is not granted!");
            return;
        }


        long rid = -1;
        // Integer.MIN_VALUE marks "no value" for both the stored and the incoming minutes.
        int oldMinutes = Integer.MIN_VALUE;

        Cursor cursor = context.getContentResolver().query(Reminders.CONTENT_URI,
                new String[]{Reminders._ID, Reminders.MINUTES}, Reminders.EVENT_ID + "=?", new String[]{String.valueOf(eventId)}, null);
        if (cursor != null) {
            try {
                if (cursor.moveToFirst()) {
                    rid = cursor.getLong(0);
                    oldMinutes = cursor.getInt(1);
                }
            } catch (Exception e) {
                e.printStackTrace();
            } finally {
                cursor.close();
            }
        }

        ContentValues cvNew = new ContentValues();

        int newMinutes = Integer.MIN_VALUE;
        if (event.getAlarms() != null && !event.getAlarms().isEmpty()) {
            Duration duration = new Duration();
            Alarm alarm = event.getAlarms().get(0);
            try {
                duration.parse(alarm.getTrigger());
                // Duration gives signed milliseconds; a trigger of -PT15M yields -900000 ms, which
                // is -15 minutes. If parsing fails, newMinutes stays at the sentinel, which counts
                // as having no alarm.
                newMinutes = (int) (duration.getMillis() / DateUtils.MINUTE_IN_MILLIS);
                LogUtils.d(TAG, "alarm: " + newMinutes);
            } catch (Exception e) {
                e.printStackTrace();
            }
        }

        // The stored minutes are the absolute value written earlier while newMinutes keeps its
        // sign, so -15 against a stored 15 still counts as a change and rewrites 15.
        if ( oldMinutes != newMinutes ) {

            if (rid > 0) {

                if (newMinutes != Integer.MIN_VALUE) {
                    // Reached when a reminder id was read but reading its minutes did not
                    // complete, so a new row is inserted rather than updated.
                    if (oldMinutes == Integer.MIN_VALUE) {
                        insertReminder(context, eventId, newMinutes);
                    } else {
                        cvNew.put(Reminders.MINUTES, Math.abs(newMinutes));
                        int count = context.getContentResolver().update(ContentUris.withAppendedId(Reminders.CONTENT_URI, rid), cvNew, null, null);
                        LogUtils.d(TAG, "update alarm: " + newMinutes + ":" + count);
                    }
                } else {
                    // The event no longer yields usable minutes, so the existing reminder row is
                    // removed.
                    context.getContentResolver().delete(ContentUris.withAppendedId(Reminders.CONTENT_URI, rid), null, null);
                }

            } else {
                // No reminder row exists; because oldMinutes is still the sentinel here and
                // differs from newMinutes, newMinutes holds a parsed value.
                insertReminder(context, eventId, newMinutes);
            }
        } else {
            LogUtils.w(TAG, "alarm is same as before!");
        }

    }


    /**
     * Inserts a single alert-method reminder, storing the absolute minutes, so -15 and 15 both
     * become 15.
     */
    private static void insertReminder(Context context, long eventId, int alarm) {

        if (PackageManager.PERMISSION_GRANTED != context.checkSelfPermission(Manifest.permission.WRITE_CALENDAR)) {
            LogUtils.w(TAG, "WRITE_CALENDAR is not granted!");
            return;
        }

        ContentValues cv = new ContentValues();
        cv.put(Reminders.EVENT_ID, eventId);
        cv.put(Reminders.MINUTES, Math.abs(alarm));
        cv.put(Reminders.METHOD, Reminders.METHOD_ALERT);

        Uri uri = context.getContentResolver().insert(
                Reminders.CONTENT_URI, cv);
        LogUtils.d(TAG, "insert a new alarm: " + uri);
    }

    /**
     * Writes the "method" column of the email-side event row; it does nothing unless eventMid is
     * positive and method is zero or more.
     */
    public static void updateEventMethod(Context context, long eventMid, int method) {
        if (eventMid > 0 && method >= 0) {
            ContentValues cv = new ContentValues();
            cv.put("method", method);
            context.getContentResolver().update(ContentUris.withAppendedId( EmailContent.Event.CONTENT_URI,  eventMid), cv, null, null);
            LogUtils.d(TAG, "updateEventMethod: update with eventMid:%s,method:%s", eventMid, method);
        } else {
            LogUtils.w(TAG, "updateEventMethod: invalid args with eventMid:%s,method:%s", eventMid, method);
        }
    }

    /**
     * With a provider row (mId above 0), eventState 1 is written to that row; otherwise only the
     * in-memory field is set, and the caller must persist it.
     */
    public static void updateEventToParsed(Context context, EmailContent.Event event) {
        if (event.mId > 0) {

            ContentValues cv = new ContentValues();
            cv.put("eventState", 1);
            context.getContentResolver().update(ContentUris.withAppendedId(EmailContent.Event.CONTENT_URI, event.mId), cv, null, null);

        } else {
            event.setEventState(1);
        }
    }

    // 判断value是否是不完整的
    public static boolean isValidEventValues(ContentValues values) {
        // An ORIGINAL_INSTANCE_TIME key marks the values as an exception instance. addEvent always
        // puts DTSTART and DTEND and never this key, so the values it builds pass.
        boolean isException = values.containsKey(Events.ORIGINAL_INSTANCE_TIME);
        // DTSTART is required in all events
        if (!values.containsKey(Events.DTSTART)) return false;

        // Non-exception events need either DTEND or DURATION
        if (!isException && !values.containsKey(Events.DTEND) &&
                !values.containsKey(Events.DURATION)) return false;

        // Exceptions require DTEND
        if (isException && !values.containsKey(Events.DTEND)) return false;

        return true;
    }

    /**
     * Resolves the account and mailbox rows by id, looks up their system calendar, then deletes
     * through the calendar-id overload; each missing piece returns -1.
     */
    public static long deleteEvent(Context context, long accountId, long mailboxId, EmailContent.Event event) {

        if (null == context) {
            LogUtils.w(TAG, "delete event with context is invalid!");
            return -1;
        }

        com.android.emailcommon.provider.Account account = com.android.emailcommon.provider.Account.restoreAccountWithId(context, accountId);
        if (null == account) {
            LogUtils.w(TAG, "delete event with account is invalid!");
            return -1;
        }

        Mailbox mailbox = Mailbox.restoreMailboxWithId(context, mailboxId);
        if (null == mailbox) {
            LogUtils.w(TAG, "delete event with mailbox is invalid!");
            return -1;
        }


        // The lookup uses the application context from EmailApplication rather than the context
        // argument; -1 means no calendar was found.
        long targetCalendarId = CalendarUtilities.queryCalendarId(EmailApplication.getInstance().getApplicationContext(), account, mailbox);
        if (targetCalendarId == -1) {
            LogUtils.w(TAG, "delete event with cannot find target calendarId!");
            return -1;
        }

        return deleteEvent(context, targetCalendarId, event);
    }

    /**
     * Returns the number of rows deleted by UID within the calendar, which is 0 when none matched.
     */
    public static long deleteEvent(Context context, long calendarId, EmailContent.Event event) {

        if (null == context) {
            LogUtils.w(TAG, "delete event with invalid context!");
            return -1;
        }
        if (calendarId <= 0) {
            LogUtils.w(TAG, "delete event but it is an invalid calendar id: " + calendarId);
            return -1;
        }
        if (null == event) {
            LogUtils.w(TAG, "delete event, but it  is an invalid event!");
            return -1;
        }
        if (PackageManager.PERMISSION_GRANTED != context.checkSelfPermission(Manifest.permission.WRITE_CALENDAR)) {
            LogUtils.w(TAG, "WRITE_CALENDAR is not granted!");
            return -1;
        }

        int ret = context.getContentResolver().delete(Events.CONTENT_URI, Events.UID_2445 + "=? AND " + Events.CALENDAR_ID + "=?",
                new String[]{event.getUid(), String.valueOf(calendarId)});
        LogUtils.d(TAG, "delete event:" + event.getUid());
        // The event is marked parsed even when no row was deleted.
        updateEventToParsed(context, event);
        return ret;
    }


    /**
     * Looks up one system event by UID, matching either the UID_2445 column or SYNC_DATA2; it
     * returns null without READ_CALENDAR, when nothing matches, or when reading fails.
     */
    public static EmailContent.Event findEvent(Context context, long calendarId, String uid) {
        if (PackageManager.PERMISSION_GRANTED != context.checkSelfPermission(Manifest.permission.READ_CALENDAR)) {
            LogUtils.w(TAG, "READ_CALENDAR is not granted!");
            return null;
        }

        ContentResolver contentResolver = context.getContentResolver();
        // This projection adds SYNC_DATA2 at index 15, which moves the sequence column to 16,
        // unlike the projection in updateEvent.
        Cursor cursor = contentResolver.query(Events.CONTENT_URI, new String[] {
                Events.TITLE, Events.DESCRIPTION, Events.EVENT_LOCATION, Events.DTSTART, Events.DTEND,
                Events.ALL_DAY, Events.STATUS, Events.EVENT_TIMEZONE, Events.HAS_ALARM, Events.RRULE,
                Events.RDATE, Events.EXRULE, Events.EXDATE, Events.UID_2445, Events._ID, Events.SYNC_DATA2, SEQUENCE_COLUMNS_IN_SYS_CALENDARS
        }, Events.CALENDAR_ID + "=? AND (" + Events.UID_2445 + "=? or "+Events.SYNC_DATA2+"=?)", new String[] {
                String.valueOf(calendarId), uid, uid
        }, null);

        EmailContent.Event sysEvent = null;
        if (null != cursor) {
            try {
                if (cursor.moveToFirst()) {

                    sysEvent = new EmailContent.Event();
                    sysEvent.setSummary(cursor.getString(0));
                    sysEvent.setDescription(cursor.getString(1));
                    sysEvent.setLocation(cursor.getString(2));
                    sysEvent.setDtStart(cursor.getLong(3));
                    sysEvent.setDtEnd(cursor.getLong(4));
                    sysEvent.setAllDay(cursor.getInt(5));
                    sysEvent.setRrule(cursor.getString(9));
                    sysEvent.setRdate(cursor.getString(10));
                    sysEvent.setExrule(cursor.getString(11));
                    sysEvent.setExdate(cursor.getString(12));
                    // The UID is taken from UID_2445 when it is non-empty, and from SYNC_DATA2
                    // otherwise.
                    String id2 = cursor.getString(13);
                    if (!TextUtils.isEmpty(id2)) {
                        sysEvent.setUid(id2);
                    } else {
                        sysEvent.setUid(cursor.getString(15));
                    }
                    // mId here is the system calendar _ID, which addEvent checks to decide between
                    // update and insert.
                    sysEvent.mId = cursor.getLong(14);
                    parseSequence(sysEvent, cursor.getString(16));
                }
            } catch (Exception e) {
                e.printStackTrace();
                // A read error discards any partly filled event, so callers treat the UID as
                // absent.
                sysEvent = null;
            } finally {
                cursor.close();
            }
        }

        return sysEvent;

    }

    /**
     * Adds the sync-adapter flag with the account name and type, which the calendar provider
     * requires before it accepts writes to sync-adapter-only columns such as SYNC_DATA10.
     */
    private static Uri asSyncAdapter(Uri uri, String account, String accountType) {
        return uri.buildUpon()
                .appendQueryParameter(ContactsContract.CALLER_IS_SYNCADAPTER, "true")
                .appendQueryParameter(Calendars.ACCOUNT_NAME, account)
                .appendQueryParameter(Calendars.ACCOUNT_TYPE, accountType).build();
    }

    /**
     * Long.parseLong throws on null as well as on non-numeric text, so both cases leave sequence
     * at 0; for example, "5" sets 5 and null sets 0.
     */
    private static void parseSequence(EmailContent.Event event, String sequenceString) {
        long sequence = 0;
        try {
            LogUtils.w("IMAP_CALENDAR", "start parse sequenceString :" + sequenceString + " in eventId:" + event.mId);
            sequence = Long.parseLong(sequenceString);
        } catch (Exception e) {
            // a missing or non-numeric sequence counts as 0
        }
        event.setSequence(sequence);
    }

    /**
     * Returns the new system event _ID on insert; when the UID already exists it returns
     * updateEvent's result, which is -1.
     */
    public static long addEvent(Context context, Account account, long calendarId, EmailContent.Event event) {
        if (null == context) {
            LogUtils.w(TAG, "add event with invalid context!");
            return -1;
        }
        if (calendarId <= 0) {
            LogUtils.w(TAG, "invalid calendar id: " + calendarId);
            return -1;
        }
        if (null == event) {
            LogUtils.w(TAG, "invalid event!");
            return -1;
        }
        if (PackageManager.PERMISSION_GRANTED != context.checkSelfPermission(Manifest.permission.WRITE_CALENDAR)) {
            LogUtils.w(TAG, "WRITE_CALENDAR is not granted!");
            return -1;
        }

        boolean hasAlarm = false;
        if (event.getAlarms() != null && !event.getAlarms().isEmpty()) {
            hasAlarm = true;
        }

        String summary = event.getSummary();
        String description = event.getDescription();
        String location = event.getLocation();
        long dtStart = event.getDtStart();
        long dtEnd = event.getDtEnd();
        int allDay = event.getAllDay();

        // findEvent also matches on SYNC_DATA2, so an event stored only under that column still
        // takes the update path.
        EmailContent.Event oldEvent = findEvent(context, calendarId, event.getUid());
        if (null != oldEvent && oldEvent.mId > 0) {
            return updateEvent(context, account, calendarId, event);
        }

        ContentValues values = new ContentValues();
        values.put(Events.CALENDAR_ID, calendarId);
        values.put(Events.TITLE, summary);
        values.put(Events.DESCRIPTION, description);
        values.put(Events.EVENT_LOCATION, location);
        values.put(Events.DTSTART, dtStart);
        values.put(Events.DTEND, dtEnd);
        values.put(Events.ALL_DAY, allDay);
        values.put(Events.STATUS, Events.STATUS_CONFIRMED);
        values.put(Events.EVENT_TIMEZONE, convertTimezoneToId( event.getTimezone() ));
        values.put(Events.HAS_ALARM, hasAlarm ? 1 : 0);
        values.put(Events.UID_2445, event.getUid());
        // Empty recurrence fields are left out rather than stored as empty strings.
        if (!TextUtils.isEmpty(event.getRrule())) {
            values.put(Events.RRULE, event.getRrule());
        }

        if (!TextUtils.isEmpty(event.getRdate())) {
            values.put(Events.RDATE, event.getRdate());
        }

        if (!TextUtils.isEmpty(event.getExrule())) {
            values.put(Events.EXRULE, event.getExrule());
        }

        if (!TextUtils.isEmpty(event.getExdate())) {
            values.put(Events.EXDATE, event.getExdate());
        }

        long sequence = event.getSequence();
        // The sequence is stored as text, with negative values written as "0".
        values.put(SEQUENCE_COLUMNS_IN_SYS_CALENDARS, String.valueOf(sequence >= 0 ? sequence : 0));

        if (!isValidEventValues(values)) {
            LogUtils.w(TAG, "Invalid event value: " + values);
            // State 3 is set on the in-memory event only; nothing is written to the provider.
            event.setEventState(3);
            return -1;
        }

        long eventId = -1;
        try {
            // account must be non-null here; the sync-adapter URI is what lets the sequence column
            // be written.
            Uri eventUri = asSyncAdapter(Events.CONTENT_URI, account.name, account.type);
            Uri result = context.getContentResolver().insert(eventUri, values);
            if (result == null) {
                LogUtils.w(TAG, "insert event failed: " + values);
                return -1;
            }

            // The new _ID is the last path segment of the returned URI, so a segment of 42 gives
            // eventId 42.
            if (!TextUtils.isEmpty(result.getLastPathSegment())) {
                eventId = Long.parseLong(result.getLastPathSegment());
            }
        } catch (Exception e) {
            // A provider exception or an unparsable segment leaves eventId at -1, which leads to
            // the failure log below.
            e.printStackTrace();
        }

        if (eventId > 0) {

            // The field is set first so the event is marked even when it has no provider row;
            // updateEventToParsed then persists state 1 when mId is above 0.
            event.setEventState(1);
            updateEventToParsed(context, event);

            // Unlike upsertAlarm, every alarm becomes its own reminder row; alarms with empty
            // triggers are skipped, and a trigger that fails to parse skips only that alarm.
            if (hasAlarm) {
                for (Alarm alarm : event.getAlarms()) {
                    String trigger = alarm.getTrigger();
                    if (TextUtils.isEmpty(trigger)) {
                        continue;
                    }
                    Duration duration = new Duration();
                    try {
                        duration.parse(trigger);
                        long minutes = duration.getMillis() / DateUtils.MINUTE_IN_MILLIS;
                        LogUtils.d(TAG, "alarm: " + minutes);
                        ContentValues cv = new ContentValues();
                        cv.put(Reminders.EVENT_ID, eventId);
                        // The absolute value is stored, so a trigger of -PT30M becomes a 30-minute
                        // reminder.
                        cv.put(Reminders.MINUTES, (int) Math.abs(minutes));
                        cv.put(Reminders.METHOD, Reminders.METHOD_ALERT);
                        Uri uri = context.getContentResolver().insert(Reminders.CONTENT_URI,
                                cv);
                        if (null == uri) {
                            LogUtils.w(TAG, "insert alarm failed: " + cv);
                        }
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }
            }
            // Attendees are inserted one at a time instead of in a batch, so a failed insert
            // affects only that attendee.
            boolean hasAttedees = (null != event.getAttendees() && !event.getAttendees().isEmpty());
            if (hasAttedees) {
                for (Attendee attendee : event.getAttendees()) {

                    ContentValues cv = new ContentValues();
                    try {
                        cv.put(Attendees.EVENT_ID, eventId);
                        // A null name or email is stored as an empty string rather than left
                        // unset.
                        if (null != attendee.getName()) {
                            cv.put(Attendees.ATTENDEE_NAME, attendee.getName());
                        } else {
                            cv.put(Attendees.ATTENDEE_NAME, "");
                        }
                        if (null != attendee.getEmail()) {
                            cv.put(Attendees.ATTENDEE_EMAIL, attendee.getEmail());
                        } else {
                            cv.put(Attendees.ATTENDEE_EMAIL, "");
                        }

                        cv.put(Attendees.ATTENDEE_RELATIONSHIP, attendee.getRelationship());
                        cv.put(Attendees.ATTENDEE_TYPE, attendee.getType());
                        cv.put(Attendees.ATTENDEE_STATUS, attendee.getStatus());

                        Uri attendee_uri = context.getContentResolver().insert(
                                Attendees.CONTENT_URI, cv);

                        if (null == attendee_uri) {
                            LogUtils.w(TAG, "insert attendee failed: " + cv);
                        }
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }
            }

            return eventId;
        } else {
            LogUtils.w(TAG, "write event failed: " + eventId);
        }

        return -1;
    }

    /**
     * Resolves a time zone id through EventParser.findTzId and falls back to the device default
     * zone when the timezone is null or no id is found.
     */
    private static String convertTimezoneToId(TimeZone timezone) {
		String tzId= "";
		if(timezone!= null){
			tzId = EventParser.findTzId(timezone.getTzId(), timezone);
		}

		if (TextUtils.isEmpty(tzId)) {
			tzId = java.util.TimeZone.getDefault().getID();
		}

		return tzId;
	}

	/**
	 * Searches SYNC_DATA2 across all calendars and returns the _ID only when exactly one row
	 * matches; zero or several matches give -1.
	 */
	public static long findEventId(Context context, String uid) {
        long id = -1;
        Cursor cursor = context.getContentResolver().query(Events.CONTENT_URI, new String[] {
                Events._ID
        }, Events.SYNC_DATA2 + "=?", new String[] {
                uid
        }, null);

        if (null != cursor) {
            try {
                // With more than one match, the id is left at -1 rather than picking one of the
                // rows.
                if (cursor.getCount() == 1) {
                    cursor.moveToFirst();
                    id = cursor.getLong(0);
                }
            } finally {
                cursor.close();
            }
        }

        return id;
    }

}
