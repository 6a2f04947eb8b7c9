// Stand-in for MIUIX's date picker calendar (Xiaomi's UI library, served by no registry): the fields its calendar
// grid and month pager read, on the platform's Gregorian calendar in the device's time zone.
package miuix.pickerwidget.date;

public class Calendar {
    public static final int YEAR = 1;
    public static final int DAY_OF_MONTH = 9;

    private final java.util.Calendar mCalendar = java.util.Calendar.getInstance();

    public Calendar setTimeInMillis(long millis) {
        mCalendar.setTimeInMillis(millis);
        return this;
    }

    /** The year (field 1) or the day of the month (field 9). */
    public int get(int field) {
        switch (field) {
            case YEAR:
                return mCalendar.get(java.util.Calendar.YEAR);
            case DAY_OF_MONTH:
                return mCalendar.get(java.util.Calendar.DAY_OF_MONTH);
            default:
                throw new IllegalArgumentException("field " + field);
        }
    }

    /** The days of the month (0 for January) of the year. */
    public int daysInMonth(int year, int month) {
        java.util.Calendar calendar = java.util.Calendar.getInstance();
        calendar.clear();
        calendar.set(year, month, 1);
        return calendar.getActualMaximum(java.util.Calendar.DAY_OF_MONTH);
    }
}
