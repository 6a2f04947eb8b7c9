/*
 * Edits a calendar event attached to a message: start and end time, location and one reminder, all
 * held in a single CalendarEvent owned by the view. onFinishInflate sets default times and then
 * binds the child views. After that, copyEventInto loads another event's fields and
 * updateFromEvent repaints the labels, location and reminder from them. Picker results are rounded
 * to the minute, and start is kept no later than end by moving the other time one hour away. The
 * spinner and setReminder keep exactly one alarm in the event, built by buildReminderAlarm as a
 * signed duration string.
 */
package com.velberia.mail.compose;

import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;
import android.animation.ObjectAnimator;
import android.content.Context;
import android.content.res.Resources;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.text.format.DateUtils;
import android.util.AttributeSet;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.EditText;
import android.widget.TextView;

import androidx.constraintlayout.widget.ConstraintLayout;

import com.android.email.R;
import com.email.sdk.calendar.DateException;
import com.email.sdk.mail.providers.CalendarEvent;
import com.email.sdk.mail.providers.EventAlarm;
import com.norvavio.mail.appcompat.app.WpsDateTimePickerDialog;
import com.norvavio.multiwindow.utils.KeyboardUtil;
import com.velberia.log.utils.LogUtils;
import com.velberia.mail.lib.base.StringUtils;

import duration.ReminderDuration;
import reminder.ReminderOptions;

import java.util.Calendar;

import miuix.appcompat.app.DateTimePickerDialog;
import miuix.appcompat.widget.Spinner;

public class ComposeEventView extends ConstraintLayout {
    /**
     * Writes the normalized text into the event on every change. setLocation also triggers it, so
     * loading an event normalizes its location in place.
     */
    private TextWatcher locationWatcher = new EmptyTextWatcher() {
        @Override
        public void afterTextChanged(Editable s) {
            event.setLocation(StringUtils.normalize(s.toString()));
        }
    };

    /**
     * Created eagerly and only ever copied into, so the reference returned by getEvent stays the
     * one the view edits.
     */
    private CalendarEvent event = new CalendarEvent();

    private ComposeTitle startTitle;
    private ComposeTitle endTitle;
    private Spinner reminderSpinner;
    private TextView locationTitle;
    private EditText locationEdit;

    /**
     * These hold the last raw picker values or the values seeded before a picker opens, not the
     * rounded times stored in the event.
     */
    private long startTime;
    private long endTime;
    /**
     * Optional theme for the picker dialogs; when null, the view's own context is used.
     */
    private Context themeContext;

    public ComposeEventView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    private Context getThemeContext() {
        if (themeContext != null) {
            return themeContext;
        }
        return getContext();
    }

    /**
     * A sign of zero or less prefixes "-": (-1, "PT15M") gives "-PT15M", and (1, "PT15M") stays
     * "PT15M".
     */
    private static String signedDuration(int sign, String duration) {
        if (sign <= 0) {
            duration = "-" + duration;
        }
        return duration;
    }

    /**
     * Fades between alpha 0 and 1. Hiding sets the view GONE at the end unless the fade was
     * cancelled, and autoCancel stops a running fade on the same view, so a quick show after a
     * hide leaves the view visible.
     */
    private void fadeView(View v, boolean on) {
        int duration = getResources().getInteger(R.integer.fadein_cc_bcc_dur);

        ObjectAnimator bccFader = ObjectAnimator.ofFloat(v, "alpha",
                on ? 0 : 1,
                on ? 1 : 0);
        bccFader.setDuration(duration);
        bccFader.setAutoCancel(true);
        if (!on) {
            bccFader.addListener(new AnimatorListenerAdapter() {
                private boolean canceled;

                @Override
                public void onAnimationCancel(Animator animation) {
                    canceled = true;
                }

                @Override
                public void onAnimationEnd(Animator animation) {
                    if (!canceled) {
                        v.setVisibility(GONE);
                    }
                }
            });
        }
        bccFader.start();
    }

    /**
     * @param remindMillis the number of milliseconds before the start of the
     *                     event we should be reminded of that event
     * @return the display alarm for that reminder
     */
    public static EventAlarm buildReminderAlarm(long remindMillis) {
        // du is 1 only for positive input. Each listed negative offset gives a negative trigger,
        // e.g. -900000 gives "-PT15M", and 0 gives "-PT0S". Any other value, including every
        // positive one, matches no branch, so the alarm is returned with no trigger set.
        int du = remindMillis > 0 ? 1 : -1;
        EventAlarm alarm = new EventAlarm();
        alarm.setType(0);
        alarm.setAction("DISPLAY");
        alarm.setRepeat(0);
        if (remindMillis == 0) {
            alarm.setTrigger(signedDuration(du, "PT0S"));
        } else if (remindMillis == -5 * 60 * 1000) { // 5m
            alarm.setTrigger(signedDuration(du, "PT5M"));
        } else if (remindMillis == -15 * 60 * 1000) { // 15m
            alarm.setTrigger(signedDuration(du, "PT15M"));
        } else if (remindMillis == -30 * 60 * 1000) { // 30m
            alarm.setTrigger(signedDuration(du, "PT30M"));
        } else if (remindMillis == -60 * 60 * 1000) { // 1h
            alarm.setTrigger(signedDuration(du, "PT1H"));
        } else if (remindMillis == -2 * 60 * 60 * 1000) { // 2h
            alarm.setTrigger(signedDuration(du, "PT2H"));
        } else if (remindMillis == -24 * 60 * 60 * 1000) { // 1d
            alarm.setTrigger(signedDuration(du, "P1D"));
        } else if (remindMillis == -2 * 24 * 60 * 60 * 1000) { // 2d
            alarm.setTrigger(signedDuration(du, "P2D"));
        } else if (remindMillis == -7 * 24 * 60 * 60 * 1000) { // 1w
            alarm.setTrigger(signedDuration(du, "P1W"));
        }
        return alarm;
    }


    /**
     * Exact minute (and round down seconds and millis as well)
     */
    private long roundToMinute(long time) {
        // Integer division drops the seconds and millis: 90500 ms becomes 90 s, then 1 min, then
        // 60000 ms.
        return ((time / 1000) / 60) * 60 * 1000;
    }

    private void initDefaultTimes() {
        long currentTimeMillis = System.currentTimeMillis();
        // Truncates now to a whole hour of epoch time and adds one hour, e.g. 10:20 UTC gives a
        // start of 11:00 and an end of 12:00. In time zones with a non-whole-hour offset the local
        // result is not on the hour.
        event.setStartTime(currentTimeMillis / 3600000 * 3600000 + 3600000);
        event.setEndTime(event.getStartTime() + 3600000);
    }

    private void onStartTimeClicked(View v) {
        // Seeds the comparison value and refreshes the label from the event before the picker
        // opens.
        startTime = event.getStartTime();
        setStartLabel(event.getStartTime(),event.getAllDay()==1);
        showStartTimePicker();
    }

    private void onEndTimeClicked(View v) {
        endTime = event.getEndTime();
        setEndLabel(event.getEndTime(),event.getAllDay()==1);
        showEndTimePicker();
    }

    /**
     * An unchanged value is ignored. Otherwise end is rounded to the minute, and if start now lies
     * after it, start moves to one hour before end. The picker is then updated with the unrounded
     * timestamp.
     */
    private void onEndTimePicked(DateTimePickerDialog picker, long timestamp) {
        endTime = timestamp;
        if (endTime == event.getEndTime()) {
            LogUtils.d(LogUtils.TAG, "start time is not changed!");
            return;
        }
        event.setEndTime(roundToMinute(endTime));
        setEndLabel(event.getEndTime(),event.getAllDay()==1);
        if (event.getStartTime() > event.getEndTime()) {
            event.setStartTime(event.getEndTime() - 3600000);
            setStartLabel(event.getStartTime(),event.getAllDay()==1);
        }
        picker.update(endTime);
    }

    /**
     * Mirrors onEndTimePicked: a start later than end pushes end to one hour after the new start.
     */
    private void onStartTimePicked(DateTimePickerDialog picker, long timestamp) {
        startTime = timestamp;
        if (startTime == event.getStartTime()) {
            LogUtils.d(LogUtils.TAG, "start time is not changed!");
            return;
        }

        event.setStartTime(roundToMinute(startTime));
        setStartLabel(event.getStartTime(),event.getAllDay()==1);
        if (event.getStartTime() > event.getEndTime()) {
            event.setEndTime(event.getStartTime() + 3600000);
            setEndLabel(event.getEndTime(),event.getAllDay()==1);
        }
        picker.update(startTime);
    }

    private void showEndTimePicker() {
        new WpsDateTimePickerDialog(getThemeContext(),
                (picker, timestamp) -> onEndTimePicked(picker, timestamp)).show();
    }

    private void showStartTimePicker() {
        new WpsDateTimePickerDialog(getThemeContext(),
                (picker, timestamp) -> onStartTimePicked(picker, timestamp)).show();
    }

    public void setEndLabel(long endTime,boolean isAllDay) {
        String endLablStr = formatTime(endTime,isAllDay);
        endTitle.setSubTitle(endLablStr);
    }

    public void setStartLabel(long startTime,boolean isAllDay) {
        String startLabelStr = formatTime(startTime,isAllDay);
        startTitle.setSubTitle(startLabelStr);
    }

    /**
     * All-day events show date and year without the time; formatting uses the device's default
     * time zone and locale.
     */
    public String formatTime(long timeStamp,boolean isAllDay) {
        Calendar _calendar = Calendar.getInstance();
        _calendar.setTimeInMillis(timeStamp);

        int flags = DateUtils.FORMAT_SHOW_YEAR | DateUtils.FORMAT_SHOW_DATE;
        if (!isAllDay) {
            flags |= DateUtils.FORMAT_SHOW_TIME;
        }
        return DateUtils.formatDateTime(
                getContext(), _calendar.getTimeInMillis(),
                flags);
    }

    public void setLocation(String location) {
        locationEdit.setText(location);
    }

    /**
     * Only the first alarm is read, and an empty trigger leaves the spinner as it is. With no
     * alarm, the 15-minute entry is selected without writing an alarm.
     */
    public void selectReminderFromEvent() {
        if (event.getAlarms().size() > 0) {
            EventAlarm a = (EventAlarm) event.getAlarms().get(0);
            if (!TextUtils.isEmpty(a.getTrigger())) {
                selectReminderFromString(a.getTrigger());
            }
        } else {
            selectReminderSpinner(-15 * 60 * 1000); // 15m default
        }
    }

    /**
     * Select the correct entry in the reminder spinner based on the past number
     * of milliseconds
     *
     * @param milliseconds the reminder offset
     */
    public void selectReminderSpinner(long milliseconds) {
        // The sign is dropped, so -900000 and 900000 both select index 1. Values with no entry
        // leave the current selection unchanged.
        milliseconds = Math.abs(milliseconds);
        if (milliseconds == 5 * 60 * 1000) { // 0 5m
            reminderSpinner.setSelection(0);
        } else if (milliseconds == 15 * 60 * 1000) { // 1 15m
            reminderSpinner.setSelection(1);
        } else if (milliseconds == 30 * 60 * 1000) { // 2 30m
            reminderSpinner.setSelection(2);
        } else if (milliseconds == 60 * 60 * 1000) { // 3 1h
            reminderSpinner.setSelection(3);
        } else if (milliseconds == 2 * 60 * 60 * 1000) { // 2h has no spinner entry
        } else if (milliseconds == 24 * 60 * 60 * 1000) { // 4 1d
            reminderSpinner.setSelection(4);
        } else if (milliseconds == 2 * 24 * 60 * 60 * 1000) { // 2d has no spinner entry
        } else if (milliseconds == 7 * 24 * 60 * 60 * 1000) { // 5 1w
            reminderSpinner.setSelection(5);
        }
    }

    /**
     * Parse the reminder string and select the correct spinner value
     *
     * @param trigger the reminder duration string
     */
    public void selectReminderFromString(String trigger) {
        // A trigger that fails to parse is only logged, and the selection stays unchanged.
        ReminderDuration spec = new ReminderDuration();
        try {
            spec.parse(trigger);
            long millis = spec.getMillis();
            selectReminderSpinner(millis);
        } catch (DateException e) {
            LogUtils.i(LogUtils.TAG, e.getMessage());
        }
    }

    /**
     * Updates the event view fields from the event object.
     */
    public void updateFromEvent() {
        if (event != null) {
            setStartLabel(event.getStartTime(),event.getAllDay()==1);
            setEndLabel(event.getEndTime(),event.getAllDay()==1);

            // This fires the location watcher, which writes the normalized text back into the
            // event.
            setLocation(event.getLocation());

            selectReminderFromEvent();
        }
    }

    public CalendarEvent getEvent() {
        return event;
    }

    /**
     * Copies the fields of e into the owned event, so later edits never reach e; a null e changes
     * nothing.
     */
    public void copyEventInto(CalendarEvent e) {
        if (e == null) {
            return;
        }

        e.copyTo(event);
        updateFromEvent();
    }

    public void setThemeContext(Context context) {
        this.themeContext = context;
    }

    @Override
    protected void onFinishInflate() {
        super.onFinishInflate();

        initDefaultTimes();
        bindViews();
    }

    public void bindViews() {
        startTitle = findViewById(R.id.start_date_time_label);
        endTitle = findViewById(R.id.end_date_time_label);
        locationEdit = (EditText) findViewById(R.id.location_label);
        reminderSpinner = (Spinner) findViewById(R.id.reminder_label2);
        locationTitle = findViewById(R.id.location_title);
        Resources resources = locationTitle.getResources();
        String hint = resources.getString(R.string.location_hint) + resources.getString(R.string.colon);
        locationTitle.setText(hint);

        // The time labels act as buttons that open the matching picker.
        startTitle.setOnClickListener((v) -> onStartTimeClicked(v));
        endTitle.setOnClickListener((v) -> onEndTimeClicked(v));
        setupReminderSpinner();
        locationEdit.addTextChangedListener(locationWatcher);
    }

    public void setupReminderSpinner() {
        // The label order must match the positions used in onItemSelected and
        // selectReminderSpinner: 0 is 5m, 1 is 15m, 2 is 30m, 3 is 1h, 4 is 1d and 5 is 1w.
        String[] reminderArray = ReminderOptions.getLabels(getContext());
        ArrayAdapter<String> reminderAdapter = new ArrayAdapter<String>(getContext(),
                R.layout.compose_dropdown_item, android.R.id.text1, reminderArray);
        reminderAdapter.setDropDownViewResource(R.layout.miuix_appcompat_simple_spinner_dropdown_item);
        reminderSpinner.setAdapter(reminderAdapter);

        reminderSpinner.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
            private boolean initialSelectionSeen;

            @Override
            public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
                // The first callback comes from the spinner's initial layout, not the user, so it
                // keeps an alarm the event already holds.
                if (!initialSelectionSeen) {
                    initialSelectionSeen = true;
                    if (event.getAlarms().size() > 0) {
                        return;
                    }
                }
                // A position outside 0 to 5 falls back to 15 minutes before the start.
                long ms = -15 * 60 * 1000;

                switch (position) {
                    case 0: // 5 minutes
                        ms = 5 * -60 * 1000;
                        break;
                    case 1: // 15 minutes
                        ms = 15 * -60 * 1000;
                        break;
                    case 2: // 30 minutes
                        ms = 30 * -60 * 1000;
                        break;
                    case 3: // 1 hour
                        ms = -60 * 60 * 1000;
                        break;
                    case 4: // 1 day
                        ms = -24 * 60 * 60 * 1000;
                        break;
                    case 5: // 1 week
                        ms = -7 * 24 * 60 * 60 * 1000;
                        break;
                    default:
                }

                // Writes the single alarm, then re-selects the entry; position 3 gives -3600000
                // ms, the trigger "-PT1H" and selection 3 again.
                setReminder(ms);
                selectReminderSpinner(ms);

            }

            @Override
            public void onNothingSelected(AdapterView<?> parent) {
            }
        });
    }

    /**
     * Sets the focus of the EditView
     */
    public void setFocusView(boolean get) {
        // Showing focuses the location field and raises the keyboard; hiding only hides the
        // keyboard and keeps the focus.
        if (get) {
            locationEdit.requestFocus();
            KeyboardUtil.showSoftInput(locationEdit);
        } else {
            KeyboardUtil.hideSoftInput(locationEdit);
        }
    }

    public void setLocationFocusChangeListener(View.OnFocusChangeListener onFocusChangeListener) {
        if (locationEdit != null) {
            locationEdit.setOnFocusChangeListener(onFocusChangeListener);
        }
    }

    /**
     * Replaces every existing alarm with one built from the offset, so the event never holds more
     * than one reminder set here.
     */
    public void setReminder(long milliseconds) {
        if (event == null) {
            LogUtils.w(LogUtils.TAG, "invalid event");
            return;
        }

        EventAlarm a = buildReminderAlarm(milliseconds);
        event.getAlarms().clear();
        event.getAlarms().add(a);
    }

    public void setEventVisible(boolean show) {
        // The view is made VISIBLE before the fade-in starts from alpha 0, so the fade can be
        // seen; hiding relies on fadeView to set GONE.
        if (show) {
            setVisibility(VISIBLE);
            fadeView(this, true);
        } else {
            fadeView(this, false);
        }
        setFocusView(show);
    }

    /**
     * Supplies empty bodies for two callbacks, so subclasses only implement afterTextChanged.
     */
    static abstract class EmptyTextWatcher implements TextWatcher {
        @Override
        public void beforeTextChanged(CharSequence s, int start, int count, int after) {
        }

        @Override
        public void onTextChanged(CharSequence s, int start, int before, int count) {
        }
    }
}
