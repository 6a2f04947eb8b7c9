// Stand-in for the Amazon PIM UI library's MonthAdapter (the device platform's picker library, served by no registry):
// only its day, CalendarDay, which the picker's DatePickerController hands out as the selected day.
package com.amazon.datepicker;

public class MonthAdapter {

    /** A day: its year, month (from 0, as Calendar's) and day of the month. */
    public static class CalendarDay {
        public final int year;
        public final int month;
        public final int day;

        public CalendarDay(int year, int month, int day) {
            this.year = year;
            this.month = month;
            this.day = day;
        }
    }
}
