/*
 * Formats dates and times for display, building Chinese-language dates from resource strings for
 * the year and day characters and using java.text date formats for other locales. formatTimestamp
 * shows only a clock time for timestamps that fall today, and otherwise a date-only pattern from
 * getDatePattern. getDatePattern reuses two cached Date objects and is synchronized so callers
 * share them one at a time.
 */
package com.android.email.oplusui.utils

import android.content.Context
import android.text.format.DateUtils
import androidx.annotation.VisibleForTesting
import com.android.email.utils.ResourcesUtils
import com.oplus.sauaar.R
import java.text.DateFormat
import java.text.SimpleDateFormat
import java.util.Calendar
import java.util.Date
import java.util.Locale

/**
 * Utility object for formatting dates and timestamps, with Chinese locale support.
 */
object FormatUtil {

    /**
     * Lazily created by getDatePattern and then mutated on each call, so no new Date objects are
     * allocated there after the first call.
     */
    private var cachedDate: Date? = null
    private var cachedNow: Date? = null

    @JvmStatic
    val defaultLocale: Locale
        @VisibleForTesting
        get() = Locale.getDefault()

    /**
     * Format a date using the current default locale.
     */
    @JvmStatic
    fun formatDate(date: Date): String = formatDateInLocale(date)

    /**
     * Format a date using the given locale, falling back to default locale.
     */
    @JvmStatic
    @JvmOverloads
    fun formatDateInLocale(date: Date, locale: Locale? = null, style: Int = DateFormat.FULL): String {
        val targetLocale = locale ?: defaultLocale
        // For a Chinese locale the style argument is ignored and the result comes from
        // formatChineseDate.
        if (FormatUtil.isChineseLocale(targetLocale)) {
            return formatChineseDate(date)
        }
        val dateFormat = DateFormat.getDateInstance(style, targetLocale)
        return dateFormat.format(date)
    }

    /**
     * Format a timestamp as a human-readable time string.
     */
    @JvmStatic
    fun formatTimestamp(context: Context, timestamp: Long): String {
        val locale = defaultLocale
        // DateUtils.isToday checks the timestamp against the device's current day, so only times
        // from today get a clock-only pattern.
        val pattern = if (DateUtils.isToday(timestamp)) {
            // The 24-hour setting wins over locale, giving for example "14:05"; Chinese 12-hour
            // puts the AM/PM marker before the hour, others after the minutes.
            if (android.text.format.DateFormat.is24HourFormat(context)) {
                "HH:mm"
            } else if (FormatUtil.isChineseLocale(locale)) {
                "ah:mm"
            } else {
                "h:mm a"
            }
        } else {
            // Timestamps from other days show a date without a time.
            FormatUtil.getDatePattern(timestamp)
        }
        return SimpleDateFormat(pattern, locale).format(timestamp)
    }

    @JvmStatic
    fun formatChineseDate(date: Date): String {
        val dayChar = ResourcesUtils.getString(R.string.coui_time_picker_day)
        val yearChar = ResourcesUtils.getString(R.string.coui_year)
        // The pattern gives year and year character, then month, day and day character, then a
        // space and the abbreviated weekday.
        val monthDayFormatter = SimpleDateFormat(
            "yyyy$yearChar" + "MMMd$dayChar E", defaultLocale
        )
        return monthDayFormatter.format(date)
    }

    @JvmStatic
    @JvmOverloads
    fun isChineseLocale(locale: Locale = defaultLocale): Boolean = "zh" == locale.language

    /**
     * Returns a short pattern for dates in the current year, a pattern with the year otherwise.
     */
    @JvmStatic
    @VisibleForTesting
    @Synchronized
    fun getDatePattern(timestamp: Long): String {
        val calendar = Calendar.getInstance()
        // Both dates are reset from the current clock and the timestamp on each call, so stale
        // values from earlier calls never leak into the result.
        val now = cachedNow ?: Date().also { cachedNow = it }
        now.time = System.currentTimeMillis()
        val date = cachedDate ?: Date().also { cachedDate = it }
        date.time = timestamp
        calendar.time = now
        val nowYear = calendar.get(Calendar.YEAR)
        calendar.time = date
        // A timestamp in the current calendar year gets "M/d", for example "3/5"; any other year,
        // past or future, gets "yyyy/M/d".
        return if (nowYear == calendar.get(Calendar.YEAR)) "M/d" else "yyyy/M/d"
    }
}
