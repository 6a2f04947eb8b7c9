package com.android.email.nlp.recurrence

import com.android.email.nlp.NLPDateTime
import com.android.email.nlp.NLPTimexHandler

/** Monthly or yearly recurrence; the frequency is chosen from the value text and the day/month is read from the timex. */
internal class MonthlyOrYearlyRecurrence(
    val time: String,
    val type: String,
    val value: String,
) : Recurrence {

    override fun toDateTime(): NLPDateTime? =
        runCatching {
            NLPDateTime(time = NLPTimexHandler.convertTimeToMillis(time, value, type), rrule = toRRule())
        }.getOrNull()

    /**
     * toInt throws on "XX" or other non-numeric fields, and toDateTime turns that into null.
     * Without either suffix the rule is plain monthly with no day.
     */
    fun toRRule(): String =
        when {
            // The monthly check wins when the value contains both suffixes.
            value.contains(CHINESE_MONTHLY_SUFFIX) -> "FREQ=MONTHLY;BYMONTHDAY=${time.getDayPart().toInt()}"

            value.contains(CHINESE_YEARLY_SUFFIX) -> "FREQ=YEARLY;BYMONTH=${time.getMonthPart().toInt()}"

            else -> "FREQ=MONTHLY"
        }

    private companion object {
        private const val CHINESE_MONTHLY_SUFFIX = "\u6bcf\u6708"
        private const val CHINESE_YEARLY_SUFFIX = "\u6bcf\u5e74"
    }
}
