/*
 * Builds a calendar Entity from the packed fields of a meeting invitation, and maps meeting
 * response codes to flag values. buildEntityFromMeetingInfo reads the organizer, stamp, start,
 * end, offset, location and title. It fills the event values, then adds two attendee rows: the
 * account owner as attendee and the organizer as organizer. getAttendeeStatusFlag is a separate
 * lookup.
 */
package com.android.calendarcommon2;

import android.content.ContentValues;
import android.content.Entity;
import android.net.Uri;
import android.provider.CalendarContract;
import android.text.TextUtils;

import com.android.email.utils.LogUtils;
import com.android.emailcommon.mail.Address;
import com.android.emailcommon.mail.PackedString;
import com.android.emailcommon.utility.Utility;
import com.android.exchange.utility.CalendarUtilities;

import java.text.ParseException;

/**
 * Utilities for handling meeting invitation responses.
 */
public class MeetingResponseUtils {

    /**
     * Returns an entity with empty values and no attendee rows when ORGMAIL does not parse to
     * exactly one address, or when DTSTART or DTEND is blank.
     */
    public static Entity buildEntityFromMeetingInfo(PackedString meetingInfo,
            String accountEmail) {
        final Address[] orgAddresses = Address.parse(meetingInfo.get("ORGMAIL"));
        ContentValues eventValues = new ContentValues(6);
        Entity entity = new Entity(eventValues);

        // For example, no organizer or two organizer addresses both end here with an empty entity.
        if (orgAddresses.length != 1) {
            return entity;
        }

        final String organizer = orgAddresses[0].getAddress();
        final String dtStamp = meetingInfo.get("DTSTAMP");
        final String dtStart = meetingInfo.get("DTSTART");
        final String dtEnd = meetingInfo.get("DTEND");
        final String tzOffset = meetingInfo.get("TZOFFSETTO");
        if (TextUtils.isEmpty(dtStart) || TextUtils.isEmpty(dtEnd)) {
            LogUtils.warn("MeetingResponseUtils", "blank dtStamp %s dtStart %s dtEnd %s", dtStamp, dtStart, dtEnd);
            return entity;
        }

        // A missing stamp falls back to the current time; otherwise the given stamp string is
        // converted by parseTimestamp.
        if (TextUtils.isEmpty(dtStamp)) {
            eventValues.put("DTSTAMP", CalendarUtilities.formatTimestamp(System.currentTimeMillis()));
        } else {
            eventValues.put("DTSTAMP", CalendarUtilities.parseTimestamp(dtStamp));
        }

        // The TZOFFSETTO value applies to both times. If DTSTART fails to parse, neither time is
        // stored. If only DTEND fails, DTSTART is stored without DTEND, and the entity is still
        // returned.
        try {
            eventValues.put(CalendarContract.Events.DTSTART,
                    Utility.parseEmailDateTimeWithOffsetToMillis(dtStart, tzOffset));
            eventValues.put(CalendarContract.Events.DTEND,
                    Utility.parseEmailDateTimeWithOffsetToMillis(dtEnd, tzOffset));
        } catch (ParseException e) {
            LogUtils.warn("MeetingResponseUtils", "getEntityByMeetingInfo Parse error for DTSTART/DTEND tags: %s", e.getMessage());
        }
        eventValues.put(CalendarContract.Events.EVENT_LOCATION, meetingInfo.get("LOC"));
        eventValues.put(CalendarContract.Events.TITLE, meetingInfo.get("TITLE"));
        eventValues.put(CalendarContract.Events.TITLE, meetingInfo.get("TITLE"));
        eventValues.put(CalendarContract.Events.ORGANIZER, organizer);

        // The first sub-row marks the account's own address as a plain attendee under the
        // Attendees content URI.
        ContentValues attendeeValues = new ContentValues(2);
        attendeeValues.put(CalendarContract.Attendees.ATTENDEE_RELATIONSHIP, CalendarContract.Attendees.RELATIONSHIP_ATTENDEE);
        attendeeValues.put(CalendarContract.Attendees.ATTENDEE_EMAIL, accountEmail);
        Uri attendeesUri = CalendarContract.Attendees.CONTENT_URI;
        entity.addSubValue(attendeesUri, attendeeValues);

        // A new ContentValues is created so the organizer row stays separate from the attendee row
        // already added.
        attendeeValues = new ContentValues(2);
        attendeeValues.put(CalendarContract.Attendees.ATTENDEE_RELATIONSHIP, CalendarContract.Attendees.RELATIONSHIP_ORGANIZER);
        attendeeValues.put(CalendarContract.Attendees.ATTENDEE_EMAIL, organizer);
        entity.addSubValue(attendeesUri, attendeeValues);

        return entity;
    }

    /**
     * Maps a meeting response code to its flag value.
     * @param response the meeting response
     * @return the flag value
     */
    public static int getAttendeeStatusFlag(final int response) {
        // Code 1 maps to 64 and code 3 maps to 128. Every other value, including 2, 0 or a
        // negative value, maps to 256.
        switch (response) {
            case 1:
                return 64;

            case 3:
                return 128;

            default:
                return 256;
        }
    }

}
