/*
 * Converts lunar date strings to Gregorian yyyy-MM-dd strings through LunarCalendar.
 * parseLunarDate picks between two paths. A string with a fixed month and an unknown year becomes
 * the first day of that lunar month in the current or next lunar year. Any other string has its
 * year, month and day converted directly. Both paths format the resulting Calendar with a fresh
 * SimpleDateFormat in the default locale.
 */
package com.android.email.nlp.lunar

import androidx.annotation.VisibleForTesting
import com.android.email.nlp.recurrence.getDayPart
import com.android.email.nlp.recurrence.getMonthPart
import com.android.email.nlp.recurrence.getYearPart
import com.android.email.nlp.recurrence.isUnknownYearFixedMonth
import java.text.SimpleDateFormat
import java.util.Calendar
import java.util.Locale

/**
 *<LunarUtils>农历工具类
 * 提供农历转公历的方法
 */
object LunarUtils {

    /**
     * 把农历日期转成标准日期
     *
     * @param date 农历日期
     */
    @JvmStatic
    @VisibleForTesting
    fun lunarMonthToDate(date: String): String {
        // 获取当前日期对应的农历信息（下标3、4、5分别为农历年、月、日）
        val dateArray: LongArray = LunarCalendar.getTodayLunarDate()

        // 从农历日期中获取月份的值转为数字类型
        val month: Long = date.getMonthPart().toLong()
        // 获取当前日期的农历月份和日期
        val lunarMonth: Long = dateArray[4]
        // The year rolls forward once today's lunar date is past day 1 of the requested month: if
        // today is lunar month 3 day 5, a request for month 2 or 3 uses next year and month 4
        // stays this year; on month 3 day 1, month 3 also stays this year.
        val lunarDay: Long = dateArray[5]

        // 根据当前农历的月份和日期对比传入的日期月份
        // 如果当前农历月份大于传入的月份或者当前的农历月份等于传入的月份又且当前的农历日期大于1号的话
        // 那么农历年份+1
        if (lunarMonth > month || (lunarMonth == month && lunarDay > 1)) {
            // 农历大于该月，默认算明年
            // 农历年份+1
            dateArray[3] = dateArray[3] + 1
        }

        // 从数组中获取农历年份
        val lunarYear: Int = dateArray[3].toInt()

        // 根据农历月份和日期
        // 然后换算出公历日期，计算出公历日期会是哪一天
        val calendar: Calendar = LunarCalendar.getCalendar(
            lunarYear, month.toInt(), 1,
            LunarCalendar.isLeap(
                lunarYear
            )
        )

        return calendar.formatDate()
    }

    @JvmStatic
    @VisibleForTesting
    fun lunarDateToDate(date: String): String {
        val year = date.getYearPart().toInt()
        val month = date.getMonthPart().toInt()
        val day = date.getDayPart().toInt()

        // The leap flag passed here comes from LunarCalendar.isLeap on the year alone, as in
        // lunarMonthToDate.
        val calendar: Calendar = LunarCalendar.getCalendar(
            year,
            month,
            day,
            LunarCalendar.isLeap(year)
        )
        return calendar.formatDate()
    }

    /**
     * @return SimpleDateFormat
     */
    @JvmStatic
    @VisibleForTesting
    fun getDateFormat(): SimpleDateFormat {
        // Each call builds a new instance, so no SimpleDateFormat is shared between callers; the
        // class is not thread-safe.
        return SimpleDateFormat("yyyy-MM-dd", Locale.getDefault())
    }

    /**
     * 把农历日期转成标准日期
     *
     * @param date 农历日期
     */
    @JvmStatic
    fun parseLunarDate(date: String) =
        if (date.isUnknownYearFixedMonth()) {
            lunarMonthToDate(
                    date
                )
        } else {
            lunarDateToDate(
                    date
                )
        }

    /**
     * 日历类格式化
     *
     * @return yyyy-MM-dd
     */
    @JvmStatic
    @VisibleForTesting
    fun Calendar.formatDate(): String {
        return getDateFormat().format(this.timeInMillis)
    }
}
