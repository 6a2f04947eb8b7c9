/*
 * Branch order matters: period codes are checked first, then unknown week, unknown year-month, any
 * other 'Set||every' result, and finally one-off times.
 */
package com.android.email.nlp.recurrence

import com.android.email.nlp.NLPResult

/** Selects a [Recurrence] strategy for a timex string by its structural form. */
internal object RecurrenceFactory {

    fun create(result: NLPResult): Recurrence {
        val timex = result.time
        val secondPart = timex.getSecondPart()
        return when {
            // Only the second '|' part is passed on; the full timex serves just the 'Set||every'
            // checks.
            secondPart.isKnownRecurrenceCode() -> CommonRecurrence(secondPart, result.type, result.value)

            secondPart.isUnknownWeek(timex) -> WeeklyRecurrence(secondPart, result.value)

            secondPart.isUnknownYearMonth(timex) -> YearMonthRecurrence(secondPart, result.value)

            secondPart.isMonthlyOrYearly(timex) -> MonthlyOrYearlyRecurrence(secondPart, result.type, result.value)

            else -> NoRecurrence(secondPart, result.type, result.value)
        }
    }
}
