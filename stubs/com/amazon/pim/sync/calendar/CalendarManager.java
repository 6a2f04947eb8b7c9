package com.amazon.pim.sync.calendar;

import android.accounts.Account;
import android.content.ContentProviderOperation;
import android.content.ContentResolver;
import android.content.ContentUris;
import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.DatabaseUtils;
import android.net.Uri;
import android.provider.CalendarContract;
import android.provider.CalendarContract.Attendees;
import android.provider.CalendarContract.Calendars;
import android.provider.CalendarContract.Events;
import android.provider.CalendarContract.ExtendedProperties;
import android.text.TextUtils;
import android.util.Log;

import com.amazon.pim.sync.SyncException;
import com.amazon.pim.sync.SyncExceptionHandler;
import com.amazon.pim.sync.utils.BatchOperation;

import net.fortuna.ical4j.data.CalendarBuilder;
import net.fortuna.ical4j.data.ParserException;
import net.fortuna.ical4j.model.Component;
import net.fortuna.ical4j.model.DateTime;
import net.fortuna.ical4j.model.Property;
import net.fortuna.ical4j.model.TimeZoneRegistry;
import net.fortuna.ical4j.model.component.VEvent;
import net.fortuna.ical4j.model.parameter.Cn;
import net.fortuna.ical4j.model.property.DtEnd;
import net.fortuna.ical4j.model.property.DtStart;

import org.json.JSONException;
import org.json.JSONObject;

import java.io.IOException;
import java.io.StringReader;
import java.util.HashMap;
import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.UUID;

/**
 * Stand-in for the Amazon PIM platform's calendar manager, on the platform's calendar provider:
 * an account's calendar is the one whose sync id is its href. Its events are removed from the
 * device as the account's sync adapter removes them, so nothing is deleted on the server.
 * The sync adapters' calendar work goes through it: the account's calendars (RawCalendar), an
 * event's server id (_SYNC_ID) with its entity tag or server revision (SYNC_DATA2), an event of an
 * iCalendar text written to the device, and the events changed on the device sent through the
 * adapter's protocol.
 */
public class CalendarManager {
    private static final String TAG = "CalendarManager";

    /** An event's columns that go to the server and come from it. */
    private static final String[] EVENT_COLUMNS = {Events.TITLE, Events.DESCRIPTION, Events.EVENT_LOCATION,
            Events.DTSTART, Events.DTEND, Events.DURATION, Events.ALL_DAY, Events.EVENT_TIMEZONE, Events.RRULE,
            Events.ORGANIZER, Events.UID_2445, Events._SYNC_ID, Events.SYNC_DATA1, Events.SYNC_DATA2,
            Events.STATUS};

    /** The account's calendars by their sync id (the href on the server), else their name. */
    public static Map<String, RawCalendar> getCalendars(ContentResolver resolver, Account account) {
        Map<String, RawCalendar> calendars = new LinkedHashMap<String, RawCalendar>();
        try (Cursor c = resolver.query(Calendars.CONTENT_URI, new String[] {Calendars._ID, Calendars._SYNC_ID,
                        Calendars.NAME, Calendars.CALENDAR_DISPLAY_NAME, Calendars.CALENDAR_COLOR,
                        Calendars.CALENDAR_TIME_ZONE, Calendars.CALENDAR_ACCESS_LEVEL, Calendars.VISIBLE,
                        Calendars.SYNC_EVENTS, Calendars.OWNER_ACCOUNT, Calendars.CAL_SYNC1, Calendars.CAL_SYNC2,
                        Calendars.IS_PRIMARY},
                Calendars.ACCOUNT_NAME + "=? AND " + Calendars.ACCOUNT_TYPE + "=?",
                new String[] {account.name, account.type}, null)) {
            while (c != null && c.moveToNext()) {
                RawCalendar calendar = new RawCalendar();
                calendar.setId(c.getLong(0));
                calendar.setAccount(account);
                calendar.setSyncId(c.getString(1));
                calendar.setName(c.getString(2));
                calendar.setDisplayName(c.getString(3));
                calendar.setColor(c.getInt(4));
                calendar.setTimeZone(c.getString(5));
                calendar.setPrivilege(c.getInt(6));
                calendar.setHidden(c.getInt(7) == 0);
                calendar.setSyncEvents(c.getInt(8) != 0);
                calendar.setUsername(c.getString(9));
                calendar.setCtag(c.getString(10));
                calendar.setEmailProviderAccountId(c.isNull(11) ? -1 : c.getLong(11));
                calendar.setPrimary(c.getInt(12) != 0);
                calendars.put(calendar.getSyncId() != null ? calendar.getSyncId() : calendar.getName(), calendar);
            }
        }
        return calendars;
    }

    /**
     * Adds the calendar to the device for its account; its colour is the delegate's where one is given.
     * The new calendar's id, -1 when it could not be added.
     */
    public static long addCalendar(Context context, RawCalendar calendar, Colors.Delegate colors) {
        Account account = calendar.getAccount();
        ContentResolver resolver = context.getContentResolver();
        int color = calendar.getColor();
        if (colors != null) {
            color = colors.getCalendarColor(calendar.getEmailProviderAccountId(), calendar.getSyncId(),
                    getCalendars(resolver, account).size(), calendar.isPrimary());
        }
        ContentValues values = new ContentValues();
        values.put(Calendars.ACCOUNT_NAME, account.name);
        values.put(Calendars.ACCOUNT_TYPE, account.type);
        values.put(Calendars._SYNC_ID, calendar.getSyncId());
        values.put(Calendars.NAME, calendar.getName());
        values.put(Calendars.CALENDAR_DISPLAY_NAME, calendar.getDisplayName());
        values.put(Calendars.CALENDAR_COLOR, color);
        values.put(Calendars.CALENDAR_TIME_ZONE, calendar.getTimeZone());
        values.put(Calendars.CALENDAR_ACCESS_LEVEL, calendar.getPrivilege());
        values.put(Calendars.VISIBLE, calendar.isHidden() ? 0 : 1);
        values.put(Calendars.SYNC_EVENTS, calendar.isSyncEvents() ? 1 : 0);
        values.put(Calendars.OWNER_ACCOUNT, calendar.getUsername());
        values.put(Calendars.CAL_SYNC1, calendar.getCtag());
        values.put(Calendars.CAL_SYNC2, calendar.getEmailProviderAccountId());
        values.put(Calendars.IS_PRIMARY, calendar.isPrimary() ? 1 : 0);
        Uri uri = resolver.insert(asSyncAdapter(Calendars.CONTENT_URI, account), values);
        return uri == null ? -1 : ContentUris.parseId(uri);
    }

    /** Removes the calendar, with its events, from the device; the number of calendars removed. */
    public static int removeCalendar(ContentResolver resolver, Account account, long calendarId) {
        return resolver.delete(asSyncAdapter(ContentUris.withAppendedId(Calendars.CONTENT_URI, calendarId), account),
                null, null);
    }

    /** Keeps the server's revision of the calendar (its ctag) as that of its last sync. */
    public static void updateCalendarRevInfo(ContentResolver resolver, Account account, long calendarId,
            String ctag) {
        ContentValues values = new ContentValues();
        values.put(Calendars.CAL_SYNC1, ctag);
        resolver.update(asSyncAdapter(ContentUris.withAppendedId(Calendars.CONTENT_URI, calendarId), account),
                values, null, null);
    }

    /** Sets the calendar's name shown and its access level as the server has them. */
    public static void updateCalendarInfo(ContentResolver resolver, Account account, long calendarId,
            String displayName, int privilege) {
        ContentValues values = new ContentValues();
        values.put(Calendars.CALENDAR_DISPLAY_NAME, displayName);
        values.put(Calendars.CALENDAR_ACCESS_LEVEL, privilege);
        resolver.update(asSyncAdapter(ContentUris.withAppendedId(Calendars.CONTENT_URI, calendarId), account),
                values, null, null);
    }

    /** The calendar's events on the device that the server knows: server id to entity tag (or revision). */
    public static Map<String, String> getEventMapForCalendar(ContentResolver resolver, long calendarId) {
        Map<String, String> events = new HashMap<String, String>();
        try (Cursor c = resolver.query(Events.CONTENT_URI, new String[] {Events._SYNC_ID, Events.SYNC_DATA2},
                Events.CALENDAR_ID + "=? AND " + Events._SYNC_ID + " IS NOT NULL AND "
                        + Events.ORIGINAL_SYNC_ID + " IS NULL",
                new String[] {Long.toString(calendarId)}, null)) {
            while (c != null && c.moveToNext()) {
                events.put(c.getString(0), c.getString(1));
            }
        }
        return events;
    }

    /** The device's id of the calendar's event of that server id, null when it has none. */
    public static String getEventId(ContentResolver resolver, long calendarId, String syncId) {
        try (Cursor c = resolver.query(Events.CONTENT_URI, new String[] {Events._ID},
                Events.CALENDAR_ID + "=? AND " + Events._SYNC_ID + "=?",
                new String[] {Long.toString(calendarId), syncId}, null)) {
            return c != null && c.moveToFirst() ? c.getString(0) : null;
        }
    }

    /** Queues the removal of the account's event of that server id, with its exceptions, from the device. */
    public static void deleteOriginalEvent(ContentResolver resolver, Account account, String syncId,
            BatchOperation batch) {
        Uri events = asSyncAdapter(Events.CONTENT_URI, account);
        batch.add(ContentProviderOperation.newDelete(events)
                .withSelection(Events._SYNC_ID + "=? OR " + Events.ORIGINAL_SYNC_ID + "=?",
                        new String[] {syncId, syncId})
                .build());
    }

    /**
     * Queues the event's writing: a new event with its attendees and extended properties, or, given the device's
     * id of the event it updates, that event's values, its attendees and extended properties replaced by the
     * details' when [replaceChildren]. A [dirty] write is a change made on the device, to be sent to the server;
     * else the event is as the server has it.
     */
    public static void persistEventGeneral(ContentResolver resolver, Account account, String originalEventId,
            BatchOperation batch, EventDetails details, boolean dirty, boolean replaceChildren) {
        ContentValues values = new ContentValues(details.getEventValues());
        values.put(Events.DIRTY, dirty ? 1 : 0);
        Uri events = asSyncAdapter(Events.CONTENT_URI, account);
        Uri attendees = asSyncAdapter(Attendees.CONTENT_URI, account);
        Uri extended = asSyncAdapter(ExtendedProperties.CONTENT_URI, account);
        if (originalEventId != null) {
            long eventId = Long.parseLong(originalEventId);
            batch.add(ContentProviderOperation.newUpdate(ContentUris.withAppendedId(events, eventId))
                    .withValues(values).build());
            if (replaceChildren) {
                String[] args = {originalEventId};
                batch.add(ContentProviderOperation.newDelete(attendees)
                        .withSelection(Attendees.EVENT_ID + "=?", args).build());
                batch.add(ContentProviderOperation.newDelete(extended)
                        .withSelection(ExtendedProperties.EVENT_ID + "=?", args).build());
                for (ContentValues attendee : details.getAttendeeValuesList()) {
                    batch.add(ContentProviderOperation.newInsert(attendees).withValues(attendee)
                            .withValue(Attendees.EVENT_ID, eventId).build());
                }
                for (ContentValues property : details.getExtendedValuesList()) {
                    batch.add(ContentProviderOperation.newInsert(extended).withValues(property)
                            .withValue(ExtendedProperties.EVENT_ID, eventId).build());
                }
            }
            return;
        }
        int eventIndex = batch.size();
        batch.add(ContentProviderOperation.newInsert(events).withValues(values).build());
        for (ContentValues attendee : details.getAttendeeValuesList()) {
            batch.add(ContentProviderOperation.newInsert(attendees).withValues(attendee)
                    .withValueBackReference(Attendees.EVENT_ID, eventIndex).build());
        }
        for (ContentValues property : details.getExtendedValuesList()) {
            batch.add(ContentProviderOperation.newInsert(extended).withValues(property)
                    .withValueBackReference(ExtendedProperties.EVENT_ID, eventIndex).build());
        }
    }

    /**
     * Writes the first event of an iCalendar text to the calendar on the device, as the server has it under its
     * id and entity tag: an update of the device's event of that id, else a new one. False when the text holds
     * no event that can be read.
     */
    public static boolean addOrUpdateEvent(ContentResolver resolver, Account account, String iCalendar,
            TimeZoneRegistry registry, long calendarId, String syncId, String eTag, boolean update,
            BatchOperation batch, CalendarProtocolHelper protocol) {
        VEvent event;
        try {
            net.fortuna.ical4j.model.Calendar calendar = (registry != null ? new CalendarBuilder(registry)
                    : new CalendarBuilder()).build(new StringReader(iCalendar));
            event = (VEvent) calendar.getComponent(Component.VEVENT);
        } catch (IOException | ParserException e) {
            Log.w(TAG, "Unreadable event " + syncId + ": " + e.getMessage());
            return false;
        }
        if (event == null || event.getStartDate() == null) {
            return false;
        }
        EventDetails details = new EventDetails();
        ContentValues values = details.getEventValues();
        values.put(Events.CALENDAR_ID, calendarId);
        values.put(Events._SYNC_ID, syncId);
        DtStart start = event.getStartDate();
        boolean allDay = !(start.getDate() instanceof DateTime);
        values.put(Events.ALL_DAY, allDay ? 1 : 0);
        values.put(Events.DTSTART, start.getDate().getTime());
        values.put(Events.EVENT_TIMEZONE, allDay || start.getTimeZone() == null ? "UTC" : start.getTimeZone().getID());
        Property rrule = event.getProperty(Property.RRULE);
        if (rrule != null) {
            values.put(Events.RRULE, rrule.getValue());
            values.put(Events.DURATION, event.getDuration() != null ? event.getDuration().getValue()
                    : durationOf(start, event.getEndDate()));
        } else {
            // The end, or the start plus the event's duration; a day for an all-day event with neither.
            DtEnd end = event.getEndDate(true);
            values.put(Events.DTEND, end != null ? end.getDate().getTime()
                    : start.getDate().getTime() + (allDay ? 24L * 60 * 60 * 1000 : 0));
        }
        putText(values, Events.TITLE, event.getSummary());
        putText(values, Events.DESCRIPTION, event.getDescription());
        putText(values, Events.EVENT_LOCATION, event.getLocation());
        putText(values, Events.UID_2445, event.getUid());
        if (event.getOrganizer() != null) {
            String organizer = addressOf(event.getOrganizer().getValue());
            values.put(Events.ORGANIZER, protocol != null ? protocol.getEventOrganizerForDb(calendarId, organizer)
                    : organizer);
        }
        values.put(Events.STATUS, Events.STATUS_CONFIRMED);
        List<?> attendees = event.getProperties(Property.ATTENDEE);
        for (Object attendee : attendees) {
            Property property = (Property) attendee;
            ContentValues row = new ContentValues();
            row.put(Attendees.ATTENDEE_EMAIL, addressOf(property.getValue()));
            if (property.getParameter(Cn.CN) != null) {
                row.put(Attendees.ATTENDEE_NAME, property.getParameter(Cn.CN).getValue());
            }
            row.put(Attendees.ATTENDEE_STATUS, Attendees.ATTENDEE_STATUS_NONE);
            details.getAttendeeValuesList().add(row);
        }
        values.put(Events.HAS_ATTENDEE_DATA, attendees.isEmpty() ? 0 : 1);
        if (protocol != null) {
            protocol.addSyncInfo(eTag, values);
        } else {
            values.put(Events.SYNC_DATA2, eTag);
        }
        persistEventGeneral(resolver, account, update ? getEventId(resolver, calendarId, syncId) : null, batch,
                details, false, true);
        return true;
    }

    /**
     * Sends the calendar's events changed on the device to the server through the adapter's protocol: a deleted
     * event is deleted there and then on the device, a new or changed one added or updated there (a new one under
     * the calendar's name and a new uid) and marked as sent with what the server answered. Each event's failure
     * goes to the handler and leaves it to be sent again. The number of events sent.
     */
    public static int sendLocalChanges(ContentResolver resolver, Account account, TimeZoneRegistry registry,
            CalendarProtocolHelper protocol, String calendarId, String calendarName, String userId,
            SyncExceptionHandler handler) {
        int sent = 0;
        String[] projection = new String[EVENT_COLUMNS.length + 2];
        projection[0] = Events._ID;
        projection[1] = Events.DELETED;
        System.arraycopy(EVENT_COLUMNS, 0, projection, 2, EVENT_COLUMNS.length);
        try (Cursor c = resolver.query(asSyncAdapter(Events.CONTENT_URI, account), projection,
                Events.CALENDAR_ID + "=? AND " + Events.DIRTY + "=1", new String[] {calendarId}, null)) {
            while (c != null && c.moveToNext()) {
                long eventId = c.getLong(0);
                Uri eventUri = asSyncAdapter(ContentUris.withAppendedId(Events.CONTENT_URI, eventId), account);
                EventDetails details = new EventDetails();
                ContentValues values = details.getEventValues();
                DatabaseUtils.cursorRowToContentValues(c, values);
                values.remove(Events._ID);
                values.remove(Events.DELETED);
                String syncId = values.getAsString(Events._SYNC_ID);
                boolean hasAttendees = readAttendees(resolver, eventId, details);
                try {
                    if (c.getInt(1) == 1) {
                        if (syncId == null || protocol.deleteEvent(syncId)) {
                            if (hasAttendees) {
                                protocol.addCancelEmail(eventId);
                            }
                            resolver.delete(eventUri, null, null);
                            sent++;
                        }
                    } else {
                        boolean update = syncId != null;
                        if (values.getAsString(Events.UID_2445) == null) {
                            values.put(Events.UID_2445, UUID.randomUUID().toString());
                        }
                        String itemUrl = update ? syncId : calendarName + values.getAsString(Events.UID_2445) + ".ics";
                        values.put(Events.ORGANIZER, protocol.getEventOrganizerForServer(eventId,
                                values.getAsString(Events.ORGANIZER)));
                        String organizer = values.getAsString(Events.ORGANIZER);
                        String answer = protocol.addOrUpdateEvent(itemUrl,
                                new CompleteEvent(details, organizer == null || organizer.equals(userId)), update);
                        ContentValues sentValues = new ContentValues();
                        sentValues.put(Events._SYNC_ID, itemUrl);
                        sentValues.put(Events.UID_2445, values.getAsString(Events.UID_2445));
                        protocol.addSyncInfo(answer, sentValues);
                        sentValues.put(Events.DIRTY, 0);
                        resolver.update(eventUri, sentValues, null, null);
                        if (!update && hasAttendees) {
                            protocol.addInviteEmail(eventId);
                        }
                        sent++;
                    }
                    protocol.commitEventMessagesToQueue();
                } catch (SyncException e) {
                    handler.handleSyncException(e);
                } catch (IOException e) {
                    handler.handleSyncException(new SyncException("Event " + eventId + " not sent: " + e));
                }
            }
        }
        return sent;
    }

    private static boolean readAttendees(ContentResolver resolver, long eventId, EventDetails details) {
        try (Cursor c = resolver.query(Attendees.CONTENT_URI, new String[] {Attendees.ATTENDEE_EMAIL,
                        Attendees.ATTENDEE_NAME, Attendees.ATTENDEE_STATUS},
                Attendees.EVENT_ID + "=?", new String[] {Long.toString(eventId)}, null)) {
            while (c != null && c.moveToNext()) {
                ContentValues row = new ContentValues();
                DatabaseUtils.cursorRowToContentValues(c, row);
                details.getAttendeeValuesList().add(row);
            }
        }
        return !details.getAttendeeValuesList().isEmpty();
    }

    /** An RFC 5545 duration of the event's length, as a recurring event keeps it; one hour without an end. */
    private static String durationOf(DtStart start, DtEnd end) {
        if (end == null) {
            return "PT1H";
        }
        long seconds = Math.max(0, (end.getDate().getTime() - start.getDate().getTime()) / 1000);
        return seconds % 86400 == 0 ? "P" + seconds / 86400 + "D" : "PT" + seconds + "S";
    }

    private static void putText(ContentValues values, String column, Property property) {
        if (property != null && !TextUtils.isEmpty(property.getValue())) {
            values.put(column, property.getValue());
        }
    }

    /** The address of a mailto: value. */
    private static String addressOf(String value) {
        return value != null && value.regionMatches(true, 0, "mailto:", 0, 7) ? value.substring(7) : value;
    }

    private static Uri asSyncAdapter(Uri uri, Account account) {
        return uri.buildUpon()
                .appendQueryParameter(CalendarContract.CALLER_IS_SYNCADAPTER, "true")
                .appendQueryParameter(CalendarContract.Calendars.ACCOUNT_NAME, account.name)
                .appendQueryParameter(CalendarContract.Calendars.ACCOUNT_TYPE, account.type)
                .build();
    }

    private static long findCalendar(ContentResolver resolver, Account account, String href) {
        try (Cursor c = resolver.query(CalendarContract.Calendars.CONTENT_URI,
                new String[] {CalendarContract.Calendars._ID},
                CalendarContract.Calendars.ACCOUNT_NAME + "=? AND "
                        + CalendarContract.Calendars.ACCOUNT_TYPE + "=? AND "
                        + CalendarContract.Calendars._SYNC_ID + "=?",
                new String[] {account.name, account.type, href}, null)) {
            return c != null && c.moveToFirst() ? c.getLong(0) : -1;
        }
    }

    /** Removes the calendar's events from the device. */
    public static void deleteCalendarEvents(ContentResolver resolver, Account account, String href) {
        if (account == null) {
            return;
        }
        long calendarId = findCalendar(resolver, account, href);
        if (calendarId < 0) {
            return;
        }
        resolver.delete(asSyncAdapter(CalendarContract.Events.CONTENT_URI, account),
                CalendarContract.Events.CALENDAR_ID + "=?",
                new String[] {Long.toString(calendarId)});
    }

    /**
     * Removes the calendar's events from the device and forgets how far its sync had come, so a
     * later sync brings them all again.
     */
    public static void resetCalendarEvents(ContentResolver resolver, Account account, String href) {
        if (account == null) {
            return;
        }
        long calendarId = findCalendar(resolver, account, href);
        if (calendarId < 0) {
            return;
        }
        deleteCalendarEvents(resolver, account, href);
        ContentValues values = new ContentValues();
        values.putNull(CalendarContract.Calendars.CAL_SYNC1);
        resolver.update(asSyncAdapter(CalendarContract.Calendars.CONTENT_URI, account), values,
                CalendarContract.Calendars._ID + "=?", new String[] {Long.toString(calendarId)});
    }

    /**
     * The calendars' colours of an account: stored as a JSON object of calendar uid to colour,
     * and set on the platform's calendar provider.
     */
    public static class Colors {

        /** Gives a new calendar of an account its colour. */
        public interface Delegate {
            int getCalendarColor(long accountId, String uid, int index, boolean isPrimary);
        }

        /** The colours of the account's calendars, as the JSON object of calendar uid (its sync id) to colour. */
        public static String serialize(ContentResolver resolver, String accountName, String accountType) {
            JSONObject json = new JSONObject();
            try (Cursor c = resolver.query(CalendarContract.Calendars.CONTENT_URI,
                    new String[] {CalendarContract.Calendars._SYNC_ID, CalendarContract.Calendars.CALENDAR_COLOR},
                    CalendarContract.Calendars.ACCOUNT_NAME + "=? AND "
                            + CalendarContract.Calendars.ACCOUNT_TYPE + "=?",
                    new String[] {accountName, accountType}, null)) {
                while (c != null && c.moveToNext()) {
                    if (c.getString(0) != null) {
                        json.put(c.getString(0), c.getInt(1));
                    }
                }
            } catch (JSONException e) {
                return null;
            }
            return json.toString();
        }

        /** Sets the colour of the account's calendar of that uid (its sync id); returns the calendars changed. */
        public static long update(Context context, Account account, String uid, int color) {
            long calendarId = findCalendar(context.getContentResolver(), account, uid);
            return calendarId < 0 ? 0 : update(context, calendarId, color);
        }

        /** The uid-to-colour map of a stored string; empty for none or one that is no such object. */
        public static Map<String, Integer> deserialize(String serialized) {
            Map<String, Integer> colors = new HashMap<String, Integer>();
            if (serialized == null || serialized.isEmpty()) {
                return colors;
            }
            try {
                JSONObject json = new JSONObject(serialized);
                for (Iterator<String> keys = json.keys(); keys.hasNext(); ) {
                    String uid = keys.next();
                    colors.put(uid, json.getInt(uid));
                }
            } catch (JSONException e) {
                colors.clear();
            }
            return colors;
        }

        /** Sets the calendar's colour; returns the number of calendars changed. */
        public static long update(Context context, long calendarId, int color) {
            ContentValues values = new ContentValues();
            values.put(CalendarContract.Calendars.CALENDAR_COLOR, color);
            return context.getContentResolver().update(
                    ContentUris.withAppendedId(CalendarContract.Calendars.CONTENT_URI, calendarId),
                    values, null, null);
        }
    }
}
