package com.android.email.nlp.lunar

import android.icu.util.ChineseCalendar
import java.util.Calendar

/**
 * Converts between the Gregorian and the Chinese lunar calendar through ICU's ChineseCalendar. A lunar year is
 * numbered like the Gregorian year in which it begins.
 */
object LunarCalendar {
    // ICU counts Chinese years from 2637 BC
    private const val EXTENDED_YEAR_OFFSET = 2637

    /**
     * Today as [Gregorian year, month, day, lunar year, month, day]; months count from 1.
     */
    @JvmStatic
    fun getTodayLunarDate(): LongArray {
        val today = Calendar.getInstance()
        val lunar = ChineseCalendar(today.time)
        return longArrayOf(
            today.get(Calendar.YEAR).toLong(),
            today.get(Calendar.MONTH) + 1L,
            today.get(Calendar.DAY_OF_MONTH).toLong(),
            lunar.get(ChineseCalendar.EXTENDED_YEAR) - EXTENDED_YEAR_OFFSET.toLong(),
            lunar.get(Calendar.MONTH) + 1L,
            lunar.get(Calendar.DAY_OF_MONTH).toLong()
        )
    }

    /**
     * The Gregorian date of a lunar date. With [leap] the leap month of that number is taken, where the year has one.
     */
    @JvmStatic
    fun getCalendar(year: Int, month: Int, day: Int, leap: Boolean): Calendar {
        var lunar = lunarDate(year, month, day, leap)
        if (leap && lunar.get(ChineseCalendar.IS_LEAP_MONTH) == 0) {
            lunar = lunarDate(year, month, day, false)
        }
        return Calendar.getInstance().apply { timeInMillis = lunar.timeInMillis }
    }

    /**
     * Whether the lunar year has a leap month: such a year has 383 to 385 days, the others 353 to 355.
     */
    @JvmStatic
    fun isLeap(year: Int): Boolean = lunarDate(year, 1, 1, false).getActualMaximum(Calendar.DAY_OF_YEAR) > 360

    private fun lunarDate(year: Int, month: Int, day: Int, leap: Boolean) = ChineseCalendar().apply {
        clear()
        set(ChineseCalendar.EXTENDED_YEAR, year + EXTENDED_YEAR_OFFSET)
        set(Calendar.MONTH, month - 1)
        set(ChineseCalendar.IS_LEAP_MONTH, if (leap) 1 else 0)
        set(Calendar.DAY_OF_MONTH, day)
    }
}
