package com.android.email.view;

import android.app.TimePickerDialog;
import android.content.Context;
import android.preference.Preference;
import android.text.format.DateFormat;
import android.util.AttributeSet;
import android.widget.TimePicker;

/**
 * A preference that holds a time of day (milliseconds from midnight, persisted under its key as a long), shown as its
 * summary; a tap opens the time dialog, and a time picked there is kept when the change listener takes it. Written
 * from its callers (the Meizu settings' quiet hours).
 */
public class TimePickerPreference extends Preference {
    private static final long MINUTE = 60000L;

    private long time;

    public TimePickerPreference(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public long getTime() {
        return time;
    }

    public void setTime(long time) {
        this.time = time;
        persistLong(time);
        int minutes = (int) (time / MINUTE);
        java.util.Calendar calendar = java.util.Calendar.getInstance();
        calendar.set(java.util.Calendar.HOUR_OF_DAY, minutes / 60);
        calendar.set(java.util.Calendar.MINUTE, minutes % 60);
        setSummary(DateFormat.getTimeFormat(getContext()).format(calendar.getTime()));
    }

    @Override
    protected void onClick() {
        int minutes = (int) (time / MINUTE);
        new TimePickerDialog(getContext(), new TimePickerDialog.OnTimeSetListener() {
            @Override
            public void onTimeSet(TimePicker view, int hourOfDay, int minute) {
                long picked = (hourOfDay * 60L + minute) * MINUTE;
                if (callChangeListener(picked)) {
                    setTime(picked);
                }
            }
        }, minutes / 60, minutes % 60, DateFormat.is24HourFormat(getContext())).show();
    }
}
