/*
 * Builds a yearly rrule on the timex month, with its start from timexToMillis; null on any
 * failure.
 */
package com.android.email.nlp.recurrence

import com.android.email.nlp.NLPDateTime
import com.android.email.nlp.NLPTimexHandler

/** Yearly recurrence on the month given in the timex. */
internal class YearMonthRecurrence(
    val time: String,
    val value: String,
) : Recurrence {

    override fun toDateTime(): NLPDateTime? =
        runCatching {
            // A non-numeric month throws, giving null.
            val month = time.getMonthPart().toInt()
            NLPDateTime(time = NLPTimexHandler.timexToMillis(time, value), rrule = "FREQ=YEARLY;BYMONTH=$month")
        }.getOrNull()
}
