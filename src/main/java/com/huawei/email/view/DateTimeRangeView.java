/*
 * A compound view that shows a start and an end date-time as four buttons, and lets the user edit
 * either end through one shared date dialog and one shared time dialog. The constructor turns two
 * epoch-millisecond values into mFromTime and mToTime in the device's current zone, then init
 * labels the buttons and builds both dialogs. A click records in isStartTime which end is being
 * edited and preloads the dialog. The dialog's OK handler writes the picked fields into that Time,
 * relabels its button, and moves the end up to the start if the end now lies before it.
 */
package com.huawei.email.view;

import android.app.AlertDialog;
import android.app.DatePickerDialog;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.text.TextUtils;
import android.text.format.DateFormat;
import android.text.format.DateUtils;
import android.text.format.Time;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.Button;
import android.widget.RelativeLayout;
import android.widget.TimePicker;

import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;
import java.util.TimeZone;

public class DateTimeRangeView extends RelativeLayout implements View.OnClickListener {
    DatePickerDialog mDatePickerDialog;
    Dialog mTimePickerDialog;
    TimePicker mTimePicker;
    /**
     * Zone ID captured once at construction; every Time and every button label uses it, while
     * getTimeZoneString reads the default zone again on each call.
     */
    String mTimeZone;
    Context mContext;
    Time mFromTime;
    Time mToTime;
    Button mStartDate;
    Button mStartTime;
    Button mEndDate;
    Button mEndTime;
    /**
     * Set by onClick just before a dialog is shown and read by the OK handlers; both dialogs share
     * this single flag, so it alone decides which Time receives the picked values.
     */
    boolean isStartTime;

    public DateTimeRangeView(Context context, long st, long et) {
        super(context);
        this.mContext = context;
        LayoutInflater.from(this.mContext).inflate(R.layout.date_time_range_view,
                this, true);
        // Must run before parseDateTime, which creates both Time objects with mTimeZone.
        setCurrentTimeZone();
        parseDateTime(st, true);
        parseDateTime(et, false);
        // init labels the buttons from mFromTime and mToTime, so both must be parsed first.
        init();
    }

    private void setCurrentTimeZone() {
        Calendar c = Calendar.getInstance();
        TimeZone timezone = c.getTimeZone();
        mTimeZone = timezone.getID();
    }

    /**
     * Creates the two Time fields on first use, then copies only year, month, day, hour and
     * minute; seconds are not copied. For example, millis 0 in zone UTC gives year 1970, month 0
     * (January, zero-based), monthDay 1, 00:00.
     */
    private void parseDateTime(long millisTime, boolean isStartTime) {
        if (null == mFromTime) {
            mFromTime = new Time(mTimeZone);
        }
        if (null == mToTime) {
            mToTime = new Time(mTimeZone);
        }

        // Temporary Time that converts the millis into wall-clock fields in mTimeZone before they
        // are copied.
        Time t = new Time();
        t.timezone = mTimeZone;
        t.set(millisTime);
        t.normalize(true);
        if (isStartTime) {
            mFromTime.year = t.year;
            mFromTime.month = t.month;
            mFromTime.monthDay = t.monthDay;
            mFromTime.hour = t.hour;
            mFromTime.minute = t.minute;
        } else {
            mToTime.year = t.year;
            mToTime.month = t.month;
            mToTime.monthDay = t.monthDay;
            mToTime.hour = t.hour;
            mToTime.minute = t.minute;
        }
    }

    private void init() {
        mStartDate = (Button) findViewById(R.id.myevent_st_date);
        mStartDate.setOnClickListener(this);
        setDate(mStartDate, mFromTime);
        mStartTime = (Button) findViewById(R.id.myevent_st_time);
        mStartTime.setOnClickListener(this);
        setTime(mStartTime, mFromTime);

        mEndDate = (Button) findViewById(R.id.myevent_et_date);
        mEndDate.setOnClickListener(this);
        setDate(mEndDate, mToTime);
        mEndTime = (Button) findViewById(R.id.myevent_et_time);
        mEndTime.setOnClickListener(this);
        setTime(mEndTime, mToTime);

        // The dialogs start at the current clock, not at the range; onClick overwrites these
        // values with the chosen end's fields before each show.
        Calendar c = Calendar.getInstance(mContext.getResources().getConfiguration().locale);
        Date currentDate = new Date();
        c.setTime(currentDate);
        int year = c.get(Calendar.YEAR);
        int month = c.get(Calendar.MONTH);
        int day = c.get(Calendar.DAY_OF_MONTH);

        // No date-set listener; the picked date is read from the DatePicker in the positive button
        // handler instead.
        mDatePickerDialog = new DatePickerDialog(mContext, null, year, month, day);
        mDatePickerDialog.setCancelable(true);
        mDatePickerDialog.setCanceledOnTouchOutside(true);
        mDatePickerDialog.setButton(AlertDialog.BUTTON_NEGATIVE,
                mContext.getString(android.R.string.cancel),
                new android.content.DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(android.content.DialogInterface dialog, int which) {
                        mDatePickerDialog.dismiss();
                    }
                });
        mDatePickerDialog.setButton(AlertDialog.BUTTON_POSITIVE,
                mContext.getString(android.R.string.ok),
                new android.content.DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(android.content.DialogInterface dialog, int which) {
                        // DatePicker months are zero-based like Time.month, so the values are
                        // copied without adjustment.
                        int year = mDatePickerDialog.getDatePicker().getYear();
                        int month = mDatePickerDialog.getDatePicker().getMonth();
                        int day = mDatePickerDialog.getDatePicker().getDayOfMonth();
                        if (isStartTime) {
                            mFromTime.year = year;
                            mFromTime.month = month;
                            mFromTime.monthDay = day;
                            setDate(mStartDate, mFromTime);
                        } else {
                            mToTime.year = year;
                            mToTime.month = month;
                            mToTime.monthDay = day;
                            setDate(mEndDate, mToTime);
                        }
                        // Runs after either end changes, so moving the start past the end drags
                        // the end along.
                        validateAndUpdateEndTime();
                        mDatePickerDialog.dismiss();
                    }
                });

        int hour = c.get(Calendar.HOUR_OF_DAY);
        int minute = c.get(Calendar.MINUTE);
        // One TimePicker serves both ends; onClick reloads its hour and minute each time.
        mTimePicker = new TimePicker(mContext);
        mTimePicker.setIs24HourView(DateFormat.is24HourFormat(mContext));
        mTimePicker.setCurrentHour(hour);
        mTimePicker.setCurrentMinute(minute);

        AlertDialog.Builder builer = new AlertDialog.Builder(mContext);
        builer.setView(mTimePicker);
        builer.setPositiveButton(android.R.string.ok, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                if (isStartTime) {
                    mFromTime.hour = mTimePicker.getCurrentHour();
                    mFromTime.minute = mTimePicker.getCurrentMinute();
                    setTime(mStartTime, mFromTime);
                } else {
                    mToTime.hour = mTimePicker.getCurrentHour();
                    mToTime.minute = mTimePicker.getCurrentMinute();
                    setTime(mEndTime, mToTime);
                }
                validateAndUpdateEndTime();
                mTimePickerDialog.dismiss();
            }
        });
        builer.setNegativeButton(android.R.string.cancel, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                mTimePickerDialog.dismiss();
            }
        });
        mTimePickerDialog = builer.create();
        mTimePickerDialog.setTitle(R.string.date_time_range_view_037b);
    }

    /**
     * If the end is strictly before the start, copies every field of the start, seconds included,
     * into the end and relabels the end buttons; equal times are left alone. Example: start 10:00,
     * end picked as 09:30 on the same day, end becomes 10:00.
     */
    private void validateAndUpdateEndTime() {
        if (mToTime == null || mFromTime == null) {
            return;
        }
        if (mToTime.before(mFromTime)) {
            mToTime.set(mFromTime.second, mFromTime.minute, mFromTime.hour,
                    mFromTime.monthDay, mFromTime.month, mFromTime.year);
            setDate(mEndDate, mFromTime);
            setTime(mEndTime, mFromTime);
        }
    }

    private void setDate(Button button, Time date) {
        // normalize(true) ignores the stored DST flag, rolls out-of-range fields into valid ones
        // and returns UTC millis for formatting.
        long millis = date.normalize(true);
        int flags = DateUtils.FORMAT_SHOW_WEEKDAY | DateUtils.FORMAT_SHOW_YEAR
                | DateUtils.FORMAT_SHOW_DATE | DateUtils.FORMAT_ABBREV_WEEKDAY
                | DateUtils.FORMAT_ABBREV_MONTH;
        String dateString;
        // Format in this view's time zone by swapping the process default under a lock
        synchronized (TimeZone.class) {
            TimeZone.setDefault(TimeZone.getTimeZone(mTimeZone));
            dateString = DateUtils.formatDateTime(mContext, millis, flags);
            // Resets the process default right after formatting; the lock keeps this swap from
            // overlapping the same swap in setTime.
            TimeZone.setDefault(null);
        }
        button.setText(dateString);
    }

    /**
     * Formats only the time of day, using the 24-hour flag when the device setting asks for it.
     */
    private void setTime(Button button, Time date) {
        int flags = DateUtils.FORMAT_SHOW_TIME;
        if (DateFormat.is24HourFormat(mContext)) {
            flags |= DateUtils.FORMAT_24HOUR;
        }
        long millis = date.normalize(true);
        String timeString;
        synchronized (TimeZone.class) {
            TimeZone.setDefault(TimeZone.getTimeZone(mTimeZone));
            timeString = DateUtils.formatDateTime(mContext, millis, flags);
            TimeZone.setDefault(null);
        }
        button.setText(timeString);
    }

    /**
     * Joins the date and time labels through a format resource; if only one button exists its text
     * is used alone, and if neither exists the result is an empty string.
     */
    private String getDateTimeString(boolean isStartTime) {
        String dateTimeFormat = mContext.getResources().getString(R.string.date_time_format);
        String dateTimeString = "";
        if (isStartTime) {
            if (mStartDate != null && mStartTime != null) {
                dateTimeString = String.format(dateTimeFormat, mStartDate.getText(), mStartTime.getText());
            } else if (mStartDate != null) {
                dateTimeString = mStartDate.getText().toString();
            } else if (mStartTime != null) {
                dateTimeString = mStartTime.getText().toString();
            }
        } else {
            if (mEndDate != null && mEndTime != null) {
                dateTimeString = String.format(dateTimeFormat, mEndDate.getText(), mEndTime.getText());
            } else if (mEndDate != null) {
                dateTimeString = mEndDate.getText().toString();
            } else if (mEndTime != null) {
                dateTimeString = mEndTime.getText().toString();
            }
        }
        return dateTimeString;
    }

    /**
     * Normalizes the chosen Time, which may also adjust its fields, and returns the UTC millis as
     * a decimal string.
     */
    public String getMillisTime(boolean isStartTime) {
        long millis = isStartTime ? mFromTime.normalize(true) : mToTime.normalize(true);
        return String.valueOf(millis);
    }

    /**
     * Uses the default zone at call time rather than mTimeZone, and formats the current moment, so
     * the offset and zone name reflect now and not the dates in the range.
     */
    private String getTimeZoneString() {
        Calendar c = Calendar.getInstance();
        TimeZone timezone = c.getTimeZone();
        SimpleDateFormat formatter = new SimpleDateFormat("ZZZZ, zzzz");
        formatter.setTimeZone(timezone);
        return formatter.format(new Date());
    }

    /**
     * The format resource receives three arguments in order: start text, end text, zone text.
     */
    public String getStartAndEnd() {
        String nowLabel = mContext.getResources().getString(R.string.now_label);
        String startToEndTimeString = String.format(nowLabel, getDateTimeString(true),
                getDateTimeString(false), getTimeZoneString());
        return startToEndTimeString;
    }

    /**
     * Applies the same correction as validateAndUpdateEndTime but reports it: false when the end
     * had to be moved up to the start, true otherwise, including when either Time is missing.
     */
    public boolean validStartAndEnd() {
        if (mFromTime == null || mToTime == null) {
            return true;
        }
        if (mToTime.before(mFromTime)) {
            mToTime.set(mFromTime.second, mFromTime.minute, mFromTime.hour,
                    mFromTime.monthDay, mFromTime.month, mFromTime.year);
            setDate(mEndDate, mFromTime);
            setTime(mEndTime, mFromTime);
            return false;
        }
        return true;
    }

    @Override
    public void onClick(View v) {
        // The button's tag is compared with four string resources, which select start date, start
        // time, end date or end time.
        String tag = v.getTag().toString();
        if (tag == null || TextUtils.isEmpty(tag)) {
            return;
        }
        if (tag.equals(mContext.getResources().getString(R.string.date_time_range_view_037c))) {
            // Skips the click while the dialog is already open, so isStartTime cannot be switched
            // under a visible dialog.
            if (mDatePickerDialog != null && !mDatePickerDialog.isShowing()) {
                mDatePickerDialog.updateDate(mFromTime.year, mFromTime.month,
                        mFromTime.monthDay);
                isStartTime = true;
                mDatePickerDialog.show();
            }
        } else if (tag.equals(mContext.getResources().getString(R.string.date_time_range_view_037d))) {
            if (mTimePickerDialog != null && !mTimePickerDialog.isShowing()) {
                // The 24-hour mode is reread on every open, so a change in the device setting
                // shows up without rebuilding the dialog.
                mTimePicker.setIs24HourView(DateFormat.is24HourFormat(mContext));
                mTimePicker.setCurrentHour(mFromTime.hour);
                mTimePicker.setCurrentMinute(mFromTime.minute);
                isStartTime = true;
                mTimePickerDialog.show();
            }
        } else if (tag.equals(mContext.getResources().getString(R.string.date_time_range_view_037e))) {
            if (mDatePickerDialog != null && !mDatePickerDialog.isShowing()) {
                mDatePickerDialog.updateDate(mToTime.year, mToTime.month, mToTime.monthDay);
                isStartTime = false;
                mDatePickerDialog.show();
            }
        } else if (tag.equals(mContext.getResources().getString(R.string.date_time_range_view_037f))) {
            if (mTimePickerDialog != null && !mTimePickerDialog.isShowing()) {
                mTimePicker.setIs24HourView(DateFormat.is24HourFormat(mContext));
                mTimePicker.setCurrentHour(mToTime.hour);
                mTimePicker.setCurrentMinute(mToTime.minute);
                isStartTime = false;
                mTimePickerDialog.show();
            }
        }
    }

}
