package com.android.email.nlp.recurrence

/** Recurrence timex period codes mapped to RFC 5545 `RRULE` fragments (no `RRULE:` prefix), and the weekday codes. */
internal object RecurrenceConstants {

    @JvmField
    val PERIOD_TO_RRULE: Map<String, String> =
        mapOf(
            "P1D" to "FREQ=DAILY",
            "P1W" to "FREQ=WEEKLY",
            "P1M" to "FREQ=MONTHLY",
        )

    /**
     * The index is the weekday number minus one: 1 gives "MO", 7 gives "SU".
     */
    @JvmField
    val WEEKDAY_CODES: Array<String> = arrayOf("MO", "TU", "WE", "TH", "FR", "SA", "SU")
}
