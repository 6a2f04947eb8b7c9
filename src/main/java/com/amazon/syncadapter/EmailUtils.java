package com.amazon.syncadapter;

import android.content.ContentProviderClient;
import android.content.ContentUris;
import android.content.ContentValues;
import android.content.Context;
import android.content.Entity;
import android.content.EntityIterator;
import android.database.Cursor;
import android.os.RemoteException;
import android.provider.CalendarContract;
import android.provider.CalendarContract.Attendees;
import android.provider.CalendarContract.Events;

import com.android.email.R;
import com.android.emailcommon.mail.Address;
import com.android.emailcommon.provider.EmailContent;
import com.android.exchange.utility.CalendarUtilities;

import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.List;

/**
 * The mails of a calendar event: its invitation (message flag 16) or cancellation (32) to the
 * attendees, or the user's answer to its organizer (64 accepted, 128 declined, 256 tentative),
 * each with the event as a text/calendar part (METHOD REQUEST, CANCEL or REPLY).
 */
public final class EmailUtils {
    private static final int FLAG_INVITE = 16;
    private static final int FLAG_CANCEL = 32;
    private static final int FLAG_ACCEPT = 64;
    private static final int FLAG_DECLINE = 128;
    private static final int FLAG_TENTATIVE = 256;

    private EmailUtils() {
    }

    public static EmailContent.Message createMessageForEventId(Context context, long eventId,
            int messageFlag, String email) throws RemoteException {
        return createMessageForEventId(context, eventId, messageFlag, email, null, false, -1);
    }

    /**
     * The mail of the calendar's event of that id (see the class), or null where the event or its
     * recipients are missing. The uid, where given, is the event's; an instance time above 0 names
     * the one occurrence of a recurring event that is answered. The mail is the same for an
     * Exchange account as for the others.
     */
    public static EmailContent.Message createMessageForEventId(Context context, long eventId,
            int messageFlag, String email, String uid, boolean isEas, long origInstanceTime)
            throws RemoteException {
        ContentProviderClient client = context.getContentResolver()
                .acquireContentProviderClient(CalendarContract.AUTHORITY);
        if (client == null) {
            return null;
        }
        try (Cursor cursor = client.query(ContentUris.withAppendedId(
                CalendarContract.EventsEntity.CONTENT_URI, eventId), null, null, null, null)) {
            if (cursor == null) {
                return null;
            }
            EntityIterator entities = CalendarContract.EventsEntity.newEntityIterator(cursor, client);
            try {
                if (!entities.hasNext()) {
                    return null;
                }
                Entity entity = entities.next();
                if (uid != null) {
                    entity.getEntityValues().put(Events.UID_2445, uid);
                }
                if (origInstanceTime > 0) {
                    entity.getEntityValues().put(Events.ORIGINAL_INSTANCE_TIME, origInstanceTime);
                }
                return createMessageForEmailMeetingRequest(context, entity, messageFlag, email);
            } finally {
                entities.close();
            }
        } finally {
            client.close();
        }
    }

    /** The mail of an event entity (its values and attendees, see the class), or null without recipients. */
    public static EmailContent.Message createMessageForEmailMeetingRequest(Context context,
            Entity entity, int messageFlag, String email) {
        ContentValues values = entity.getEntityValues();
        String title = values.getAsString(Events.TITLE);
        String organizer = values.getAsString(Events.ORGANIZER);
        List<String> attendees = new ArrayList<>();
        for (Entity.NamedContentValues sub : entity.getSubValues()) {
            String attendee = sub.values.getAsString(Attendees.ATTENDEE_EMAIL);
            if (Attendees.CONTENT_URI.equals(sub.uri) && attendee != null
                    && !attendee.equalsIgnoreCase(email) && !attendee.equalsIgnoreCase(organizer)) {
                attendees.add(attendee);
            }
        }
        String method;
        String partStat = null;
        int prefix = 0;
        List<String> to = new ArrayList<>();
        if ((messageFlag & FLAG_ACCEPT) != 0) {
            partStat = "ACCEPTED";
            prefix = R.string.event_invite_accepted;
        } else if ((messageFlag & FLAG_DECLINE) != 0) {
            partStat = "DECLINED";
            prefix = R.string.event_invite_declined;
        } else if ((messageFlag & FLAG_TENTATIVE) != 0) {
            partStat = "TENTATIVE";
            prefix = R.string.event_invite_tentatived;
        }
        if (partStat != null) {
            method = "REPLY";
            if (organizer != null) {
                to.add(organizer);
            }
        } else {
            method = (messageFlag & FLAG_CANCEL) != 0 ? "CANCEL" : "REQUEST";
            to.addAll(attendees);
        }
        if (to.isEmpty()) {
            return null;
        }

        StringBuilder ics = new StringBuilder("BEGIN:VCALENDAR\r\nVERSION:2.0\r\nPRODID:-//Email//EN\r\n")
                .append("METHOD:").append(method).append("\r\nBEGIN:VEVENT\r\n");
        String uid = values.getAsString(Events.UID_2445);
        appendLine(ics, "UID", uid != null ? uid : values.getAsString(Events.SYNC_DATA2));
        appendLine(ics, "DTSTAMP", CalendarUtilities.formatTimestamp(System.currentTimeMillis()));
        Long start = values.getAsLong(Events.DTSTART);
        if (start != null) {
            appendLine(ics, "DTSTART", CalendarUtilities.formatTimestamp(start));
        }
        Long end = values.getAsLong(Events.DTEND);
        if (end != null) {
            appendLine(ics, "DTEND", CalendarUtilities.formatTimestamp(end));
        }
        Long instance = values.getAsLong(Events.ORIGINAL_INSTANCE_TIME);
        if (instance != null && instance > 0) {
            appendLine(ics, "RECURRENCE-ID", CalendarUtilities.formatTimestamp(instance));
        }
        appendLine(ics, "SUMMARY", title);
        appendLine(ics, "LOCATION", values.getAsString(Events.EVENT_LOCATION));
        if ("CANCEL".equals(method)) {
            appendLine(ics, "STATUS", "CANCELLED");
        }
        if (organizer != null) {
            appendLine(ics, "ORGANIZER", "mailto:" + organizer);
        }
        if (partStat != null) {
            appendLine(ics, "ATTENDEE;PARTSTAT=" + partStat, "mailto:" + email);
        } else {
            for (String attendee : attendees) {
                appendLine(ics, "ATTENDEE;ROLE=REQ-PARTICIPANT;RSVP=TRUE", "mailto:" + attendee);
            }
        }
        ics.append("END:VEVENT\r\nEND:VCALENDAR\r\n");

        EmailContent.Message message = new EmailContent.Message();
        message.mTimeStamp = System.currentTimeMillis();
        message.mSubject = prefix != 0 ? context.getString(prefix) + ": " + title : title;
        message.mText = message.mSubject;
        message.mFrom = email;
        message.mTo = Address.pack(Address.parse(String.join(",", to)));
        message.mFlags = messageFlag;
        byte[] content = ics.toString().getBytes(StandardCharsets.UTF_8);
        EmailContent.Attachment attachment = new EmailContent.Attachment();
        attachment.mFileName = "invite.ics";
        attachment.mMimeType = "text/calendar; method=" + method;
        attachment.mContentBytes = content;
        attachment.mSize = content.length;
        message.mAttachments = new ArrayList<>();
        message.mAttachments.add(attachment);
        message.mFlagAttachment = true;
        return message;
    }

    private static void appendLine(StringBuilder ics, String name, String value) {
        if (value != null) {
            ics.append(name).append(':').append(value.replace("\r\n", "\\n").replace("\n", "\\n"))
                    .append("\r\n");
        }
    }
}
