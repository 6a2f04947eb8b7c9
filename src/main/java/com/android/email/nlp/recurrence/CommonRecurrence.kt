package com.android.email.nlp.recurrence

import androidx.annotation.VisibleForTesting

import com.android.email.nlp.NLPDateTime
import com.android.email.nlp.NLPTimexHandler

/** Recurrence driven by a known period code (the first three characters of [time] are a key of [RecurrenceConstants.PERIOD_TO_RRULE]). */
internal class CommonRecurrence(
    val time: String,
    private val type: String,
    val value: String,
) : Recurrence {

    override fun toDateTime(): NLPDateTime? {
        // Weekly and monthly period codes yield no date here, so only the daily code reaches the
        // rrule lookup.
        if (time.isWeekOrMonthPeriod()) {
            return null
        }
        // Text after the three-character code is the time, e.g. "P1DT09:00" gives "T09:00". A bare
        // code has no time and yields null.
        val timexTime = time.dropFirstThree() ?: return null
        return runCatching {
            val rrule = time.takeFirstThree()?.let(RecurrenceConstants.PERIOD_TO_RRULE::get)
                ?: return@runCatching null
            val millis = resolveLocalTime(timexTime)
            NLPDateTime(millis, rrule)
        }.getOrNull()
    }

    /** A time already in the past is bumped to tomorrow (same rule as [NoRecurrence.bumpToFuture]). */
    @VisibleForTesting
    fun resolveLocalTime(timexTime: String): Long {
        val millis = NLPTimexHandler.convertTimeToMillis(timexTime, value, "exact_time")
        // 24 * 60 * 60 * 1000 = 86,400,000 ms, one day. A time equal to now also counts as past.
        return if (millis <= nowMillis()) millis + 24 * 60 * 60 * 1000 else millis
    }
}
