/*
 * Meeting response for a meeting request that arrived as an email. The command itself is sent by
 * MeetingResponseRequest.execute. When a reply mail is wanted, this class rebuilds a calendar
 * Entity from the message's packed meeting info and has CalendarUtilities compose the mail from
 * it.
 */
package com.android.email.service.exchange;

import android.content.ContentValues;
import android.content.Entity;
import android.provider.CalendarContract;

import com.android.email.service.exchange.utility.CalendarUtilities;
import com.amazon.pim.logging.Logging;
import com.android.emailcommon.mail.Address;
import com.android.emailcommon.mail.PackedString;
import com.android.emailcommon.provider.Account;
import com.android.emailcommon.provider.EmailContent;
import com.android.emailcommon.utility.Utility;

/**
 * Class that sends a meeting response request to the server for meeting request emails
 */

public class EmailMeetingResponseRequest extends MeetingResponseRequest {
    /**
     * Packed meeting fields from the message. The keys read are ORGMAIL, DTSTAMP, DTSTART, DTEND,
     * LOC, TITLE and UID. When it is null, no reply mail is built.
     */
    private String mMeetingInfo;

    public EmailMeetingResponseRequest(long meetingMessageId, String collectionId, String requestServeId,
            String meetingInfo, int response, boolean sendEmail) {
        // Instance time is passed as 0, so execute never sends an instance id for email-based
        // responses.
        super(meetingMessageId, collectionId, requestServeId, response, 0L, sendEmail);
        mMeetingInfo = meetingInfo;
    }

    @Override
    EmailContent.Message createMeetingResponseMail(EasSyncThread svc, int response) {
        Account account = svc.mAccount;
        EmailContent.Message outgoingMsg = null;
        // Returns null, meaning no mail, in three cases: the meeting info is absent, the organizer
        // field parses to zero or several addresses, or the start or end time fails to parse.
        if (mMeetingInfo == null) return null;
        PackedString meetingInfo = new PackedString(mMeetingInfo);
        Address[] addrs = Address.parse(meetingInfo.get("ORGMAIL"));
        if (addrs.length != 1) return null;
        String organizerEmail = addrs[0].getAddress();
        String dtStamp = meetingInfo.get("DTSTAMP");
        String dtStart = meetingInfo.get("DTSTART");
        String dtEnd = meetingInfo.get("DTEND");

        ContentValues entityValues = new ContentValues();
        Entity entity = new Entity(entityValues);
        // DTSTAMP stays text, converted from email to calendar date-time form. DTSTART and DTEND
        // are stored as millisecond values.
        entityValues.put("DTSTAMP",
                CalendarUtilities.convertEmailDateTimeToCalendarDateTime(dtStamp));
        try {
            entityValues.put(CalendarContract.Events.DTSTART,
                    Utility.parseEmailDateTimeToMillis(dtStart));
            entityValues.put(CalendarContract.Events.DTEND, Utility.parseEmailDateTimeToMillis(dtEnd));
        } catch (java.text.ParseException e) {
            // An unreadable start or end time is logged, and null is returned so that execute
            // sends no mail.
            Logging.exception(svc.TAG, e, "Unreadable meeting time");
            return null;
        }
        entityValues.put(CalendarContract.Events.EVENT_LOCATION, meetingInfo.get("LOC"));
        entityValues.put(CalendarContract.Events.TITLE, meetingInfo.get("TITLE"));
        entityValues.put(CalendarContract.Events.ORGANIZER, organizerEmail);

        // Two attendee rows go into the entity: the account's own address as attendee and the
        // organizer's address as organizer.
        ContentValues attendeeValues = new ContentValues();
        attendeeValues.put(CalendarContract.Attendees.ATTENDEE_RELATIONSHIP,
                CalendarContract.Attendees.RELATIONSHIP_ATTENDEE);
        attendeeValues.put(CalendarContract.Attendees.ATTENDEE_EMAIL, account.mEmailAddress);
        entity.addSubValue(CalendarContract.Attendees.CONTENT_URI, attendeeValues);

        ContentValues organizerValues = new ContentValues();
        organizerValues.put(CalendarContract.Attendees.ATTENDEE_RELATIONSHIP,
                CalendarContract.Attendees.RELATIONSHIP_ORGANIZER);
        organizerValues.put(CalendarContract.Attendees.ATTENDEE_EMAIL, organizerEmail);
        entity.addSubValue(CalendarContract.Attendees.CONTENT_URI, organizerValues);

        // Create the message using the meeting info
        outgoingMsg =
            CalendarUtilities.createMessageForEntity(svc.mContext, entity,
                    getMeetingRequestFlag(response), meetingInfo.get("UID"),
                    account);
        // execute sends this message only when it is non-null.
        return outgoingMsg;
    }
}
