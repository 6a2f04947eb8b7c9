package com.email.sdk.utility

import com.email.sdk.customUtil.sdk.CalendarContract
import com.email.sdk.customUtil.sdk.CalendarEntity
import com.email.sdk.provider.Account2
import com.email.sdk.provider.EmailContent
import java.text.SimpleDateFormat
import java.util.Date
import java.util.Locale
import java.util.TimeZone

/**
 * The SDK's meeting invitations: a calendar event written as an iCalendar (text/calendar) attachment of the
 * message that carries it, and the iCalendar form of its times.
 */
object CalendarUtilities {
    /** The message flag of an outgoing invitation: its calendar asks the attendees to answer (METHOD:REQUEST). */
    private const val FLAG_OUTGOING_INVITE = 16

    /** A time as iCalendar writes it: a timed one in UTC ("20240501T093000Z"), an all-day one as its date ("20240501"). */
    @JvmStatic
    fun formatDateTime(millis: Long, timed: Boolean): String {
        val format = SimpleDateFormat(if (timed) "yyyyMMdd'T'HHmmss'Z'" else "yyyyMMdd", Locale.US)
        format.timeZone = TimeZone.getTimeZone("UTC")
        return format.format(Date(millis))
    }

    /**
     * The invitation of [entity] for [msg]: the event, its organizer ([account]) and its attendees (or only
     * [specifiedAttendee] when given) as an iCalendar file; [uid] replaces the event's own uid when given.
     */
    @JvmStatic
    fun createAttachmentForEntity(
        entity: CalendarEntity, msg: EmailContent.EmailMessage, messageFlag: Int, uid: String?,
        account: Account2, specifiedAttendee: String?
    ): EmailContent.Attachment2 {
        val values = entity.entityValues
        val timed = (values.getAsInteger("allDay") ?: 0) == 0
        val method = if (messageFlag and FLAG_OUTGOING_INVITE != 0) "REQUEST" else "PUBLISH"
        val ics = StringBuilder()
        line(ics, "BEGIN:VCALENDAR")
        line(ics, "METHOD:$method")
        line(ics, "PRODID:-//com.email.sdk//EN")
        line(ics, "VERSION:2.0")
        line(ics, "BEGIN:VEVENT")
        line(ics, "UID:" + (uid ?: values.getAsString("sync_data2") ?: ""))
        line(ics, "DTSTAMP:" + formatDateTime(System.currentTimeMillis(), true))
        line(ics, "DTSTART" + (if (timed) ":" else ";VALUE=DATE:") + formatDateTime(values.getAsLong("dtstart") ?: 0L, timed))
        line(ics, "DTEND" + (if (timed) ":" else ";VALUE=DATE:") + formatDateTime(values.getAsLong("dtend") ?: 0L, timed))
        values.getAsString("title")?.let { line(ics, "SUMMARY:" + escape(it)) }
        values.getAsString("eventLocation")?.takeIf { it.isNotEmpty() }?.let { line(ics, "LOCATION:" + escape(it)) }
        values.getAsString("description")?.takeIf { it.isNotEmpty() }?.let { line(ics, "DESCRIPTION:" + escape(it)) }
        line(ics, "ORGANIZER:MAILTO:" + (account.emailAddress ?: ""))
        for (sub in entity.subValues) {
            if (sub.uri != CalendarContract.Attendees.contentUri) continue
            val email = sub.values.getAsString("attendeeEmail") ?: continue
            // The organizer (relationship 2) is not invited to its own meeting.
            if (sub.values.getAsInteger("attendeeRelationship") == 2) continue
            if (specifiedAttendee != null && !specifiedAttendee.equals(email, ignoreCase = true)) continue
            val name = sub.values.getAsString("attendeeName")
            line(ics, "ATTENDEE;ROLE=REQ-PARTICIPANT;RSVP=TRUE" + (if (name.isNullOrEmpty()) "" else ";CN=\"$name\"") + ":MAILTO:$email")
        }
        line(ics, "END:VEVENT")
        line(ics, "END:VCALENDAR")
        val bytes = ics.toString().toByteArray(Charsets.UTF_8)
        val attachment = EmailContent.Attachment2()
        attachment.fileName = "invite.ics"
        attachment.mimeType = "text/calendar; method=$method"
        attachment.contentBytes = bytes
        attachment.size = bytes.size.toLong()
        attachment.accountKey = account.id
        attachment.messageKey = msg.id
        return attachment
    }

    private fun line(ics: StringBuilder, text: String) {
        ics.append(text).append("\r\n")
    }

    /** iCalendar's text escapes: backslash, semicolon, comma and line breaks. */
    private fun escape(text: String): String =
        text.replace("\\", "\\\\").replace(";", "\\;").replace(",", "\\,").replace("\n", "\\n")
}
