package com.android.email.nlp.recurrence

import com.android.email.nlp.NLPDateTime
import com.android.email.nlp.NLPTimexHandler

/** Weekly recurrence; the weekday number in the timex's day field (`1` = Monday … `7` = Sunday) maps to an RFC 5545 `BYDAY` code. */
internal class WeeklyRecurrence(
    val time: String,
    val value: String,
) : Recurrence {

    override fun toDateTime(): NLPDateTime? =
        runCatching {
            val day = time.getDayPart().toInt()
            // A day of 0 or above 7 throws out of bounds, so toDateTime returns null, as it does
            // for non-numeric days.
            val byDay = RecurrenceConstants.WEEKDAY_CODES[day - 1]
            NLPDateTime(
                time = NLPTimexHandler.resolveWeekdayMillis(day, time, value),
                rrule = "FREQ=WEEKLY;BYDAY=$byDay",
            )
        }.getOrNull()
}
