package com.email.sdk.service

import com.email.sdk.provider.EmailContent
import com.email.sdk.utility.ConversionUtilities
import com.email.sdk.utils.Logger2
import java.io.StringReader
import net.fortuna.ical4j.data.CalendarBuilder
import net.fortuna.ical4j.model.Component
import net.fortuna.ical4j.model.DateTime
import net.fortuna.ical4j.model.component.VEvent

/**
 * The calendar part of a message (a meeting invitation, reply or cancellation, text/calendar):
 * its events read with ical4j.
 */
object CalendarService {
    private const val TAG = "CalendarService"

    /**
     * Reads the events of the calendar [text] into [result]'s events, each with the kind of
     * meeting message its METHOD says (2 request, 3 reply, 5 cancel); the calendar data kept for
     * the message is the text itself, null when it holds no calendar.
     */
    fun parseCalendarData(
        text: String?,
        result: ConversionUtilities.ParsedBodyFields,
        packageTtl: Long?,
        emailTtl: Long?
    ): String? {
        if (text.isNullOrEmpty()) return null
        val calendar = try {
            CalendarBuilder().build(StringReader(text))
        } catch (e: Exception) {
            Logger2.w(TAG, "calendar part not read: ${e.message}")
            return null
        }
        val method = calendar.method?.value
        val events = ArrayList<EmailContent.CalendarEvent>()
        for (component in calendar.getComponents(Component.VEVENT)) {
            val vevent = component as VEvent
            val event = EmailContent.CalendarEvent()
            event.uid = vevent.uid?.value
            event.title = vevent.summary?.value
            event.startTime = vevent.startDate?.date?.time ?: 0
            event.endTime = vevent.endDate?.date?.time ?: 0
            event.allDay = if (vevent.startDate?.date is DateTime) 0 else 1
            event.dtStamp = vevent.dateStamp?.value
            event.location = vevent.location?.value
            event.description = vevent.description?.value
            event.organizer = vevent.organizer?.value
            event.method = method
            event.sequence = vevent.sequence?.sequenceNo ?: 0
            event.rrule = vevent.getProperty("RRULE")?.value
            event.meetingType = when (method?.uppercase()) {
                "REQUEST" -> 2
                "REPLY" -> 3
                "CANCEL" -> 5
                else -> 0
            }
            events.add(event)
        }
        result.events = events
        return text
    }
}
