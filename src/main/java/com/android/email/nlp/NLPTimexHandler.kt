package com.android.email.nlp

import androidx.annotation.VisibleForTesting
import com.android.email.nlp.recurrence.afterTimeSeparator
import com.android.email.nlp.recurrence.beforeTimeSeparator
import com.android.email.nlp.recurrence.getDayPart
import com.android.email.nlp.recurrence.getMonthPart
import com.android.email.nlp.recurrence.getYearPart
import com.android.email.nlp.recurrence.hasTimeSeparator
import com.android.email.nlp.recurrence.fillUnknownMonth
import com.android.email.utils.LogUtils
import java.time.LocalDate
import java.time.LocalDateTime
import java.time.LocalTime
import java.time.ZoneId
import java.time.ZonedDateTime
import java.time.format.DateTimeFormatter
import java.time.format.DateTimeFormatterBuilder

object NLPTimexHandler {

    /**
     * Order matters, because findPeriodWord takes the first word found in the text. "傍晚" comes
     * before "晚", so "傍晚" is not read as "晚".
     */
    @JvmField
    val periodWords = listOf(
        "早上", "上午", "下午", "午后", "傍晚", "黄昏", "中午", "正午", "午间", "晚",
        "晚间", "晚上", "今晚", "当晚", "凌晨", "清晨", "清早", "早晨", "半夜", "午夜",
        "深夜", "夜里", "夜间"
    )

    // Fixed time of each period word, grouped by period timex
    @JvmField
    val periodTimes = mapOf(
        "TMO" to mapOf("早上" to "T09:00", "上午" to "T09:00"),
        "TEM" to mapOf("凌晨" to "T07:00", "清晨" to "T07:00", "清早" to "T07:00", "早晨" to "T07:00"),
        "TMI" to mapOf("中午" to "T12:00", "正午" to "T12:00", "午间" to "T12:00"),
        "TAF" to mapOf("下午" to "T13:00", "午后" to "T13:00", "傍晚" to "T17:00", "黄昏" to "T17:00"),
        "TEV" to mapOf("晚" to "T20:00", "晚间" to "T20:00", "晚上" to "T20:00", "今晚" to "T20:00", "当晚" to "T20:00"),
        "TNI" to mapOf("半夜" to "T00:00", "午夜" to "T00:00", "深夜" to "T00:00", "夜里" to "T00:00", "夜间" to "T00:00")
    )

    // e.g. T23:59:59
    @JvmField
    val timeFormatter: DateTimeFormatter =
        DateTimeFormatterBuilder().parseCaseInsensitive()
            .appendLiteral('T').append(DateTimeFormatter.ISO_LOCAL_TIME).toFormatter()

    // e.g. 2014-06-12T23:59:59
    @JvmField
    val dateTimeFormatter: DateTimeFormatter =
        DateTimeFormatterBuilder().parseCaseInsensitive()
            .append(DateTimeFormatter.ISO_LOCAL_DATE).append(timeFormatter).toFormatter()

    fun timexToMillis(timex: String, value: String): Long = when {
        // include year
        !timex.beforeTimeSeparator().getYearPart().contains("XXXX") -> {
            // Any unknown month or day becomes 01, so "2014-XX-XX" parses as 2014-01-01.
            val datetime =
                timex.replace("XX", "01") // replace XX for month or day, so that we don't need to rely on them
            if (timex.hasTimeSeparator())
                convertTimeToMillis(datetime, value, "combine")
            else
                convertTimeToMillis(datetime, value, "date")
        }
        else -> { // no year given
            // resolveMonthDate picks that month and day (the first when the day is unknown), in
            // this year or the next.
            val timePart = timex.afterTimeSeparator()
            val date =
                resolveMonthDate(
                    timex.beforeTimeSeparator().getMonthPart().toInt(),
                    timePart,
                    value,
                    timex.beforeTimeSeparator().getDayPart().toIntOrNull() ?: 1
                )
            if (timex.hasTimeSeparator())
                convertTimeToMillis(
                    date + timePart,
                    value,
                    type = "combine"
                )
            else
                convertTimeToMillis(date, value, type = "date")
        }
    }

    @VisibleForTesting
    fun getTime(
        time: String,
        value: String
    ) = when (periodTimes[time]) {
        // A period timex is mapped through the found word, so ("TEV", "晚上") gives "T20:00". A word
        // outside that group leaves the timex unchanged, and it later fails to parse.
        null -> time // normal timex: T18:00, T19:00, etc
        else -> periodTimes[time]?.get(value) ?: time // period timex, e.g. TNI (night)
    }
    /**
     * @param dayOfWeek 1~7, Monday~Sunday
     */
    fun resolveWeekdayMillis(
        dayOfWeek: Int,
        timex: String,
        value: String
    ): Long {
        // With today Wednesday (3), Monday (1) is earlier, so the date is 7 - 3 + 1 = 5 days
        // ahead. The same weekday moves a week ahead only once its time of day has passed.
        val now = LocalDateTime.now()
        val todayDayOfWeek = now.dayOfWeek.value
        val afterT = timex.afterTimeSeparator()
        val dateTime = if (isEarlier(
                dayOfWeek,
                todayDayOfWeek,
                now.toLocalTime().toSecondOfDay(),
                parseSecondOfDay(afterT, value)
            )
        ) {
            // in next week
            now.plusDays((7 - todayDayOfWeek + dayOfWeek).toLong())
        } else {
            // in this week
            now.plusDays((dayOfWeek - todayDayOfWeek).toLong())
        }.toLocalDate().toString()
        return if (timex.hasTimeSeparator()) {
            convertTimeToMillis(dateTime + afterT, value, "combine")
        } else {
            convertTimeToMillis(dateTime, value, "date")
        }
    }

    /**
     * Any other type is logged and then throws IllegalStateException instead of returning 0.
     */
    fun convertTimeToMillis(time: String, value: String, type: String): Long = when (type) {
        "exact_time" -> timeToMillis(time, value)
        "date" -> dateToMillis(time)
        "combine" -> dateTimeToMillis(time, value)
        else -> {
            LogUtils.error("NLPTimexHandler", "unsupported type = $type in convertTimeToMillis")
            error("Unknown type for convertTimeToMillis")
        }
    }

    @VisibleForTesting
    fun timeToMillis(
        time: String,
        value: String
    ): Long = runCatching {
        // This uses today's date in the system zone. Any parse failure returns 0.
        LocalTime.parse(
            getTime(time, findPeriodWord(value)),
            timeFormatter
        ).atDate(LocalDate.now()).atZone(ZoneId.systemDefault()).zonedToMillis()
    }.getOrElse { 0 }

    @VisibleForTesting
    fun dateToMillis(date: String): Long = runCatching {
        // The day is added onto the first of the month, so an overlong day rolls over instead of
        // failing. For example, 2015-02-30 becomes Feb 1 + 29 days = Mar 2. Dates without a time
        // get 08:00, and failures return 0.
        LocalDate.parse(date.fillUnknownMonth(), DateTimeFormatter.ISO_LOCAL_DATE)
            .plusDays(date.getDayPart().toInt() - 1L)
            .atStartOfDay(ZoneId.systemDefault())
            .withHour(8)
            .zonedToMillis()
    }.getOrElse { 0 }

    @VisibleForTesting
    fun dateTimeToMillis(
        dateTime: String,
        value: String
    ): Long = runCatching {
        val afterT = dateTime.afterTimeSeparator()
        val beforeT = dateTime.beforeTimeSeparator()
        // A period timex such as TNI is turned into a fixed time before parsing.
        LocalDateTime.parse(
            beforeT.fillUnknownMonth() + getTime(afterT, findPeriodWord(value)),
            dateTimeFormatter
        )
            // being after resetDay(), so that days in each month (e.g in leap year) won't overflow
            .plusDays(beforeT.getDayPart().toInt() - 1L)
            .atZone(ZoneId.systemDefault())
            .zonedToMillis()
    }.getOrElse { 0 }

    @VisibleForTesting
    fun resolveMonthDate(
        month: Int,
        time: String?,
        value: String,
        day: Int
    ): String {
        val now = LocalDateTime.now()
        val nowTime = now.toLocalTime().toSecondOfDay()
        val currentMonth = now.month.value
        val currentDay = now.dayOfMonth
        // A null or unparsable time counts as second 0, so any time after midnight on that day
        // counts as passed.
        val secondOfDay = parseSecondOfDay(time, value)
        // For example, if now is March 10 and the month is 3, the first is March 1 of next year.
        // An overlong day rolls into the next month, as in dateToMillis.
        return (if (needPlusYear(month, currentMonth, currentDay, nowTime, secondOfDay, day)) {
            now.plusYears(1L)
        } else {
            now
        }).withMonth(month)
            .withDayOfMonth(1)
            .plusDays(day - 1L)
            .toLocalDate()
            .toString()
    }

    @VisibleForTesting
    fun parseSecondOfDay(time: String?, value: String) = runCatching {
        val timex = getTime(time ?: "", value)
        // For example, "T18:30" gives 18 * 3600 + 30 * 60 = 66600.
        LocalTime.parse(timex, timeFormatter).toSecondOfDay()
    }.getOrDefault(0)

    // Returns the first period word found in the text, or the text itself
    @VisibleForTesting
    fun findPeriodWord(date: String) =
        periodWords.firstOrNull { date.contains(it) } ?: date

    // both secondOfDays are in the same day, so that we simply compare the index
    @VisibleForTesting
    fun isEarlier(dayOfWeek: Int, todayDayOfWeek: Int, nowTime: Int, secondOfDay: Int): Boolean =
        dayOfWeek < todayDayOfWeek || (dayOfWeek == todayDayOfWeek && nowTime > secondOfDay)

    // The year needs to be increased if the input month is before the current month,
    // or is the current month and today is past the day (or the time has passed on the day).
    @VisibleForTesting
    @JvmOverloads
    fun needPlusYear(
        month: Int,
        currentMonth: Int,
        currentDay: Int,
        nowTime: Int,
        secondOfDay: Int,
        day: Int = 1
    ): Boolean =
        when {
            month < currentMonth -> true
            month == currentMonth ->
                when {
                    // Past the day in the current month, that month's day is already gone.
                    currentDay > day -> true
                    // On the day itself, the result depends on whether the time of day has
                    // passed.
                    currentDay == day -> nowTime > secondOfDay
                    else -> false
                }
            else -> false
        }
}

private fun ZonedDateTime.zonedToMillis(): Long = toInstant().toEpochMilli()
