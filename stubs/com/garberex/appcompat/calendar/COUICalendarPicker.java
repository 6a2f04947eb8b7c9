// Stand-in for COUI's COUICalendarPicker (vendor UI library, served by no registry): a month calendar; picking a day
// goes to the date changed listener (month counted from 0).
package com.garberex.appcompat.calendar;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.CalendarView;
import android.widget.FrameLayout;

import java.util.Calendar;

public class COUICalendarPicker extends FrameLayout {
    public interface OnDateChangedListener {
        void onDateChanged(COUICalendarPicker picker, int year, int month, int dayOfMonth);
    }

    private final CalendarView calendarView;
    private OnDateChangedListener onDateChangedListener;

    public COUICalendarPicker(Context context) {
        this(context, null);
    }

    public COUICalendarPicker(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public COUICalendarPicker(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        calendarView = new CalendarView(context);
        calendarView.setOnDateChangeListener((view, year, month, day) -> {
            if (onDateChangedListener != null) onDateChangedListener.onDateChanged(this, year, month, day);
        });
        addView(calendarView);
    }

    public void init(int year, int month, int dayOfMonth, OnDateChangedListener listener) {
        Calendar date = Calendar.getInstance();
        date.set(year, month, dayOfMonth);
        calendarView.setDate(date.getTimeInMillis(), false, true);
        onDateChangedListener = listener;
    }

    public void setOnDateChangedListener(OnDateChangedListener listener) {
        onDateChangedListener = listener;
    }
}
