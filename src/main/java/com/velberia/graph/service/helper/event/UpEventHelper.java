/*
 * Pushes locally changed events of one Android calendar up to a Microsoft Graph mailbox, then
 * writes the server result back into the calendar provider. up() drives the whole pass. It first
 * flags the parents of dirty exception rows, stops if the calendar is read-only, then walks every
 * flagged top-level event with its attendee and reminder rows and passes each one to handleEntity.
 * handleEntity chooses create, update or delete from the sync id and deleted flag, building the
 * Graph Event through parseEventFromLocal. A successful server call clears the local dirty and
 * SYNC_DATA8 flags, so anything left flagged is picked up again on the next pass.
 */
package com.velberia.graph.service.helper.event;

import android.accounts.Account;
import android.content.ContentUris;
import android.content.ContentValues;
import android.content.Context;
import android.content.Entity;
import android.content.EntityIterator;
import android.database.Cursor;
import android.net.Uri;
import android.provider.CalendarContract;
import android.text.TextUtils;

import com.android.calendarcommon2.Duration.DateException;
import com.android.calendarcommon2.Duration;
import com.android.emailcommon.provider.Mailbox;
import com.velberia.exchange.service.EasCalendarSyncHandler;
import com.android.exchange.utility.CalendarUtilities;
import com.velberia.graph.service.bean.ServerEvent;
import com.velberia.mail.graph.graph.api.EventApi;
import com.velberia.mail.graph.utils.Ms365LogUtils;
import com.velberia.mail.graph.utils.Utils;
import com.microsoft.graph.models.extensions.Attendee;
import com.microsoft.graph.models.extensions.EmailAddress;
import com.microsoft.graph.models.extensions.Event;
import com.microsoft.graph.models.extensions.ItemBody;
import com.microsoft.graph.models.extensions.Location;
import com.microsoft.graph.models.extensions.Recipient;
import com.microsoft.graph.models.generated.AttendeeType;
import com.microsoft.graph.models.generated.BodyType;
import com.microsoft.graph.models.generated.FreeBusyStatus;
import com.microsoft.graph.models.generated.LocationType;
import com.microsoft.graph.models.generated.Sensitivity;
import com.microsoft.identity.client.exception.MsalException;

import java.io.IOException;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.TimeZone;

public class UpEventHelper extends BaseEventHelper {



    public UpEventHelper(Context context, Account amAccount, com.android.emailcommon.provider.Account account,Mailbox mailbox,long calendarId) {
        super(context, amAccount,account,mailbox,calendarId);
    }

    /**
     * Must run before the dirty-event query below, because markParentsOfDirtyEvents sets the
     * SYNC_DATA8 flag that the query also selects on.
     */
    public void up() throws IOException {
        markParentsOfDirtyEvents();
        Cursor calendarCursor = resolver.query(CalendarContract.Calendars.CONTENT_URI, new String[]{
                        CalendarContract.Calendars.CALENDAR_ACCESS_LEVEL,
                CalendarContract.Calendars.CALENDAR_DISPLAY_NAME},

                CalendarContract.Calendars._ID + "=? ",
                new String[]{String.valueOf(localCalendarId)},
                null);
        // A missing calendar row ends the pass with nothing uploaded, closing the cursor if one
        // was returned.
        if (calendarCursor == null || !calendarCursor.moveToFirst()){
            if (calendarCursor != null){
                calendarCursor.close();
            }
            return ;
        }

        try {
            int accessLevel = calendarCursor.getInt(0);
            calendarCursor.getString(1);

            // Only CAL_ACCESS_READ stops the upload; every other access level continues.
            boolean readOnly = accessLevel == CalendarContract.Calendars.CAL_ACCESS_READ;
            if (readOnly){
                Ms365LogUtils.d("UpEventUtils stop, readOnly,");
                return ;
            }

        }catch (Exception e){
            Ms365LogUtils.e("upUtils up error",e);
            return ;
        }finally {
            if (calendarCursor != null){
                calendarCursor.close();
            }
        }


        // Find events from the client that need syncing
        String where ;
        String[] args ;
        // SYNC_DATA8 set to 1 marks a parent of a changed exception, so that parent is uploaded
        // even when its own dirty flag is 0.
        String mainClause = "(dirty=1 OR sync_data8= 1)";

        // Exclude exceptions
        where = mainClause + " AND original_id ISNULL AND calendar_id=?";
        args = new String[] {String.valueOf(localCalendarId)};
        Cursor eventCursor = resolver.query(asSyncAdapter(CalendarContract.Events.CONTENT_URI), null, where, args, null);
        if (eventCursor == null) return;

        // Each Entity pairs the event row with its sub-rows, which parseEventFromLocal reads for
        // attendees and reminders.
        EntityIterator eventIterator = CalendarContract.EventsEntity.newEntityIterator(eventCursor, resolver);
        if (eventIterator == null){
            Ms365LogUtils.d("eventIterator is null");

            return ;
        }

        try {
            while (eventIterator.hasNext()) {
                // A failure is logged and the loop moves on; that event keeps its flags, so it is
                // tried again on the next pass.
                try {
                    handleEntity(eventIterator.next());
                }catch (Exception e){
                    Ms365LogUtils.e("UpEventUtils error:",e);
                }
            }
        }finally {
            eventIterator.close();
        }
    }



    /**
     * Decides create, delete or update for one event, and only marks the local row clean after the
     * server call returns.
     */
    private void handleEntity(Entity entity) throws MsalException, InterruptedException {
        ContentValues values = entity.getEntityValues();

        // Events without an organizer, a start time, or either an end time or a duration are
        // skipped and left flagged; parseEventFromLocal relies on DTSTART being present.
        if (values.getAsString(CalendarContract.Events.ORGANIZER) == null){
            return ;
        }

        if (!values.containsKey(CalendarContract.Events.DTSTART)){
            return ;
        }

        if (!values.containsKey(CalendarContract.Events.DURATION) && !values.containsKey(CalendarContract.Events.DTEND)){
            return ;
        }
        // A null _SYNC_ID means the event has never reached the server, because only addEvent
        // writes this column.
        String itemId = values.getAsString(CalendarContract.Events._SYNC_ID);


        long localId = values.getAsLong(CalendarContract.Events._ID);
        int flag = values.getAsInteger(CalendarContract.Events.DELETED) == 1? 1: 0;
        if(itemId == null){
            // Deleted before it was ever uploaded, so removing the local row is enough and no
            // server call is made.
            if(flag == 1){
                resolver.delete(asSyncAdapter(ContentUris.withAppendedId(CalendarContract.Events.CONTENT_URI, localId)),
                        null, null);
                return ;
            }
            Ms365LogUtils.dSensitive("add event to serever:",getStringValue(values,CalendarContract.Events.TITLE));
            addEvent(entity,localId);
        }else{
            if(flag == 1){
                Ms365LogUtils.dSensitive("delete event in serever:",getStringValue(values,CalendarContract.Events.TITLE));
                // The server delete comes first; if it throws, the local row is not removed, so
                // the deletion is retried on the next pass.
                EventApi.deleteEvent(mEmailAddress,itemId);
                resolver.delete(asSyncAdapter(ContentUris.withAppendedId(CalendarContract.Events.CONTENT_URI, localId)),
                        null, null);
            }else{
                Ms365LogUtils.dSensitive("update event in serever:",getStringValue(values,CalendarContract.Events.TITLE));
                Event event = parseEventFromLocal(entity);

                EventApi.updateEvent(mEmailAddress,itemId,event);
                // Clearing both flags takes the row out of the next up() query until the user
                // edits it again.
                ContentValues cv = new ContentValues(2);
                cv.put(CalendarContract.Events.DIRTY, 0);
                cv.put(CalendarContract.Events.SYNC_DATA8, "0");
                resolver.update(asSyncAdapter(ContentUris.withAppendedId(CalendarContract.Events.CONTENT_URI, localId)), cv,
                        null, null);
            }
        }

    }

    /**
     * Creates the event in the mailbox's own folder when it has a server id, otherwise through the
     * createEvent overload that takes no folder id.
     */
    private void addEvent(Entity entity,long localId) throws MsalException, InterruptedException {
        Event event = parseEventFromLocal(entity);
        String serverId = mailbox.mServerId;
        Event result = null;
        if (!TextUtils.isEmpty(serverId)){
             result = EventApi.createEvent(mEmailAddress, serverId, event);
        }else{
             result = EventApi.createEvent(mEmailAddress,event);
        }
        // On a null result the row stays dirty with no sync id, so the next pass tries the create
        // again.
        if (result != null){
            String itemId = result.id;
            String uid = result.iCalUId;
            ContentValues values = new ContentValues(2);
            // Stores the Graph id as _SYNC_ID and the iCalUId in SYNC_DATA2, and clears both
            // flags, so later edits go down the update path in handleEntity.
            values.put(CalendarContract.Events.SYNC_DATA2, uid);
            values.put(CalendarContract.Events.DIRTY, 0);
            values.put(CalendarContract.Events._SYNC_ID, itemId);
            values.put(CalendarContract.Events.SYNC_DATA8,"0");
            resolver.update(asSyncAdapter(ContentUris.withAppendedId(CalendarContract.Events.CONTENT_URI, localId)), values,
                    null, null);
        }


    }

    /**
     * Builds a Graph Event from the event row and its sub-rows; string fields that are missing
     * become empty strings through getStringValue.
     */
    private Event parseEventFromLocal(Entity entity) {
        ServerEvent event = new ServerEvent();
        ContentValues values = entity.getEntityValues();
        values.containsKey(CalendarContract.Events._SYNC_ID);


        boolean allDay = CalendarUtilities.getIntegerValueAsBoolean(values, CalendarContract.Events.ALL_DAY);
        TimeZone timeZone = TimeZone.getDefault();
        String timeZoneString = values.getAsString(CalendarContract.Events.SYNC_DATA1);
        // SYNC_DATA1 is used only for all-day events that have a non-empty value there; every
        // other case reads EVENT_TIMEZONE, and then the device zone if that is null too.
        if (!allDay || TextUtils.isEmpty(timeZoneString)){
            timeZoneString = values.getAsString(CalendarContract.Events.EVENT_TIMEZONE);
        }

        if (timeZoneString == null){
            timeZoneString = timeZone.getID();
        }

        // TimeZone.getTimeZone returns GMT for an ID it does not know, so an unrecognised zone
        // string ends up as GMT.
        TimeZone eventTimeZone = TimeZone.getTimeZone(timeZoneString);
        event.originalStartTimeZone = CalendarUtilities.timeZoneToTziString(eventTimeZone);
        event.originalEndTimeZone = event.originalStartTimeZone;

        timeZone = eventTimeZone != null ? eventTimeZone : timeZone;
        event.isAllDay = allDay;
        long startTime = values.getAsLong(CalendarContract.Events.DTSTART);
        long endTime;
        // End time comes from DTEND, else from DTSTART plus the parsed DURATION. If the duration
        // cannot be parsed, the one-hour default is kept, so a start of 0 gives an end of
        // 3,600,000.
        if (values.containsKey(CalendarContract.Events.DTEND)){
           endTime = values.getAsLong(CalendarContract.Events.DTEND);
        }else if (values.containsKey(CalendarContract.Events.DURATION)){
            long duration = 60 * 60 * 1000;
            Duration d = new Duration();
            try {
                d.parse(values.getAsString(CalendarContract.Events.DURATION));
                duration = d.getMillis();
            }catch (DateException e){

            }
            endTime = startTime + duration;
        }else {
            endTime = startTime + 60 * 60 * 1000;
        }

        // Both bounds of an all-day event are converted with the zone chosen above, before they
        // are formatted and before the recurrence rule receives startTime.
        if (allDay){
            startTime = CalendarUtilities.getLocalAllDayCalendarTime(startTime, timeZone);
            endTime = CalendarUtilities.getLocalAllDayCalendarTime(endTime, timeZone);
        }

        event.start = Utils.getDateTimtZoneWithMills(startTime);
        event.end = Utils.getDateTimtZoneWithMills(endTime);
        // The creation time sent is the current device time, not a value stored on the row.
        event.createdDateTime = Calendar.getInstance();

        Location location = new Location();
        location.displayName = getStringValue(values, CalendarContract.Events.EVENT_LOCATION);
        location.locationType = LocationType.DEFAULT;
        event.location = location;
        event.location = location;
        event.subject = getStringValue(values, CalendarContract.Events.TITLE);
        ItemBody body = new ItemBody();
        body.contentType = BodyType.TEXT;
        body.content = getStringValue(values, CalendarContract.Events.DESCRIPTION);
        event.body = body;

        String rrule = values.getAsString(CalendarContract.Events.RRULE);
        if (rrule != null){
            // The recurrence rule is expanded against the adjusted start time and the same zone
            // used for the event times.
            EventRRuleHelper.parse(rrule,event,startTime,timeZone);
        }

        // Only one reminder is sent, the largest number of minutes. A negative value counts as 30,
        // so rows of 10, -1 and 15 give 30. If there are no reminder rows,
        // reminderMinutesBeforeStart is left unset.
        int reminderMins = -1;
        for(Entity.NamedContentValues subValue: entity.getSubValues()){
            Uri sUri = subValue.uri;
            ContentValues sValues = subValue.values;

            if (sUri == null) continue;
            // An attendee row may also set event.organizer, which blocks the ORGANIZER column
            // fallback further down.
            if (sUri.equals(CalendarContract.Attendees.CONTENT_URI)){
                handlerAttendees(sValues,event);
            }

            if (sUri.equals(CalendarContract.Reminders.CONTENT_URI)){
                Integer mins = sValues.getAsInteger(CalendarContract.Reminders.MINUTES);
                if (mins != null){
                    if (mins < 0){
                        mins = 30;
                    }

                    if (mins > reminderMins){
                        reminderMins = mins;
                    }
                }

            }
        }


        if (reminderMins >= 0){
            event.reminderMinutesBeforeStart = reminderMins;
        }

        Integer busyStatus = values.getAsInteger(CalendarContract.Events.AVAILABILITY);
        if (busyStatus != null){
            // Any availability other than busy or free, including tentative, is sent as TENTATIVE.
            switch (busyStatus){
                case CalendarContract.Events.AVAILABILITY_BUSY:
                    event.showAs = FreeBusyStatus.BUSY;
                    break;
                case CalendarContract.Events.AVAILABILITY_FREE:
                    event.showAs = FreeBusyStatus.FREE;
                    break;
                default:
                    event.showAs = FreeBusyStatus.TENTATIVE;
                    break;
            }

        }


        // Used only when no attendee row had the organizer relationship; the organizer string
        // serves as both display name and address.
        if (event.organizer == null && values.containsKey(CalendarContract.Events.ORGANIZER)){
            String organizer = values.getAsString(CalendarContract.Events.ORGANIZER);
            event.organizer = getRecipient(organizer,organizer);
        }

        Integer privateInt = values.getAsInteger(CalendarContract.Events.ACCESS_LEVEL);
        if (privateInt != null){
            // Public and any unknown access level map to NORMAL; a null value leaves the
            // sensitivity unset.
            switch (privateInt){
                case CalendarContract.Events.ACCESS_PUBLIC:
                    event.sensitivity = Sensitivity.NORMAL;
                    break;
                case CalendarContract.Events.ACCESS_PRIVATE:
                    event.sensitivity = Sensitivity.PRIVATE;
                    break;
                case CalendarContract.Events.ACCESS_CONFIDENTIAL:
                    event.sensitivity = Sensitivity.CONFIDENTIAL;
                    break;
                default:
                    event.sensitivity = Sensitivity.NORMAL;
                    break;

            }
        }

        return event;
    }

    /**
     * Adds one attendee row to the event. Rows without a relationship or without an email key are
     * ignored.
     */
    private void handlerAttendees(ContentValues values, Event event) {
        Integer attendeeRelation = values.getAsInteger(CalendarContract.Attendees.ATTENDEE_RELATIONSHIP);
        if (attendeeRelation == null){
            return ;
        }

        if (values.containsKey(CalendarContract.Attendees.ATTENDEE_EMAIL)){
           // The organizer is still added to the attendee list below, as well as being set as
           // event.organizer.
           if (attendeeRelation == CalendarContract.Attendees.RELATIONSHIP_ORGANIZER){
               event.organizer = getRecipient(values.getAsString(CalendarContract.Attendees.ATTENDEE_NAME),
                       values.getAsString(CalendarContract.Attendees.ATTENDEE_EMAIL));

           }
            String email = values.getAsString(CalendarContract.Attendees.ATTENDEE_EMAIL);
            String name = values.getAsString(CalendarContract.Attendees.ATTENDEE_NAME);
            // A null display name falls back to the email address.
            if (name == null){
                name = email;
            }

            Integer type = values.getAsInteger(CalendarContract.Attendees.ATTENDEE_TYPE);
            // Only TYPE_REQUIRED maps to REQUIRED; optional, resource, none and a missing type all
            // become OPTIONAL.
            AttendeeType attendeeType = AttendeeType.OPTIONAL;
            if (type != null && type == CalendarContract.Attendees.TYPE_REQUIRED){
                attendeeType = AttendeeType.REQUIRED;
            }

            // The list is created on the first attendee, so an event without attendees sends
            // attendees as null.
            if (event.attendees == null){
                event.attendees = new ArrayList<>();
            }
            EmailAddress emailAddress = getRecipientEmailInfo(name,email);
            Attendee attendee = new Attendee();
            attendee.emailAddress = emailAddress;
            attendee.type = attendeeType;

            event.attendees.add(attendee);
        }
    }


    private Recipient getRecipient(String displayName,String email){
        EmailAddress info = getRecipientEmailInfo(displayName, email);
        Recipient recipient = new Recipient();
        recipient.emailAddress = info;

        return recipient;

    }

    private EmailAddress getRecipientEmailInfo(String displayName,String email){
        EmailAddress info = new EmailAddress();
        info.address = email;
        info.name = displayName;

        return info;

    }

    /**
     * Returns an empty string when the key is absent or its value is null.
     */
    private static String getStringValue(ContentValues values, String key) {
        return (values.containsKey(key) && values.getAsString(key) != null) ? values.getAsString(key) : "";
    }

    /**
     * Marks the parents of dirty exceptions so that they are sent to the server;
     * exceptions without a parent are deleted.
     */

    private void markParentsOfDirtyEvents() {
        // The calendar id is used both as the query argument and in each per-row update filter.
        String eventIdstr = String.valueOf(localCalendarId);
        String[] calendarIdArgs = new String[] { eventIdstr };

        Cursor c = null;
        ArrayList<Long> orphanedExceptions = new ArrayList<Long>();
        ContentValues cv = new ContentValues(1);
        cv.put(CalendarContract.Events.SYNC_DATA8, "1");
        try {
            // A SecurityException is logged and leaves the cursor null, so nothing is flagged or
            // deleted on this pass.
            c = resolver.query(CalendarContract.Events.CONTENT_URI,
                    EasCalendarSyncHandler.ORIGINAL_EVENT_PROJECTION,
                    "dirty=1 AND original_id NOTNULL AND calendar_id=?", calendarIdArgs,
                    null /* sort order */);
        }catch (SecurityException e){
            Ms365LogUtils.e(" EasCalendarSyncHandler markParentsOfDirtyEvents error.",e);
        }

        if (c != null) {
            try {
                while (c.moveToNext()) {
                    final long localId = c.getLong(0);
                    // The update only matches a row in this calendar with no original_sync_id,
                    // that is a top-level event, and sets SYNC_DATA8 to 1 on it.
                    String where = CalendarContract.Events._ID + "=? AND original_sync_id ISNULL AND calendar_id=?";
                    String[] args = new String[] {Long.toString(localId), eventIdstr };
                    // Zero updated rows means no matching parent, so the id in the projection's
                    // second column is queued for deletion.
                    if (resolver
                            .update(asSyncAdapter(CalendarContract.Events.CONTENT_URI), cv, where, args) == 0) {
                        // There wasn't a parent, we found an orphaned exception
                        orphanedExceptions.add(c.getLong(1));
                    }
                }
            } finally {
                c.close();
            }
        }

        // Delete orphaned exceptions
        for (long id: orphanedExceptions) {
            Ms365LogUtils.d("Deleted orphaned exception: " + id);
            resolver.delete(asSyncAdapter(ContentUris.withAppendedId(CalendarContract.Events.CONTENT_URI, id)),
                    null, null);
        }
    }

}
