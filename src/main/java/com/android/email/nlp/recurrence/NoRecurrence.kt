/*
 * Turns a one-off timex into milliseconds with no rrule, returning null when any conversion
 * throws.
 */
package com.android.email.nlp.recurrence

import androidx.annotation.VisibleForTesting

import com.android.email.nlp.NLPDateTime
import com.android.email.nlp.NLPTimexHandler

/** A non-recurring date or time. */
internal class NoRecurrence(
    val time: String,
    val type: String,
    val value: String,
) : Recurrence {

    override fun toDateTime(): NLPDateTime? =
        runCatching {
            // Full year-month-day dates go through timexToMillis; everything else goes through
            // convertTimeToMillis.
            val millis =
                if (kotlin.run { time.beforeTimeSeparator().isYearMonthDay() }) {
                    NLPTimexHandler.timexToMillis(time, value)
                } else {
                    val rawMillis = NLPTimexHandler.convertTimeToMillis(time, value, type)
                    // Only 'exact_time' is moved forward: 08:00 read at 09:00 becomes 08:00
                    // tomorrow.
                    if (type == "exact_time") bumpToFuture(rawMillis) else rawMillis
                }
            NLPDateTime(time = millis)
        }.getOrNull()

    /** A time already past today is treated as a future time, i.e. tomorrow. */
    @VisibleForTesting
    fun bumpToFuture(millis: Long): Long = if (millis <= nowMillis()) millis + 24 * 60 * 60 * 1000 else millis
}
