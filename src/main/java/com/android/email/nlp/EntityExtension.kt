/*
 * Answers questions about an Entity's date and exact-time results and turns them into one
 * NLPResult. Each predicate reads one result's time or value string through the recurrence helpers
 * and falls back to a fixed answer when that result or field is null. applyFilterChain runs the
 * entity through a fixed list of filters ending with MergeDateAndTimeFilter. getCombinedResult and
 * mergeResults join the two results directly, and applyLunarDate returns a copy whose date time
 * string has been rewritten by LunarUtils.
 */
@file:JvmName("EntityExtension")

package com.android.email.nlp

import com.android.email.nlp.entity.DateDurationFilter
import com.android.email.nlp.entity.DateInvalidFilter
import com.android.email.nlp.entity.EntityFilterChainBuilder
import com.android.email.nlp.entity.MergeDateAndTimeFilter
import com.android.email.nlp.entity.OffsetInvalidFilter
import com.android.email.nlp.entity.OnlyMonthDateFilter
import com.android.email.nlp.entity.OnlyYearDateFilter
import com.android.email.nlp.entity.TimeDurationFilter
import com.android.email.nlp.entity.TimeInvalidFilter
import com.android.email.nlp.entity.TimeNowFilter
import com.android.email.nlp.entity.WeekendFilter
import com.android.email.nlp.lunar.LunarUtils
import com.android.email.nlp.recurrence.endsWithUnknownMonthDay
import com.android.email.nlp.recurrence.endsWithUnknownXX
import com.android.email.nlp.recurrence.getFirstPart
import com.android.email.nlp.recurrence.getSecondPart
import com.android.email.nlp.recurrence.getThirdPart
import com.android.email.nlp.recurrence.hasLeadingL
import com.android.email.nlp.recurrence.isChineseMonthDay
import com.android.email.nlp.recurrence.isDuration
import com.android.email.nlp.recurrence.isNow
import com.android.email.nlp.recurrence.isSetEvery
import com.android.email.nlp.recurrence.isTimeOfDay
import com.android.email.nlp.recurrence.isWeekOfYear

/**
 * Combines a date result and a time result into one result spanning both.
 */
fun mergeResults(date: NLPResult, exactTime: NLPResult): NLPResult {
    // True when the date starts later in the text than the time, in which case the time text comes
    // first in the merged value.
    val isDateFirst = date.offset > exactTime.offset
    // The length runs from the earlier start to the end of the later result. For example, a time
    // at 0 with length 5 and a date at 8 with length 4 give 8 - 0 + 4 = 12.
    val length = if (isDateFirst) date.offset - exactTime.offset + date.length
    else exactTime.offset - date.offset + exactTime.length
    val offset = if (isDateFirst) exactTime.offset else date.offset
    val isEverySet = date.time.isSetEvery()
    // The merged time string keeps the "every" set marker only when the date's time string carries
    // it; otherwise it is tagged as a plain time.
    val mark = if (isEverySet && date.time != null)
        "|Set||every"
    else "|Time"
    // The two second parts are joined with no separator, the date part first, whatever order they
    // have in the text.
    val time = "TimeX|${date.time.getSecondPart()}${exactTime.time.getSecondPart()}$mark"
    // The gap between the two results becomes spaces; in the example that is 12 - 4 - 5 = 3.
    // Overlapping results make the count negative, and repeat then throws.
    val space = " ".repeat(length - date.length - exactTime.length)
    val value =
            if (isDateFirst) exactTime.value + space + date.value
            else date.value + space + exactTime.value
    // Type "combine" marks a result built by this merge.
    return NLPResult(length, offset, time, "combine", value)
}

fun Entity.applyFilterChain(): NLPResult? {
    val builder = EntityFilterChainBuilder()
            .addFilter(TimeInvalidFilter())
            .addFilter(TimeDurationFilter())
            .addFilter(TimeNowFilter())
            .addFilter(DateInvalidFilter())
            .addFilter(DateDurationFilter())
            .addFilter(OffsetInvalidFilter())
            .addFilter(OnlyMonthDateFilter())
            .addFilter(OnlyYearDateFilter())
            .addFilter(WeekendFilter())
            .addFilter(MergeDateAndTimeFilter())

    // A new chain is built for every call and is cleared right after apply returns, so no chain
    // outlives the call.
    val chain = builder.build()
    val nlpResult = chain.apply(this)
    chain.clear()

    return nlpResult
}

/**
 * A null date or a null time string gives false, and the has... checks below follow the same
 * pattern.
 */
fun Entity.hasDateTime() = date?.time?.let { it.isDuration() } ?: false

fun Entity.hasDateRelative(): Boolean {
    // A missing date, time string or second part each count as not relative.
    val timeStruct = date?.time ?: return false
    val secondPart = timeStruct.getSecondPart() ?: return false
    return secondPart.hasLeadingL()
}

fun Entity.hasDateOnly() = date?.time?.let { it.endsWithUnknownXX() } ?: false

fun Entity.hasDateRange() = date?.time?.let { it.endsWithUnknownMonthDay() } ?: false

/**
 * Validity defaults to true when there is no date value, unlike the has... checks, which default
 * to false.
 */
fun Entity.isDateValueValid() = date?.value?.let { it.isChineseMonthDay() } ?: true

fun Entity.hasDateTimeRange() = date?.time?.let { it.isWeekOfYear() } ?: false

/**
 * A null result never counts as invalid, so this is true only when both results exist and each has
 * a negative offset.
 */
fun Entity.isBothOffsetsInvalid() =
        isOffsetInvalid(date) && isOffsetInvalid(exactTime)

fun isOffsetInvalid(result: NLPResult?): Boolean {
    return result != null && result.offset < 0
}

/**
 * All the [Entity] results could be combined to one result or single one.
 */
fun Entity.getCombinedResult(): NLPResult? {
    // Local copies let the when branches smart-cast the nullable properties; null is returned only
    // when both are null.
    val date = date
    val exactTime = exactTime
    return when {
        date == null -> exactTime
        exactTime == null -> date
        else -> mergeResults(date, exactTime)
    }
}

fun Entity.hasExactTimeDateTime() = exactTime?.time?.let { it.isDuration() } ?: false

fun Entity.hasExactTimeRange() = exactTime?.time?.let { it.isNow() } ?: false

fun Entity.isExactTimeValid() = exactTime?.time?.let { it.isTimeOfDay() } ?: true

fun Entity.applyLunarDate(): Entity {

    // Only dates whose second time part has a leading L are converted. Any other entity is
    // returned unchanged, as the same instance.
    if (hasDateRelative()) {
        val date = this.date
        val newDate = if (date == null) {
            NLPResult(0, 0, "", "", "")
        } else {
            // The second part goes through LunarUtils.parseLunarDate and is rebuilt as
            // first|converted|third. Length, offset, type and value are kept, so only the time
            // string changes.
            val harmonicDate = LunarUtils.parseLunarDate(date.time.getSecondPart())
            NLPResult(date.length,
                    date.offset,
                    date.time.getFirstPart() + "|" + harmonicDate + "|" + date.time.getThirdPart(),
                    date.type,
                    date.value)
        }
        // exactTime is carried over untouched.
        return Entity(newDate, exactTime)

    }

    return this
}
