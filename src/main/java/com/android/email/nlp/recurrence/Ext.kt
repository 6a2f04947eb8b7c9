/*
 * Helpers on timex strings that read a result as '|'-separated parts and a date as '-'-separated
 * year, month and day with an optional 'T' time suffix. RecurrenceFactory tests the predicates in
 * order to pick a Recurrence, and the accessors pull fields out for the recurrence classes.
 * Predicates taking rawTimex read the 'Set||every' suffix from the full result while the receiver
 * is its second part.
 */
@file:JvmName("Ext")

package com.android.email.nlp.recurrence

import com.android.email.nlp.NLPTimexHandler

/**
 * Only a readable name: every String receives these functions.
 */
private typealias SplitTimex = String

/** e.g. "XXXX-WXX-XX" */
fun SplitTimex.isUnknownWeek(rawTimex: String): Boolean = rawTimex.isSetEvery() && startsWith("XXXX-WXX", true)

/** e.g. "XXXX-02-XX" */
fun SplitTimex.isUnknownYearMonth(rawTimex: String): Boolean =
    rawTimex.isSetEvery() && startsWith("XXXX", true) && beforeTimeSeparator().endsWith("XX", true)

/** e.g. "XXXX-W12-WE" */
fun SplitTimex.isWeekOfYear(): Boolean = getSecondPart().matches("^(\\d|X){4}-W(\\d|X){1,2}-(WE|X)".toRegex())

fun SplitTimex.isTimeOfDay(): Boolean =
    getSecondPart().contains("^T(\\d){1,2}:(\\d){1,2}(:(\\d){1,2})?$".toRegex()) ||
        getSecondPart() in NLPTimexHandler.periodTimes

fun SplitTimex.hasTimeSeparator(): Boolean = contains('T')

/** e.g. "21:XX" */
fun SplitTimex.endsWithUnknownXX(): Boolean = getSecondPart().endsWith("XX")

fun SplitTimex.isDuration(): Boolean = "Duration" == getThirdPart()

fun SplitTimex.endsWithUnknownMonthDay(): Boolean = getSecondPart().endsWith("-XX-XX")

/** e.g. "P1D", "P1W", "P1M" … */
fun SplitTimex.isKnownRecurrenceCode(): Boolean {
    // On a string with no '|', getSecondPart returns it whole, so a split part such as 'P1DT09:00'
    // checks its own first three characters, 'P1D'.
    val secondPart = getSecondPart()
    if (secondPart.length < 3) {
        return false
    }
    val code = secondPart.substring(0, 3)
    return RecurrenceConstants.PERIOD_TO_RRULE.containsKey(code)
}

fun SplitTimex.isChineseMonthDay(): Boolean = contains("月.{1,2}号".toRegex())

fun SplitTimex.isYearMonthDay(): Boolean = matches("^(\\d|X){4}-\\d{1,2}-(\\d|X){1,2}".toRegex())

fun SplitTimex.hasLeadingL(): Boolean = startsWith("L")

fun SplitTimex.isUnknownYearFixedMonth(): Boolean = matches("^LXXXX-\\d{2}-XX".toRegex())

fun SplitTimex.isNow(): Boolean = "NOW" == getSecondPart()

fun SplitTimex.isWeekOrMonthPeriod(): Boolean {
    val prefix = takeFirstThree()
    return prefix == "P1W" || prefix == "P1M"
}

/**
 * Matches any 'Set||every' result not claimed by the earlier factory branches.
 */
fun SplitTimex.isMonthlyOrYearly(rawTimex: String): Boolean =
    rawTimex.isSetEvery() && !isKnownRecurrenceCode() && !isUnknownYearMonth(rawTimex) && !isUnknownWeek(rawTimex)

fun SplitTimex.takeFirstThree(): String? {
    return if (length < 3) null else this.take(3)
}

/**
 * Exactly three characters also yield null: 'P1D' gives null, while 'P1DT09:00' gives 'T09:00'.
 */
fun SplitTimex.dropFirstThree(): String? {
    return if (length <= 3) null else this.substring(3)
}

fun SplitTimex.beforeTimeSeparator(): SplitTimex {
    val index = indexOf('T')
    return if (index < 0) this else substring(0, index)
}

/**
 * Keeps the 'T'; without one, both time-separator helpers return the whole string.
 */
fun SplitTimex.afterTimeSeparator(): SplitTimex {
    val index = indexOf('T')
    return if (index < 0) this else substring(index)
}

fun SplitTimex.getFirstPart(): String = getSplitPart("|", 0)

fun SplitTimex.getSecondPart(): String = getSplitPart("|", 1)

/**
 * Splitting '…|Set||every' on '|' would give only 'Set' at index 2, so the full suffix is returned
 * instead.
 */
fun SplitTimex.getThirdPart(): String = if (isSetEvery()) "Set||every" else getSplitPart("|", 2)

fun SplitTimex.isSetEvery(): Boolean = endsWith("Set||every", true)

fun SplitTimex.getYearPart(): String = (getSplitPart("-", 0)).removePrefix("L")

fun SplitTimex.getMonthPart(): String = getSplitPart("-", 1)

fun SplitTimex.getDayPart(): String = (getSplitPart("-", 2)).beforeTimeSeparator()

/**
 * 'XXXX-02-XX' becomes 'XXXX-02-01'; a string with no '-' is returned unchanged.
 */
fun SplitTimex.fillUnknownMonth(): String = replaceAfterLast("-", "01")

/**
 * A missing part falls back to the whole string rather than throwing.
 */
fun SplitTimex.getSplitPart(delimiter: String, index: Int): String {
    val parts = split(delimiter)
    return if (parts.size < index + 1) this else parts[index]
}
