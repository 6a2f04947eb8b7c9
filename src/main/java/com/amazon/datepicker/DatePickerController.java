package com.amazon.datepicker;

/**
 * Callbacks and settings the date picker views share: selection events, date-change listeners, the
 * selected day, the first weekday and the year range.
 */
public interface DatePickerController {

    void onYearSelected(final int year);

    void onDayOfMonthSelected(final int year, final int month, final int day);

    /**
     * Registers the given object to be notified of date changes.
     */
    void registerOnDateChangedListener(final DatePickerDialog.OnDateChangedListener listener);

    /**
     * Unregisters the given object from being notified of date changes.
     */
    void unregisterOnDateChangedListener(final DatePickerDialog.OnDateChangedListener listener);

    /**
     * Gets the selected date.
     */
    MonthAdapter.CalendarDay getSelectedDay();

    int getFirstDayOfWeek();

    int getMinYear();

    int getMaxYear();

    void tryVibrate();
}
