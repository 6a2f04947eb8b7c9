package com.velberia.exchange.adapter;

import android.content.ContentProviderOperation;
import android.content.ContentProviderResult;
import android.content.ContentResolver;
import android.content.ContentUris;
import android.content.ContentValues;
import android.content.OperationApplicationException;
import android.net.Uri;
import android.os.RemoteException;
import android.provider.CalendarContract.Attendees;
import android.provider.CalendarContract.Events;
import android.provider.CalendarContract.ExtendedProperties;
import android.provider.CalendarContract.Reminders;

import com.android.exchange.adapter.AbstractSyncAdapter.Operation;

import java.util.ArrayList;

/**
 * The WPS build's calendar sync helpers, written from the Graph event fetch that uses them: a list of batch
 * operations for the device calendar (an event, then its attendees, reminders and extended properties, which take the
 * event's new id by back reference), the event's time values and their check, and the batch's application.
 */
public class CalendarSyncParser {

    /** The operations of a calendar sync; an event's rows follow its insert and refer back to it. */
    public static class CalendarOperations extends ArrayList<Operation> {
        private static final long serialVersionUID = 1L;

        /** The number of operations queued (the caller rolls it back with the operations it removes). */
        public int mCount = 0;
        /** The index of the current event's insert, which its rows refer back to. */
        private int mEventStart = 0;
        private final ContentResolver mContentResolver;
        private final Uri mAsSyncAdapterAttendees;
        private final Uri mAsSyncAdapterEvents;
        private final Uri mAsSyncAdapterReminders;
        private final Uri mAsSyncAdapterExtendedProperties;

        public CalendarOperations(ContentResolver contentResolver, Uri asSyncAdapterAttendees,
                Uri asSyncAdapterEvents, Uri asSyncAdapterReminders, Uri asSyncAdapterExtendedProperties) {
            mContentResolver = contentResolver;
            mAsSyncAdapterAttendees = asSyncAdapterAttendees;
            mAsSyncAdapterEvents = asSyncAdapterEvents;
            mAsSyncAdapterReminders = asSyncAdapterReminders;
            mAsSyncAdapterExtendedProperties = asSyncAdapterExtendedProperties;
        }

        @Override
        public boolean add(Operation op) {
            super.add(op);
            mCount++;
            return true;
        }

        @Override
        public void clear() {
            super.clear();
            mCount = 0;
        }

        /** Queues an event's insert (or its placeholder) and answers its index, which its rows refer back to. */
        public int newEvent(Operation op) {
            mEventStart = mCount;
            add(op);
            return mEventStart;
        }

        /** Queues the delete of a stored event and of its exceptions (two operations); answers the first's index. */
        public int newDelete(long id, String serverId) {
            int offset = mCount;
            add(new Operation(ContentProviderOperation.newDelete(ContentUris.withAppendedId(mAsSyncAdapterEvents, id))));
            add(new Operation(ContentProviderOperation.newDelete(mAsSyncAdapterEvents)
                    .withSelection(Events.ORIGINAL_SYNC_ID + "=?", new String[] {serverId})));
            return offset;
        }

        /** Queues an attendee of the current event. */
        public void newAttendee(ContentValues cv) {
            newAttendee(cv, -1);
        }

        /** Queues an attendee of the given stored event, or of the current one (eventId below 0). */
        public void newAttendee(ContentValues cv, long eventId) {
            if (eventId >= 0) {
                add(new Operation(ContentProviderOperation.newInsert(mAsSyncAdapterAttendees).withValues(cv)
                        .withValue(Attendees.EVENT_ID, eventId)));
            } else {
                add(new Operation(ContentProviderOperation.newInsert(mAsSyncAdapterAttendees).withValues(cv),
                        Attendees.EVENT_ID, mEventStart));
            }
        }

        /** Queues a reminder of the current event, the given minutes before its start. */
        public void newReminder(int mins) {
            add(new Operation(ContentProviderOperation.newInsert(mAsSyncAdapterReminders)
                    .withValue(Reminders.MINUTES, mins)
                    .withValue(Reminders.METHOD, Reminders.METHOD_ALERT), Reminders.EVENT_ID, mEventStart));
        }

        /** Queues a named value of the current event. */
        public void newExtendedProperty(String name, String value) {
            add(new Operation(ContentProviderOperation.newInsert(mAsSyncAdapterExtendedProperties)
                    .withValue(ExtendedProperties.NAME, name)
                    .withValue(ExtendedProperties.VALUE, value), ExtendedProperties.EVENT_ID, mEventStart));
        }
    }

    /**
     * An event's start and end: a single event ends at its end time, a repeating one (with a rule) lasts for its
     * duration, in whole days when it is all-day.
     */
    public static void setTimeRelatedValues(ContentValues cv, long startTime, long endTime, int allDayEvent) {
        cv.put(Events.DTSTART, startTime);
        if (cv.containsKey(Events.RRULE)) {
            long seconds = Math.max(0, endTime - startTime) / 1000;
            cv.put(Events.DURATION, allDayEvent != 0 ? "P" + Math.max(1, seconds / 86400) + "D" : "P" + seconds + "S");
            cv.remove(Events.DTEND);
        } else {
            cv.put(Events.DTEND, endTime);
        }
    }

    /** Queues the organizer as an attendee of the given stored event, or of the current one (eventId below 0). */
    public static void addOrganizerToAttendees(CalendarOperations ops, long eventId, String organizerName,
            String organizerEmail) {
        if (organizerName == null && organizerEmail == null) {
            return;
        }
        ContentValues attendeeCv = new ContentValues();
        if (organizerName != null) {
            attendeeCv.put(Attendees.ATTENDEE_NAME, organizerName);
        }
        if (organizerEmail != null) {
            attendeeCv.put(Attendees.ATTENDEE_EMAIL, organizerEmail);
        }
        attendeeCv.put(Attendees.ATTENDEE_RELATIONSHIP, Attendees.RELATIONSHIP_ORGANIZER);
        attendeeCv.put(Attendees.ATTENDEE_TYPE, Attendees.TYPE_REQUIRED);
        attendeeCv.put(Attendees.ATTENDEE_STATUS, Attendees.ATTENDEE_STATUS_ACCEPTED);
        ops.newAttendee(attendeeCv, eventId);
    }

    /** Closes an event's group of operations: a delete of no row, where a batch may be split. */
    public static void addSeparatorOperation(ArrayList<Operation> ops, Uri uri) {
        Operation op = new Operation(ContentProviderOperation.newDelete(ContentUris.withAppendedId(uri, Long.MAX_VALUE)));
        op.mSeparator = true;
        ops.add(op);
    }

    /** Whether the event's values are what the calendar provider takes: a calendar, a start, and an end or duration. */
    public static boolean isValidEventValues(ContentValues cv) {
        if (!cv.containsKey(Events.CALENDAR_ID) || !cv.containsKey(Events.DTSTART)) {
            return false;
        }
        if (cv.containsKey(Events.RRULE)) {
            return cv.containsKey(Events.DURATION) && !cv.containsKey(Events.DTEND);
        }
        return cv.containsKey(Events.DTEND);
    }

    /** Applies the operations in one batch; back references are taken as offsets from backRef. */
    public static ContentProviderResult[] applyBatch(ContentResolver resolver, String authority,
            ArrayList<Operation> ops, int backRef) throws RemoteException, OperationApplicationException {
        if (ops.isEmpty()) {
            return new ContentProviderResult[0];
        }
        ArrayList<ContentProviderOperation> cpos = new ArrayList<>(ops.size());
        for (Operation op : ops) {
            if (op.mOp != null) {
                cpos.add(op.mOp);
            } else {
                if (op.mColumnName != null) {
                    op.mBuilder.withValueBackReference(op.mColumnName, op.mOffset - backRef);
                }
                cpos.add(op.mBuilder.build());
            }
        }
        return resolver.applyBatch(authority, cpos);
    }
}
