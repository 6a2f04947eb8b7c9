// Stand-in for MIUIX's calendar cell helper (Xiaomi's UI library, served by no registry): what the calendar grid asks
// of a month and a cell, on the platform's Gregorian calendar and ICU's Chinese calendar for the lunar line.
package miuix.pickerwidget.widget.Calendar;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.icu.util.ChineseCalendar;
import android.view.View;
import android.view.ViewGroup;

class CalendarCellHelper {
    private static final String[] DIGITS = {"一", "二", "三", "四", "五", "六", "七", "八", "九", "十"};

    CalendarCellHelper(Context context) {
    }

    Drawable getBackground(View view) {
        return view.getBackground();
    }

    /** The column of the month's first day (0 for January), counted from the locale's first day of the week. */
    int getFirstDayOfWeek(int year, int month) {
        java.util.Calendar calendar = java.util.Calendar.getInstance();
        calendar.clear();
        calendar.set(year, month, 1);
        return (calendar.get(java.util.Calendar.DAY_OF_WEEK) - calendar.getFirstDayOfWeek() + 7) % 7;
    }

    /** The space below a row: the bottom margin of its first cell. */
    void setGap(View view, int gap) {
        ViewGroup.LayoutParams params = view.getLayoutParams();
        if (params instanceof ViewGroup.MarginLayoutParams) {
            ((ViewGroup.MarginLayoutParams) params).bottomMargin = gap;
            view.setLayoutParams(params);
        }
    }

    /** The lunar date of the day (month 0 for January): the lunar month's name on its first day, else the day's. */
    String getLunarText(int year, int month, int day) {
        java.util.Calendar solar = java.util.Calendar.getInstance();
        solar.clear();
        solar.set(year, month, day);
        ChineseCalendar lunar = new ChineseCalendar(solar.getTime());
        int lunarDay = lunar.get(ChineseCalendar.DAY_OF_MONTH);
        if (lunarDay == 1) {
            int lunarMonth = lunar.get(ChineseCalendar.MONTH) + 1;
            String name = lunarMonth == 1 ? "正" : lunarMonth <= 10 ? DIGITS[lunarMonth - 1]
                    : "十" + DIGITS[lunarMonth - 11];
            return (lunar.get(ChineseCalendar.IS_LEAP_MONTH) == 1 ? "闰" : "") + name + "月";
        }
        if (lunarDay <= 10) {
            return "初" + DIGITS[lunarDay - 1];
        }
        if (lunarDay < 20) {
            return "十" + DIGITS[lunarDay - 11];
        }
        if (lunarDay == 20) {
            return "二十";
        }
        if (lunarDay < 30) {
            return "廿" + DIGITS[lunarDay - 21];
        }
        return "三十";
    }
}
