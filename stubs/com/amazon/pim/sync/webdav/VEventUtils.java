package com.amazon.pim.sync.webdav;

import android.content.ContentValues;
import android.provider.CalendarContract.Attendees;
import android.provider.CalendarContract.Events;
import android.text.TextUtils;

import com.amazon.pim.sync.calendar.CompleteEvent;
import com.amazon.pim.sync.calendar.EventDetails;

import java.net.URI;
import java.text.ParseException;

import net.fortuna.ical4j.model.Date;
import net.fortuna.ical4j.model.DateTime;
import net.fortuna.ical4j.model.TimeZone;
import net.fortuna.ical4j.model.TimeZoneRegistry;
import net.fortuna.ical4j.model.component.VEvent;
import net.fortuna.ical4j.model.parameter.Cn;
import net.fortuna.ical4j.model.property.Attendee;
import net.fortuna.ical4j.model.property.CalScale;
import net.fortuna.ical4j.model.property.Description;
import net.fortuna.ical4j.model.property.DtEnd;
import net.fortuna.ical4j.model.property.DtStart;
import net.fortuna.ical4j.model.property.Location;
import net.fortuna.ical4j.model.property.Organizer;
import net.fortuna.ical4j.model.property.ProdId;
import net.fortuna.ical4j.model.property.RRule;
import net.fortuna.ical4j.model.property.Summary;
import net.fortuna.ical4j.model.property.Uid;
import net.fortuna.ical4j.model.property.Version;

/**
 * Stand-in for the Amazon PIM platform's iCalendar helper: an event of the calendar provider as
 * the text of a VCALENDAR holding its VEVENT (through ical4j).
 */
public class VEventUtils {

    /**
     * The event's main instance as iCalendar text: its uid, title, place, description, start and
     * end (dates for an all-day event, else times in the event's time zone), recurrence rule and
     * attendees; its organizer only when the server takes one ([organizerSupported]).
     */
    public static String serializeCalendarEvent(CompleteEvent event, TimeZoneRegistry registry,
            boolean organizerSupported) {
        EventDetails details = event.mainEventInstance;
        ContentValues values = details.getEventValues();
        boolean allDay = values.getAsInteger(Events.ALL_DAY) != null
                && values.getAsInteger(Events.ALL_DAY) == 1;
        TimeZone timeZone = null;
        String zoneId = values.getAsString(Events.EVENT_TIMEZONE);
        if (!allDay && zoneId != null && registry != null) {
            timeZone = registry.getTimeZone(zoneId);
        }
        VEvent vEvent = new VEvent();
        Long start = values.getAsLong(Events.DTSTART);
        if (start != null) {
            vEvent.getProperties().add(new DtStart(toDate(start, allDay, timeZone)));
        }
        Long end = values.getAsLong(Events.DTEND);
        if (end != null) {
            vEvent.getProperties().add(new DtEnd(toDate(end, allDay, timeZone)));
        }
        String uid = values.getAsString(Events.UID_2445);
        if (uid == null) {
            uid = values.getAsString(Events._SYNC_ID);
        }
        if (uid != null) {
            vEvent.getProperties().add(new Uid(uid));
        }
        addText(vEvent, new Summary(), values.getAsString(Events.TITLE));
        addText(vEvent, new Location(), values.getAsString(Events.EVENT_LOCATION));
        addText(vEvent, new Description(), values.getAsString(Events.DESCRIPTION));
        try {
            String rrule = values.getAsString(Events.RRULE);
            if (!TextUtils.isEmpty(rrule)) {
                vEvent.getProperties().add(new RRule(rrule));
            }
            String organizer = values.getAsString(Events.ORGANIZER);
            if (organizerSupported && !TextUtils.isEmpty(organizer)) {
                vEvent.getProperties().add(new Organizer(URI.create("mailto:" + organizer)));
            }
            for (ContentValues attendeeValues : details.getAttendeeValuesList()) {
                String email = attendeeValues.getAsString(Attendees.ATTENDEE_EMAIL);
                if (TextUtils.isEmpty(email) || email.equals(organizer)) {
                    continue;
                }
                Attendee attendee = new Attendee(URI.create("mailto:" + email));
                String name = attendeeValues.getAsString(Attendees.ATTENDEE_NAME);
                if (!TextUtils.isEmpty(name)) {
                    attendee.getParameters().add(new Cn(name));
                }
                vEvent.getProperties().add(attendee);
            }
        } catch (ParseException e) {
            throw new IllegalArgumentException("Invalid recurrence rule", e);
        }
        net.fortuna.ical4j.model.Calendar calendar = new net.fortuna.ical4j.model.Calendar();
        calendar.getProperties().add(new ProdId("-//Email//Calendar//EN"));
        calendar.getProperties().add(Version.VERSION_2_0);
        calendar.getProperties().add(CalScale.GREGORIAN);
        calendar.getComponents().add(vEvent);
        return calendar.toString();
    }

    private static Date toDate(long millis, boolean allDay, TimeZone timeZone) {
        if (allDay) {
            return new Date(millis);
        }
        DateTime dateTime = new DateTime(millis);
        if (timeZone != null) {
            dateTime.setTimeZone(timeZone);
        } else {
            dateTime.setUtc(true);
        }
        return dateTime;
    }

    private static void addText(VEvent vEvent, net.fortuna.ical4j.model.Property property, String text) {
        if (!TextUtils.isEmpty(text)) {
            try {
                property.setValue(text);
            } catch (Exception e) {
                return;
            }
            vEvent.getProperties().add(property);
        }
    }
}
