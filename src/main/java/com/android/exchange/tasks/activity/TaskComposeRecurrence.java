/*
 * Edits the recurrence pattern of a Task that arrives in the starting intent, and hands the same
 * Task back as a result. onCreate binds the views and fills the spinners from resource arrays.
 * getTaskInfo then copies the Task's recurrence fields into whichever day, week, month or year
 * panel the type spinner selects. OK, from the button or the menu, runs ValidateData: it checks
 * the numeric fields and, when an end date is chosen, that at least one occurrence falls between
 * mStartDate and mEndDate. buildData then writes the form back into the Task. The two Calendar
 * fields are shared by the date pickers, the range checks and buildData, and are kept at midnight
 * with the end never before the start.
 */
package com.android.exchange.tasks.activity;

import android.app.ActionBar;
import android.app.Activity;
import android.app.AlertDialog;
import android.app.DatePickerDialog;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.DatePicker;
import android.widget.EditText;
import android.widget.RadioButton;
import android.widget.Spinner;

import com.android.email.R;
import com.android.email.activity.UiUtilities;
import com.android.email.activity.setup.SpinnerOption;
import com.android.emailcommon.provider.Task;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.GregorianCalendar;

/**
 * Also the click listener for OK, Cancel and both date buttons; onClick dispatches on the view id.
 */
public class TaskComposeRecurrence extends Activity implements View.OnClickListener {
    /**
     * Extra key under which the caller's Task arrives; getTaskInfo reads it once and the object is
     * then edited in place.
     */
    public final static String EXTRA_TASK = "com.android.exchange.TaskCompose_task";
    /**
     * Serves twice: as the intent action set by actionView, and as the extra key under which
     * onOkey returns the edited Task.
     */
    public final static String SET_RECURRENCE_INFO = "set_recurrence_info";
    /**
     * Format of the two date button labels; it shows only the date, matching the calendars that
     * are truncated to midnight.
     */
    SimpleDateFormat mDateFormat = new SimpleDateFormat("yyyy-MM-dd");
    /**
     * The epoch serves as the "no date" marker: buildData stores new Date(0) for an unset start or
     * end, and setRangeInfo treats a date equal to it as unset.
     */
    Date mMinDate = new Date(0);

    /**
     * Parent of the four mode panels; it is hidden entirely for spinner value 0, and
     * recurrentTypeChanged otherwise shows exactly one of the panels below.
     */
    View mRecurrenceSettingsView = null;
    View mRecurrenceDaySettingsView = null;
    View mRecurrenceWeekSettingsView = null;
    View mRecurrenceMonthSettingsView = null;
    View mRecurrenceYearSettingsView = null;

    /**
     * Its option values 0 to 4 select none, day, week, month or year; they differ from
     * Task.mRecurrenceType, so setTaskInfo and buildData translate between the two.
     */
    private Spinner mRecurrenceTypeView = null;
    private Button mRangeStartDateView = null;
    private Button mRangeEndDateView = null;
    /**
     * The three range radio buttons choose how the series ends: with no end, after the count typed
     * in mRangeTimesView, or at mEndDate.
     */
    private RadioButton mRangeNodeadlineView = null;
    private RadioButton mRangeNumberView = null;
    private RadioButton mRangeDeadlineTimeView = null;
    private EditText mRangeTimesView = null;

    /**
     * mDayEveryView means every N days, with N taken from mDayEveryValueView; the other option is
     * stored as a weekly pattern, see buildDataDay.
     */
    private RadioButton mDayEveryView = null;
    private RadioButton mDayWordView = null;
    private EditText mDayEveryValueView = null;

    private EditText mWeekEveryValueView = null;
    /**
     * Each checkbox stands for one bit of mRecurrenceDayOfWeek: Sunday 0x01, Monday 0x02, Tuesday
     * 0x04, Wednesday 0x08, Thursday 0x10, Friday 0x20, Saturday 0x40.
     */
    private CheckBox mWeekSundayView = null;
    private CheckBox mWeekMondayView = null;
    private CheckBox mWeekTuesdayView = null;
    private CheckBox mWeekWednesdayView = null;
    private CheckBox mWeekThursdayView = null;
    private CheckBox mWeekFridayView = null;
    private CheckBox mWeekSaturdayView = null;

    /**
     * Monthly recurrence is either by day of month (mMonthEveryView) or by week number plus day
     * choice (mMonthWeekView), each with its own interval field.
     */
    private RadioButton mMonthEveryView = null;
    private RadioButton mMonthWeekView = null;
    private EditText mMonthEveryMonthsValueView = null;
    private Spinner mMonthEveryDaysValueView = null;
    private EditText mMonthWeekMonthValueView = null;
    private Spinner mMonthWeekDaysValueView = null;
    /**
     * This spinner and mYearWeekDayWeekValueView hold the day choice; setTaskDayOfWeek turns
     * positions 0 to 9 into day masks.
     */
    private Spinner mMonthWeekDayWeekValueView = null;

    private RadioButton mYearEveryView = null;
    private RadioButton mYearWeekView = null;
    private Spinner mYearMonthValueView = null;
    /**
     * Its item list is shortened or extended to the length of the selected month by
     * changeMonthDayInfo.
     */
    private Spinner mYearDaysValueView = null;
    private Spinner mYearWeekMonthsValueView = null;
    private Spinner mYearWeekDaysValueView = null;
    private Spinner mYearWeekDayWeekValueView = null;

    private Button mOKButton = null;
    private Button mCancelButton = null;

    /**
     * Comes from the intent; buildData mutates this object and onOkey returns it.
     */
    private Task mTask = null;

    /**
     * Range bounds. onCreate and setRangeInfo truncate them to midnight so they compare cleanly
     * with the 00:00 calendars built by the validators. DateListener writes into these same
     * objects.
     */
    Calendar mStartDate = Calendar.getInstance();
    Calendar mEndDate = Calendar.getInstance();

    /**
     * One listener shared by both date buttons; onSetStartDate and onSetEndDate retarget it before
     * each picker opens.
     */
    DateListener mDateListener = new DateListener();

    /**
     * The 29th, 30th and 31st items of the year day spinner, kept so changeMonthDayInfo can remove
     * and re-add the very same instances.
     */
    SpinnerOption mSpinnerOption29 = null;
    SpinnerOption mSpinnerOption30 = null;
    SpinnerOption mSpinnerOption31 = null;

    /**
     * Packs the task as a parcelable extra and tags the intent with the SET_RECURRENCE_INFO action
     * before starting the editor.
     */
    public static void actionView(Context context, Task task) {
        Intent i = new Intent(context, TaskComposeRecurrence.class);
        i.putExtra(EXTRA_TASK, task);
        i.setAction(SET_RECURRENCE_INFO);
        context.startActivity(i);
    }

    @SuppressWarnings("deprecation")
    @Override
    public void onCreate(Bundle icicle) {
        super.onCreate(icicle);

        setContentView(R.layout.task_compose_recurrence);
        setTitle(R.string.task_compose_title);
        getActionBar().setDisplayOptions(ActionBar.DISPLAY_HOME_AS_UP,
                ActionBar.DISPLAY_HOME_AS_UP);
        // Midnight truncation, so the millisecond differences in the checkTimeRange methods count
        // whole days and compareTo matches calendars built at 00:00.
        mStartDate.set(Calendar.HOUR_OF_DAY, 0);
        mStartDate.set(Calendar.MINUTE, 0);
        mStartDate.set(Calendar.SECOND, 0);
        mStartDate.set(Calendar.MILLISECOND, 0);
        mEndDate.set(Calendar.HOUR_OF_DAY, 0);
        mEndDate.set(Calendar.MINUTE, 0);
        mEndDate.set(Calendar.SECOND, 0);
        mEndDate.set(Calendar.MILLISECOND, 0);

        mOKButton = (Button)findViewById(R.id.btn_ok);
        mCancelButton = (Button)findViewById(R.id.btn_cancel);

        mOKButton.setOnClickListener(this);
        mCancelButton.setOnClickListener(this);

        // On single-pane layouts the bottom buttons and their container are hidden; OK and cancel
        // then come only from the options menu.
        if (!UiUtilities.useTwoPane(this)) {
            mOKButton.setVisibility(View.GONE);
            mCancelButton.setVisibility(View.GONE);
            findViewById(R.id.btn_contain).setVisibility(View.GONE);
        }

        mRecurrenceDaySettingsView = findViewById(R.id.recurrence_day_settings);
        mRecurrenceWeekSettingsView = findViewById(R.id.recurrence_week_settings);
        mRecurrenceMonthSettingsView = findViewById(R.id.recurrence_month_settings);
        mRecurrenceYearSettingsView = findViewById(R.id.recurrence_year_settings);

        mRecurrenceSettingsView = findViewById(R.id.recurrence_settings);
        mRecurrenceTypeView = (Spinner)findViewById(R.id.recurrence_type);
        mRangeStartDateView = (Button)findViewById(R.id.start_date);
        mRangeEndDateView = (Button)findViewById(R.id.deadline_date);
        mRangeNodeadlineView = (RadioButton)findViewById(R.id.recurrence_rang_no_deadline);
        mRangeNumberView = (RadioButton)findViewById(R.id.recurrence_range_number);
        mRangeDeadlineTimeView = (RadioButton)findViewById(R.id.recurrence_range_deadline_date);
        mRangeTimesView = (EditText)findViewById(R.id.recurrence_range_timers_value);

        // Both labels default to today; setRangeInfo overwrites them only when the Task carries a
        // date after the epoch.
        Date today = new Date();
        mRangeStartDateView.setText(mDateFormat.format(today));
        mRangeEndDateView.setText(mDateFormat.format(today));

        mRangeStartDateView.setOnClickListener(this);
        mRangeEndDateView.setOnClickListener(this);

        mDayEveryView = (RadioButton)findViewById(R.id.recurrence_day_every);
        mDayWordView = (RadioButton)findViewById(R.id.recurrence_day_work);
        mDayEveryValueView = (EditText)findViewById(R.id.recurrence_day_every_value);

        mWeekEveryValueView = (EditText)findViewById(R.id.recurrence_week_every_value);
        mWeekSundayView = (CheckBox)findViewById(R.id.recurrence_week_sunday);
        mWeekMondayView = (CheckBox)findViewById(R.id.recurrence_week_monday);
        mWeekTuesdayView = (CheckBox)findViewById(R.id.recurrence_week_tuesday);
        mWeekWednesdayView = (CheckBox)findViewById(R.id.recurrence_week_wednesday);
        mWeekThursdayView = (CheckBox)findViewById(R.id.recurrence_week_thursday);
        mWeekFridayView = (CheckBox)findViewById(R.id.recurrence_week_friday);
        mWeekSaturdayView = (CheckBox)findViewById(R.id.recurrence_week_saturday);

        mMonthEveryView = (RadioButton)findViewById(R.id.recurrence_month_every);
        mMonthWeekView = (RadioButton)findViewById(R.id.recurrence_month_week);
        mMonthEveryMonthsValueView = (EditText)findViewById(R.id.recurrence_month_months_value);
        mMonthEveryDaysValueView = (Spinner)findViewById(R.id.recurrence_month_days_value);
        mMonthWeekMonthValueView = (EditText)findViewById(R.id.recurrence_month_week_months_value);
        mMonthWeekDaysValueView = (Spinner)findViewById(R.id.recurrence_month_week_days_value);
        mMonthWeekDayWeekValueView = (Spinner)findViewById(
                R.id.recurrence_month_week_day_week_value);

        mYearEveryView = (RadioButton)findViewById(R.id.recurrence_year_every);
        mYearWeekView = (RadioButton)findViewById(R.id.recurrence_year_week);
        mYearMonthValueView = (Spinner)findViewById(R.id.recurrence_year_months_value);
        mYearDaysValueView = (Spinner)findViewById(R.id.recurrence_year_days_value);
        mYearWeekMonthsValueView = (Spinner)findViewById(R.id.recurrence_year_week_months_value);
        mYearWeekDaysValueView = (Spinner)findViewById(R.id.recurrence_year_week_days_value);
        mYearWeekDayWeekValueView = (Spinner)findViewById(R.id.recurrence_year_week_day_week_value);

        // The adapter must exist before setTaskInfo selects an option in it; the listener then
        // maps each later selection to its panel.
        initRecurrentTypeView();
        mRecurrenceTypeView.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {

            @Override
            public void onItemSelected(AdapterView parent, View view, int position, long id) {
                // Reads the option value rather than the position; the two are equal here because
                // initRecurrentTypeView gives item i the value i.
                int recurrentType = (Integer)((SpinnerOption)mRecurrenceTypeView.getSelectedItem())
                        .value;
                recurrentTypeChanged(recurrentType);
            }

            @Override
            public void onNothingSelected(AdapterView<?> parent) {

            }
        });
        // Every adapter is set before getTaskInfo runs, because setTaskInfo selects values in
        // these spinners.
        initRecurrentWeekOfMonthView(mMonthWeekDaysValueView);
        initRecurrentWeekOfMonthView(mYearWeekDaysValueView);
        initRecurrentDayOfWeekView(mMonthWeekDayWeekValueView);
        initRecurrentDayOfWeekView(mYearWeekDayWeekValueView);
        initRecurrentMonthOfYearView(mYearMonthValueView);
        initRecurrentMonthOfYearView(mYearWeekMonthsValueView);
        // Month values are 0-based, so adding 1 gives the 1 to 12 that changeMonthDayInfo expects;
        // for example, value 1 becomes 2 and the day list is cut to 28.
        mYearMonthValueView.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {

            @Override
            public void onItemSelected(AdapterView parent, View view, int position, long id) {
                int month = (Integer)((SpinnerOption)mYearMonthValueView.getSelectedItem()).value + 1;
                changeMonthDayInfo(month);
            }

            @Override
            public void onNothingSelected(AdapterView<?> parent) {

            }
        });
        // Both day-of-month spinners get 31 items; the year spinner also caches items 29 to 31 for
        // changeMonthDayInfo, which this listener depends on.
        initRecurrentDayOfMonthView();
        initRecurrentMonthDayOfMonthView();

        // Runs last, since it needs every view and adapter set up above.
        getTaskInfo();
    }

    private void getTaskInfo() {
        // The intent must carry a Task under EXTRA_TASK; setTaskInfo reads its fields directly.
        mTask = (Task)getIntent().getParcelableExtra(EXTRA_TASK);

        setTaskInfo();
    }

    @Override
    public void onClick(View v) {
        // Date buttons open pickers, OK validates and returns, Cancel finishes without a result.
        switch (v.getId()) {
            case R.id.start_date:
                onSetStartDate();
                break;
            case R.id.btn_cancel:
                onCancel();
                break;
            case R.id.deadline_date:
                onSetEndDate();
                break;
            case R.id.btn_ok:
                onOkey();
                break;
        }
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        // The menu supplies the OK and cancel items used when the bottom buttons are hidden.
        super.onCreateOptionsMenu(menu);
        MenuInflater inflater = getMenuInflater();
        inflater.inflate(R.menu.task_compose_recurrence_option, menu);
        return true;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        switch (item.getItemId()) {
            // The up arrow behaves like back, which leaves without setting a result.
            case android.R.id.home:
                onBackPressed();
                break;
            case R.id.cancel:
                onCancel();
                break;
            case R.id.ok:
                onOkey();
                break;
            default:
                return super.onOptionsItemSelected(item);
        }
        return true;
    }

    @Override
    public void onBackPressed() {
        // Leaving this way discards the edits; the Task is not written.
        super.onBackPressed();
        finish();
    }

    /**
     * Id of the only dialog, created through the showDialog and onCreateDialog mechanism.
     */
    private static final int DIALOG_VALIDATE_FALSE = 1;

    @Override
    public Dialog onCreateDialog(int id) {
        Dialog dialog;

        switch (id) {
            case DIALOG_VALIDATE_FALSE:
                dialog = createValidateFalseDialog();
                break;
            default:
                dialog = super.onCreateDialog(id);
                break;
        }

        return dialog;
    }

    private void setTaskInfo() {
        // Maps the Task type to a spinner value: -1 to 0 (none), 0 to 1 (day), 1 to 2 (week), 2
        // and 3 to 3 (month by day or by week), 5 and 6 to 4 (year). Any other type leaves the
        // spinner at its initial value and shows no panel. recurrentTypeChanged is called directly
        // so the right panel shows at once, without waiting for the selection listener.
        switch (mTask.mRecurrenceType) {
            case -1:
                SpinnerOption.setSpinnerOptionValue(mRecurrenceTypeView, 0);
                recurrentTypeChanged(0);
                break;
            case 0:
                SpinnerOption.setSpinnerOptionValue(mRecurrenceTypeView, 1);
                recurrentTypeChanged(1);
                setTaskInfoDayMode();
                break;
            case 1:
                SpinnerOption.setSpinnerOptionValue(mRecurrenceTypeView, 2);
                recurrentTypeChanged(2);
                setTaskInfoWeekMode();
                break;
            case 2:
                SpinnerOption.setSpinnerOptionValue(mRecurrenceTypeView, 3);
                recurrentTypeChanged(3);
                setTaskInfoMonthMode();
                break;
            case 3:
                SpinnerOption.setSpinnerOptionValue(mRecurrenceTypeView, 3);
                recurrentTypeChanged(3);
                setTaskInfoMonthModeNTH();
                break;
            case 5:
                SpinnerOption.setSpinnerOptionValue(mRecurrenceTypeView, 4);
                recurrentTypeChanged(4);
                setTaskInfoYearMode();
                break;
            case 6:
                SpinnerOption.setSpinnerOptionValue(mRecurrenceTypeView, 4);
                recurrentTypeChanged(4);
                setTaskInfoYearModeNTH();
                break;
        }

        // Range fields are restored for every type, including no recurrence.
        setRangeInfo();
    }

    /**
     * Reverse of setTaskDayOfWeek. Mask 0x7F (all seven day bits) gives 0, 0x3E (Monday to Friday)
     * gives 1, 0x41 (Sunday and Saturday) gives 2, and the single bits 0x01 to 0x40 give 3 to 9.
     * Any other mask leaves the spinner unchanged. Month and week number are stored 1-based while
     * spinner values are 0-based, hence the -1.
     */
    private void setTaskInfoYearModeNTH() {
        mYearWeekView.setChecked(true);
        SpinnerOption.setSpinnerOptionValue(mYearWeekMonthsValueView,
                mTask.mRecurrenceMonthOfYear - 1);
        SpinnerOption.setSpinnerOptionValue(mYearWeekDaysValueView,
                mTask.mRecurrenceWeekOfMonth - 1);
        if (mTask.mRecurrenceDayOfWeek == 0x7F) {
            SpinnerOption.setSpinnerOptionValue(mYearWeekDayWeekValueView, 0);
        } else if (mTask.mRecurrenceDayOfWeek == 0x3E) {
            SpinnerOption.setSpinnerOptionValue(mYearWeekDayWeekValueView, 1);
        } else if (mTask.mRecurrenceDayOfWeek == 0x41) {
            SpinnerOption.setSpinnerOptionValue(mYearWeekDayWeekValueView, 2);
        } else if (mTask.mRecurrenceDayOfWeek == 0x01) {
            SpinnerOption.setSpinnerOptionValue(mYearWeekDayWeekValueView, 3);
        } else if (mTask.mRecurrenceDayOfWeek == 0x02) {
            SpinnerOption.setSpinnerOptionValue(mYearWeekDayWeekValueView, 4);
        } else if (mTask.mRecurrenceDayOfWeek == 0x04) {
            SpinnerOption.setSpinnerOptionValue(mYearWeekDayWeekValueView, 5);
        } else if (mTask.mRecurrenceDayOfWeek == 0x08) {
            SpinnerOption.setSpinnerOptionValue(mYearWeekDayWeekValueView, 6);
        } else if (mTask.mRecurrenceDayOfWeek == 0x10) {
            SpinnerOption.setSpinnerOptionValue(mYearWeekDayWeekValueView, 7);
        } else if (mTask.mRecurrenceDayOfWeek == 0x20) {
            SpinnerOption.setSpinnerOptionValue(mYearWeekDayWeekValueView, 8);
        } else if (mTask.mRecurrenceDayOfWeek == 0x40) {
            SpinnerOption.setSpinnerOptionValue(mYearWeekDayWeekValueView, 9);
        }

    }

    /**
     * Both fields are stored 1-based. The day is selected before the month, and the month listener
     * may later shorten the day list to that month's length.
     */
    private void setTaskInfoYearMode() {
        mYearEveryView.setChecked(true);
        SpinnerOption.setSpinnerOptionValue(mYearDaysValueView, mTask.mRecurrenceDayOfMonth - 1);
        SpinnerOption
                .setSpinnerOptionValue(mYearMonthValueView, mTask.mRecurrenceMonthOfYear - 1);
    }

    /**
     * Same mask-to-position mapping as the yearly version; here the month interval also goes into
     * its text field.
     */
    private void setTaskInfoMonthModeNTH() {
        mMonthWeekView.setChecked(true);
        mMonthWeekMonthValueView.setText(String.valueOf(mTask.mRecurrenceInterval));
        SpinnerOption.setSpinnerOptionValue(mMonthWeekDaysValueView,
                mTask.mRecurrenceWeekOfMonth - 1);
        if (mTask.mRecurrenceDayOfWeek == 0x7F) {
            SpinnerOption.setSpinnerOptionValue(mMonthWeekDayWeekValueView, 0);
        } else if (mTask.mRecurrenceDayOfWeek == 0x3E) {
            SpinnerOption.setSpinnerOptionValue(mMonthWeekDayWeekValueView, 1);
        } else if (mTask.mRecurrenceDayOfWeek == 0x41) {
            SpinnerOption.setSpinnerOptionValue(mMonthWeekDayWeekValueView, 2);
        } else if (mTask.mRecurrenceDayOfWeek == 0x01) {
            SpinnerOption.setSpinnerOptionValue(mMonthWeekDayWeekValueView, 3);
        } else if (mTask.mRecurrenceDayOfWeek == 0x02) {
            SpinnerOption.setSpinnerOptionValue(mMonthWeekDayWeekValueView, 4);
        } else if (mTask.mRecurrenceDayOfWeek == 0x04) {
            SpinnerOption.setSpinnerOptionValue(mMonthWeekDayWeekValueView, 5);
        } else if (mTask.mRecurrenceDayOfWeek == 0x08) {
            SpinnerOption.setSpinnerOptionValue(mMonthWeekDayWeekValueView, 6);
        } else if (mTask.mRecurrenceDayOfWeek == 0x10) {
            SpinnerOption.setSpinnerOptionValue(mMonthWeekDayWeekValueView, 7);
        } else if (mTask.mRecurrenceDayOfWeek == 0x20) {
            SpinnerOption.setSpinnerOptionValue(mMonthWeekDayWeekValueView, 8);
        } else if (mTask.mRecurrenceDayOfWeek == 0x40) {
            SpinnerOption.setSpinnerOptionValue(mMonthWeekDayWeekValueView, 9);
        }
    }

    /**
     * The interval goes to the text field, and the 1-based day of month to a 0-based spinner
     * value.
     */
    private void setTaskInfoMonthMode() {
        mMonthEveryView.setChecked(true);
        mMonthEveryMonthsValueView.setText(String.valueOf(mTask.mRecurrenceInterval));
        SpinnerOption.setSpinnerOptionValue(mMonthEveryDaysValueView,
                mTask.mRecurrenceDayOfMonth - 1);
    }

    /**
     * Each checkbox mirrors one bit; for example, mask 0x22 checks Monday (0x02) and Friday (0x20)
     * and clears the other five.
     */
    private void setTaskInfoWeekMode() {
        mWeekEveryValueView.setText(String.valueOf(mTask.mRecurrenceInterval));
        if ((mTask.mRecurrenceDayOfWeek & 0x01) > 0) {
            mWeekSundayView.setChecked(true);
        } else {
            mWeekSundayView.setChecked(false);
        }

        if ((mTask.mRecurrenceDayOfWeek & 0x02) > 0) {
            mWeekMondayView.setChecked(true);
        } else {
            mWeekMondayView.setChecked(false);
        }

        if ((mTask.mRecurrenceDayOfWeek & 0x04) > 0) {
            mWeekTuesdayView.setChecked(true);
        } else {
            mWeekTuesdayView.setChecked(false);
        }

        if ((mTask.mRecurrenceDayOfWeek & 0x08) > 0) {
            mWeekWednesdayView.setChecked(true);
        } else {
            mWeekWednesdayView.setChecked(false);
        }

        if ((mTask.mRecurrenceDayOfWeek & 0x10) > 0) {
            mWeekThursdayView.setChecked(true);
        } else {
            mWeekThursdayView.setChecked(false);
        }

        if ((mTask.mRecurrenceDayOfWeek & 0x20) > 0) {
            mWeekFridayView.setChecked(true);
        } else {
            mWeekFridayView.setChecked(false);
        }

        if ((mTask.mRecurrenceDayOfWeek & 0x40) > 0) {
            mWeekSaturdayView.setChecked(true);
        } else {
            mWeekSaturdayView.setChecked(false);
        }
    }

    /**
     * Only the interval is restored; the other day option comes back as weekly, because
     * buildDataDay stores it with type 1.
     */
    private void setTaskInfoDayMode() {
        mDayEveryValueView.setText(String.valueOf(mTask.mRecurrenceInterval));
    }

    /**
     * The start label changes only for a date after the epoch. The radio choice depends on the
     * stored values: no end date and no positive count means no end, no end date with a count
     * means count, anything else means end date. For example, an epoch end date with 5 occurrences
     * selects count and fills in 5.
     */
    private void setRangeInfo() {
        if (mTask.mRecurrenceStart != null && mTask.mRecurrenceStart.compareTo(mMinDate) > 0) {
            mRangeStartDateView.setText(mDateFormat.format(mTask.mRecurrenceStart));
        }

        if ((mTask.mRecurrenceUntil == null || mTask.mRecurrenceUntil.compareTo(mMinDate) == 0)
                && mTask.mRecurrenceOcurrences <= 0) {
            mRangeNodeadlineView.setChecked(true);
        } else if ((mTask.mRecurrenceUntil == null || mTask.mRecurrenceUntil
                .compareTo(mMinDate) == 0) && mTask.mRecurrenceOcurrences > 0) {
            mRangeNumberView.setChecked(true);
        } else {
            mRangeDeadlineTimeView.setChecked(true);
        }

        if (mTask.mRecurrenceOcurrences > 0) {
            mRangeTimesView.setText(String.valueOf(mTask.mRecurrenceOcurrences));
        }
        if (mTask.mRecurrenceUntil != null && mTask.mRecurrenceUntil.compareTo(mMinDate) > 0) {
            mRangeEndDateView.setText(mDateFormat.format(mTask.mRecurrenceUntil));
            mEndDate.setTime(mTask.mRecurrenceUntil);
        }
        if (mTask.mRecurrenceStart != null && mTask.mRecurrenceStart.compareTo(mMinDate) > 0) {
            mStartDate.setTime(mTask.mRecurrenceStart);
        }
        // Truncated again because the dates copied from the Task may carry a time of day.
        mStartDate.set(Calendar.HOUR_OF_DAY, 0);
        mStartDate.set(Calendar.MINUTE, 0);
        mStartDate.set(Calendar.SECOND, 0);
        mStartDate.set(Calendar.MILLISECOND, 0);
        mEndDate.set(Calendar.HOUR_OF_DAY, 0);
        mEndDate.set(Calendar.MINUTE, 0);
        mEndDate.set(Calendar.SECOND, 0);
        mEndDate.set(Calendar.MILLISECOND, 0);
        // If the stored end date is before the start date, the end is pulled up to the start.
        adjustBoundedDate();
    }

    private void onCancel() {
        finish();
    }

    private void onOkey() {
        // On failure nothing is written and the activity stays open; ValidateData shows the error
        // dialog itself.
        if (ValidateData()) {
            buildData();

            // The edited task is added to the intent that started this activity, under
            // SET_RECURRENCE_INFO, and returned with result code 2011.
            Intent intent = getIntent().putExtra(SET_RECURRENCE_INFO, mTask);
            setResult(2011, intent);

            finish();
        }
    }

    private void buildData() {
        // Every recurrence field is reset to -1 or the epoch first, so values from the original
        // Task or another mode do not survive. For example, switching from monthly to weekly
        // leaves mRecurrenceDayOfMonth at -1.
        mTask.mRecurrenceDayOfMonth = -1;
        mTask.mRecurrenceDayOfWeek = -1;
        mTask.mRecurrenceDeadOccur = -1;
        mTask.mRecurrenceInterval = -1;
        mTask.mRecurrenceMonthOfYear = -1;
        mTask.mRecurrenceOcurrences = -1;
        mTask.mRecurrenceRegenerate = -1;
        mTask.mRecurrenceStart = new Date(0);
        mTask.mRecurrenceType = -1;
        mTask.mRecurrenceUntil = new Date(0);
        mTask.mRecurrenceWeekOfMonth = -1;
        int recurrentType = (Integer)((SpinnerOption)mRecurrenceTypeView.getSelectedItem()).value;
        // Value 0 leaves the Task fully reset, with type -1, which setTaskInfo reads back as no
        // recurrence.
        if (recurrentType == 0) {
            // don't set any thing
        } else {
            // Every recurrence stores its start. With no end chosen, the count and end date keep
            // their reset values, and setRangeInfo reads that back as the no-end choice.
            mTask.mRecurrenceStart = mStartDate.getTime();
            if (mRangeNumberView.isChecked()) {
                mTask.mRecurrenceOcurrences = Integer.parseInt(mRangeTimesView.getText()
                        .toString());
            } else if (mRangeDeadlineTimeView.isChecked()) {
                mTask.mRecurrenceUntil = mEndDate.getTime();
            }
        }
        // Values 1 to 4 go to the mode builders, each of which sets mRecurrenceType itself.
        if (recurrentType == 1) {
            buildDataDay();
        } else if (recurrentType == 2) {
            builDataWeek();
        } else if (recurrentType == 3) {
            buildDataMonth();
        } else if (recurrentType == 4) {
            buildDataYear();
        }
    }

    /**
     * Yearly modes always use interval 1. Type 5 means a fixed month and day; type 6 means a
     * month, a week number and a day choice. Spinner values are 0-based, so each gets +1 before
     * storing.
     */
    private void buildDataYear() {
        mTask.mRecurrenceInterval = 1;
        if (mYearEveryView.isChecked()) {
            mTask.mRecurrenceType = 5;
            mTask.mRecurrenceMonthOfYear = (Integer)((SpinnerOption)mYearMonthValueView
                    .getSelectedItem()).value + 1;
            mTask.mRecurrenceDayOfMonth = (Integer)((SpinnerOption)mYearDaysValueView
                    .getSelectedItem()).value + 1;
        } else if (mYearWeekView.isChecked()) {
            mTask.mRecurrenceType = 6;
            mTask.mRecurrenceMonthOfYear = (Integer)((SpinnerOption)mYearWeekMonthsValueView
                    .getSelectedItem()).value + 1;
            mTask.mRecurrenceWeekOfMonth = (Integer)((SpinnerOption)mYearWeekDaysValueView
                    .getSelectedItem()).value + 1;
            int weekDay = (Integer)((SpinnerOption)mYearWeekDayWeekValueView.getSelectedItem()).value;
            setTaskDayOfWeek(weekDay);
        }

    }

    /**
     * Type 2 is by day of month and type 3 by week number and day choice. The interval text was
     * already checked to be a positive number by ValidateData.
     */
    private void buildDataMonth() {
        if (mMonthEveryView.isChecked()) {
            mTask.mRecurrenceType = 2;
            mTask.mRecurrenceInterval = Integer.parseInt(mMonthEveryMonthsValueView.getText()
                    .toString());
            mTask.mRecurrenceDayOfMonth = (Integer)((SpinnerOption)mMonthEveryDaysValueView
                    .getSelectedItem()).value + 1;
        } else if (mMonthWeekView.isChecked()) {
            mTask.mRecurrenceType = 3;
            mTask.mRecurrenceInterval = Integer.parseInt(mMonthWeekMonthValueView.getText()
                    .toString());
            mTask.mRecurrenceWeekOfMonth = (Integer)((SpinnerOption)mMonthWeekDaysValueView
                    .getSelectedItem()).value + 1;
            int weekDay = (Integer)((SpinnerOption)mMonthWeekDayWeekValueView.getSelectedItem()).value;
            setTaskDayOfWeek(weekDay);
        }
    }

    /**
     * Turns a spinner position into a day mask. 0 gives 0x7F (all seven bits), 1 gives 0x3E
     * (Monday to Friday), 2 gives 0x41 (Sunday and Saturday), and 3 to 9 give one bit each from
     * Sunday 0x01 to Saturday 0x40, so 5 gives 0x04 (Tuesday). Other values leave the -1 set by
     * buildData.
     */
    private void setTaskDayOfWeek(int weekDay) {
        if (weekDay == 0) {
            mTask.mRecurrenceDayOfWeek = 0x7F;
        } else if (weekDay == 1) {
            mTask.mRecurrenceDayOfWeek = 0x3E;
        } else if (weekDay == 2) {
            mTask.mRecurrenceDayOfWeek = 0x41;
        } else if (weekDay == 3) {
            mTask.mRecurrenceDayOfWeek = 0x01;
        } else if (weekDay == 4) {
            mTask.mRecurrenceDayOfWeek = 0x02;
        } else if (weekDay == 5) {
            mTask.mRecurrenceDayOfWeek = 0x04;
        } else if (weekDay == 6) {
            mTask.mRecurrenceDayOfWeek = 0x08;
        } else if (weekDay == 7) {
            mTask.mRecurrenceDayOfWeek = 0x10;
        } else if (weekDay == 8) {
            mTask.mRecurrenceDayOfWeek = 0x20;
        } else if (weekDay == 9) {
            mTask.mRecurrenceDayOfWeek = 0x40;
        }
    }

    /**
     * The mask starts at 0 and ORs in one bit per checked box, so the order of the checks does not
     * matter; for example, Monday, Wednesday and Friday give 0x02|0x08|0x20 = 0x2A.
     */
    private void builDataWeek() {
        mTask.mRecurrenceType = 1;
        mTask.mRecurrenceInterval = Integer.parseInt(mWeekEveryValueView.getText().toString());
        mTask.mRecurrenceDayOfWeek = 0;
        if (mWeekFridayView.isChecked()) {
            mTask.mRecurrenceDayOfWeek = mTask.mRecurrenceDayOfWeek | 0x20;
        }
        if (mWeekMondayView.isChecked()) {
            mTask.mRecurrenceDayOfWeek = mTask.mRecurrenceDayOfWeek | 0x02;
        }

        if (mWeekSaturdayView.isChecked()) {
            mTask.mRecurrenceDayOfWeek = mTask.mRecurrenceDayOfWeek | 0x40;
        }

        if (mWeekSundayView.isChecked()) {
            mTask.mRecurrenceDayOfWeek = mTask.mRecurrenceDayOfWeek | 0x01;
        }

        if (mWeekThursdayView.isChecked()) {
            mTask.mRecurrenceDayOfWeek = mTask.mRecurrenceDayOfWeek | 0x10;
        }

        if (mWeekTuesdayView.isChecked()) {
            mTask.mRecurrenceDayOfWeek = mTask.mRecurrenceDayOfWeek | 0x04;
        }

        if (mWeekWednesdayView.isChecked()) {
            mTask.mRecurrenceDayOfWeek = mTask.mRecurrenceDayOfWeek | 0x08;
        }
    }

    /**
     * The every-N-days option gives type 0. The other option is stored as a weekly pattern with
     * interval 1 and mask 0x3E, so on reopening setTaskInfo shows it in the week panel with Monday
     * to Friday checked.
     */
    private void buildDataDay() {
        if (mDayEveryView.isChecked()) {
            mTask.mRecurrenceType = 0;
            mTask.mRecurrenceInterval = Integer.parseInt(mDayEveryValueView.getText().toString());
        } else {
            mTask.mRecurrenceType = 1;
            mTask.mRecurrenceInterval = 1;
            mTask.mRecurrenceDayOfWeek = 0x3E;
        }
    }

    /**
     * Returns false, after showing the dialog, when a count or interval field is empty or not
     * positive, when weekly has no day checked, or when a chosen end date leaves no occurrence
     * according to the matching checkTimeRange method. The yearly modes have no numeric field, so
     * only their range is checked.
     */
    private boolean ValidateData() {
        boolean validate = true;

        // The count is checked only when its radio is selected; the length test comes first so
        // parseInt never sees empty text.
        if (mRangeNumberView.isChecked()) {
            if (mRangeTimesView.length() <= 0
                    || Integer.parseInt(mRangeTimesView.getText().toString()) <= 0) {
                validate = false;
            }
        }

        int recurrentType = (Integer)((SpinnerOption)mRecurrenceTypeView.getSelectedItem()).value;
        if (recurrentType == 1) {
            if (mDayEveryView.isChecked()) {
                if (mDayEveryValueView.length() <= 0
                        || Integer.parseInt(mDayEveryValueView.getText().toString()) <= 0) {
                    validate = false;
                }
            } else if (mDayWordView.isChecked()) {
                // For the other day option only the date range matters; its result replaces
                // validate.
                if (mRangeDeadlineTimeView.isChecked()) {
                    validate = checkTimeRangeDay();
                }
            }
        } else if (recurrentType == 2) {
            if (mWeekEveryValueView.length() <= 0
                    || Integer.parseInt(mWeekEveryValueView.getText().toString()) <= 0) {
                validate = false;
            }
            // With no day checked the week range check is skipped, since no day could match.
            if (!mWeekSundayView.isChecked() && !mWeekMondayView.isChecked()
                    && !mWeekTuesdayView.isChecked() && !mWeekWednesdayView.isChecked()
                    && !mWeekThursdayView.isChecked()
                    && !mWeekFridayView.isChecked() && !mWeekSaturdayView.isChecked()) {
                validate = false;
            } else if (validate && mRangeDeadlineTimeView.isChecked()) {
                validate = checkTimeRangeWeek();
            }
        } else if (recurrentType == 3) {
            if (mMonthEveryView.isChecked()) {
                if (mMonthEveryMonthsValueView.length() <= 0
                        || Integer.parseInt(mMonthEveryMonthsValueView.getText().toString()) <= 0) {
                    validate = false;
                } else if (mRangeDeadlineTimeView.isChecked()) {
                    validate = checkTimeRangeMonth();
                }
            } else if (mMonthWeekView.isChecked()) {
                if (mMonthWeekMonthValueView.length() <= 0
                        || Integer.parseInt(mMonthWeekMonthValueView.getText().toString()) <= 0) {
                    validate = false;
                } else if (mRangeDeadlineTimeView.isChecked()) {
                    validate = checkTimeRangeMonthNTH();
                }
            }
        } else if (recurrentType == 4) {
            if (mYearEveryView.isChecked()) {
                if (mRangeDeadlineTimeView.isChecked()) {
                    validate = checkTimeRangeYear();
                }
            } else if (mYearWeekView.isChecked()) {
                if (mRangeDeadlineTimeView.isChecked()) {
                    validate = checkTimeRangeYearNTH();
                }
            }
        }

        // All branches funnel here, so any failure shows the same dialog.
        if (!validate) {
            showDialog(DIALOG_VALIDATE_FALSE);
        }

        return validate;
    }

    /**
     * A range of a year or more always holds an occurrence, so only shorter ranges are checked.
     * monthOfYear stays 0-based to match Calendar. dayOfWeek is the spinner position +1: 1 is all
     * days, 2 Monday to Friday, 3 Sunday and Saturday, and 4 to 10 are Sunday to Saturday. The
     * 366L makes the product a long, because 366 days in milliseconds is 31,622,400,000, beyond
     * the int range.
     */
    private boolean checkTimeRangeYearNTH() {
        boolean validate = true;
        if (mEndDate.getTimeInMillis() - mStartDate.getTimeInMillis() < (366L * 24 * 3600 * 1000)) {
            validate = false;
            int monthOfYear = (Integer)((SpinnerOption)mYearWeekMonthsValueView.getSelectedItem()).value;
            int weekOfMonth = (Integer)((SpinnerOption)mYearWeekDaysValueView.getSelectedItem()).value + 1;
            int dayOfWeek = (Integer)((SpinnerOption)mYearWeekDayWeekValueView.getSelectedItem()).value + 1;
            int yearStart = mStartDate.get(Calendar.YEAR);
            int yearEnd = mEndDate.get(Calendar.YEAR);
            // Single-day choices map positions 4 to 10 onto Calendar.SUNDAY through
            // Calendar.SATURDAY; each test runs only while nothing has yet matched.
            if (dayOfWeek == 4) {
                validate = validateWeekDay(weekOfMonth, yearStart, yearEnd, monthOfYear,
                        monthOfYear, Calendar.SUNDAY);
            }

            if (!validate && dayOfWeek == 5) {
                validate = validateWeekDay(weekOfMonth, yearStart, yearEnd, monthOfYear,
                        monthOfYear, Calendar.MONDAY);
            }

            if (!validate && dayOfWeek == 6) {
                validate = validateWeekDay(weekOfMonth, yearStart, yearEnd, monthOfYear,
                        monthOfYear, Calendar.TUESDAY);
            }

            if (!validate && dayOfWeek == 7) {
                validate = validateWeekDay(weekOfMonth, yearStart, yearEnd, monthOfYear,
                        monthOfYear, Calendar.WEDNESDAY);
            }

            if (!validate && dayOfWeek == 8) {
                validate = validateWeekDay(weekOfMonth, yearStart, yearEnd, monthOfYear,
                        monthOfYear, Calendar.THURSDAY);
            }

            if (!validate && dayOfWeek == 9) {
                validate = validateWeekDay(weekOfMonth, yearStart, yearEnd, monthOfYear,
                        monthOfYear, Calendar.FRIDAY);
            }

            if (!validate && dayOfWeek == 10) {
                validate = validateWeekDay(weekOfMonth, yearStart, yearEnd, monthOfYear,
                        monthOfYear, Calendar.SATURDAY);
            }

            // The weekend choice passes if either Sunday or Saturday of that week falls in the
            // range.
            if (!validate && dayOfWeek == 3) {
                validate = validateWeekDay(weekOfMonth, yearStart, yearEnd, monthOfYear,
                        monthOfYear, Calendar.SUNDAY);
                if (!validate) {
                    validate = validateWeekDay(weekOfMonth, yearStart, yearEnd, monthOfYear,
                            monthOfYear, Calendar.SATURDAY);
                }
            }

            // For the all-days choice the week number is used as a day number, through
            // validateMonthDay.
            if (!validate && dayOfWeek == 1) {
                validate = validateMonthDay(yearStart, yearEnd, monthOfYear, monthOfYear,
                        weekOfMonth);
            }

            // The Monday-to-Friday choice tries each weekday in turn and stops at the first one
            // inside the range.
            if (!validate && dayOfWeek == 2) {
                validate = validateWeekDay(weekOfMonth, yearStart, yearEnd, monthOfYear,
                        monthOfYear, Calendar.MONDAY);
                if (!validate) {
                    validate = validateWeekDay(weekOfMonth, yearStart, yearEnd, monthOfYear,
                            monthOfYear, Calendar.TUESDAY);
                }

                if (!validate) {
                    validate = validateWeekDay(weekOfMonth, yearStart, yearEnd, monthOfYear,
                            monthOfYear, Calendar.WEDNESDAY);
                }

                if (!validate) {
                    validate = validateWeekDay(weekOfMonth, yearStart, yearEnd, monthOfYear,
                            monthOfYear, Calendar.THURSDAY);
                }

                if (!validate) {
                    validate = validateWeekDay(weekOfMonth, yearStart, yearEnd, monthOfYear,
                            monthOfYear, Calendar.FRIDAY);
                }
            }
        }

        return validate;
    }

    /**
     * Same scheme as the yearly check, for ranges under 31 days, trying the start month and the
     * end month. 31L forces long arithmetic, because 31 days in milliseconds is 2,678,400,000,
     * beyond the int range.
     */
    private boolean checkTimeRangeMonthNTH() {
        boolean validate = true;
        if (mEndDate.getTimeInMillis() - mStartDate.getTimeInMillis() < (31L * 24 * 3600 * 1000)) {
            validate = false;
            int weekOfMonth = (Integer)((SpinnerOption)mMonthWeekDaysValueView.getSelectedItem()).value + 1;
            int dayOfWeek = (Integer)((SpinnerOption)mMonthWeekDayWeekValueView.getSelectedItem()).value + 1;
            int yearStart = mStartDate.get(Calendar.YEAR);
            int yearEnd = mEndDate.get(Calendar.YEAR);
            int monthStart = mStartDate.get(Calendar.MONTH);
            int monthEnd = mEndDate.get(Calendar.MONTH);
            if (dayOfWeek == 4) {
                validate = validateWeekDay(weekOfMonth, yearStart, yearEnd, monthStart, monthEnd,
                        Calendar.SUNDAY);
            }

            if (!validate && dayOfWeek == 5) {
                validate = validateWeekDay(weekOfMonth, yearStart, yearEnd, monthStart, monthEnd,
                        Calendar.MONDAY);
            }

            if (!validate && dayOfWeek == 6) {
                validate = validateWeekDay(weekOfMonth, yearStart, yearEnd, monthStart, monthEnd,
                        Calendar.TUESDAY);
            }

            if (!validate && dayOfWeek == 7) {
                validate = validateWeekDay(weekOfMonth, yearStart, yearEnd, monthStart, monthEnd,
                        Calendar.WEDNESDAY);
            }

            if (!validate && dayOfWeek == 8) {
                validate = validateWeekDay(weekOfMonth, yearStart, yearEnd, monthStart, monthEnd,
                        Calendar.THURSDAY);
            }

            if (!validate && dayOfWeek == 9) {
                validate = validateWeekDay(weekOfMonth, yearStart, yearEnd, monthStart, monthEnd,
                        Calendar.FRIDAY);
            }

            if (!validate && dayOfWeek == 10) {
                validate = validateWeekDay(weekOfMonth, yearStart, yearEnd, monthStart, monthEnd,
                        Calendar.SATURDAY);
            }

            if (!validate && dayOfWeek == 3) {
                validate = validateWeekDay(weekOfMonth, yearStart, yearEnd, monthStart, monthEnd,
                        Calendar.SUNDAY);
                if (!validate) {
                    validate = validateWeekDay(weekOfMonth, yearStart, yearEnd, monthStart,
                            monthEnd, Calendar.SATURDAY);
                }
            }

            if (!validate && dayOfWeek == 1) {
                validate = validateMonthDay(yearStart, yearEnd, monthStart, monthEnd, weekOfMonth);
            }

            if (!validate && dayOfWeek == 2) {
                validate = validateWeekDay(weekOfMonth, yearStart, yearEnd, monthStart, monthEnd,
                        Calendar.MONDAY);
                if (!validate) {
                    validate = validateWeekDay(weekOfMonth, yearStart, yearEnd, monthStart,
                            monthEnd, Calendar.TUESDAY);
                }

                if (!validate) {
                    validate = validateWeekDay(weekOfMonth, yearStart, yearEnd, monthStart,
                            monthEnd, Calendar.WEDNESDAY);
                }

                if (!validate) {
                    validate = validateWeekDay(weekOfMonth, yearStart, yearEnd, monthStart,
                            monthEnd, Calendar.THURSDAY);
                }

                if (!validate) {
                    validate = validateWeekDay(weekOfMonth, yearStart, yearEnd, monthStart,
                            monthEnd, Calendar.FRIDAY);
                }
            }
        }

        return validate;
    }

    /**
     * Builds a candidate date in the start month and accepts it if it lies in the range, inclusive
     * at both ends. monthDay 1 to 4 is used directly as the day of month; any other value means
     * the month's last day, with February (index 1) always taken as 28. For example, monthStart 3
     * (April) with monthDay 5 gives April 30. If the first candidate fails, a second is built in
     * the end month.
     */
    private boolean validateMonthDay(int yearStart, int yearEnd, int monthStart, int monthEnd,
            int monthDay) {
        boolean validate = false;
        Calendar cal = new GregorianCalendar(yearStart, monthStart, 1);
        cal.set(Calendar.MILLISECOND, 0);
        if (monthDay == 1 || monthDay == 2 || monthDay == 3 || monthDay == 4) {
            cal.set(Calendar.DAY_OF_MONTH, monthDay);
        } else {
            if (monthStart == 1) {
                cal.set(Calendar.DAY_OF_MONTH, 28);
            } else if (monthStart == 0 || monthStart == 2 || monthStart == 4 || monthStart == 6
                    || monthStart == 7 || monthStart == 9 || monthStart == 11) {
                cal.set(Calendar.DAY_OF_MONTH, 31);
            } else {
                cal.set(Calendar.DAY_OF_MONTH, 30);
            }
        }

        if (cal.compareTo(mStartDate) >= 0 && cal.compareTo(mEndDate) <= 0) {
            validate = true;
        }

        if (!validate) {
            cal = new GregorianCalendar(yearEnd, monthEnd, 1);
            cal.set(Calendar.MILLISECOND, 0);
            if (monthDay == 1 || monthDay == 2 || monthDay == 3 || monthDay == 4) {
                cal.set(Calendar.DAY_OF_MONTH, monthDay);
            } else {
                if (monthStart == 1) {
                    cal.set(Calendar.DAY_OF_MONTH, 28);
                } else if (monthStart == 0 || monthStart == 2 || monthStart == 4 || monthStart == 6
                        || monthStart == 7 || monthStart == 9 || monthStart == 11) {
                    cal.set(Calendar.DAY_OF_MONTH, 31);
                } else {
                    cal.set(Calendar.DAY_OF_MONTH, 30);
                }
            }
        }

        if (cal.compareTo(mStartDate) >= 0 && cal.compareTo(mEndDate) <= 0) {
            validate = true;
        }
        return validate;
    }

    /**
     * Starts from the 1st of the month, then sets WEEK_OF_MONTH and DAY_OF_WEEK; Calendar resolves
     * this to that weekday in that week row. The row layout depends on the locale's first day of
     * the week, and in week 1 the date can fall in the previous month.
     */
    private boolean validateWeekDay(int weekOfMonth, int yearStart, int yearEnd, int monthStart,
            int monthEnd, int weekDay) {
        boolean validate = false;
        Calendar cal = new GregorianCalendar(yearStart, monthStart, 1);
        cal.set(Calendar.MILLISECOND, 0);
        cal.set(Calendar.WEEK_OF_MONTH, weekOfMonth);
        cal.set(Calendar.DAY_OF_WEEK, weekDay);
        if (cal.compareTo(mStartDate) >= 0 && cal.compareTo(mEndDate) <= 0) {
            validate = true;
        }

        // Builds a second candidate in the end month; the final test runs on whichever candidate
        // cal holds.
        if (!validate) {
            cal = new GregorianCalendar(yearEnd, monthEnd, 1);
            cal.set(Calendar.MILLISECOND, 0);
            cal.set(Calendar.WEEK_OF_MONTH, weekOfMonth);
            cal.set(Calendar.DAY_OF_WEEK, weekDay);
        }

        if (cal.compareTo(mStartDate) >= 0 && cal.compareTo(mEndDate) <= 0) {
            validate = true;
        }

        return validate;
    }

    /**
     * For ranges under 366 days, the fixed month and day are tried at midnight in the start year
     * and then the end year. For example, a range from November to the next March with month 1 and
     * day 15 fails in the start year but passes in the end year.
     */
    private boolean checkTimeRangeYear() {
        boolean validate = true;
        if (mEndDate.getTimeInMillis() - mStartDate.getTimeInMillis() < (366L * 24 * 3600 * 1000)) {
            int monthOfYear = (Integer)((SpinnerOption)mYearMonthValueView.getSelectedItem()).value + 1;
            int dayOfMonth = (Integer)((SpinnerOption)mYearDaysValueView.getSelectedItem()).value + 1;
            int yearStart = mStartDate.get(Calendar.YEAR);
            int yearEnd = mEndDate.get(Calendar.YEAR);
            validate = false;
            Calendar cal = Calendar.getInstance();
            cal.set(Calendar.MILLISECOND, 0);
            // Calendar months are zero-based
            cal.set(yearStart, monthOfYear - 1, dayOfMonth, 0, 0, 0);
            if (cal.compareTo(mStartDate) >= 0 && cal.compareTo(mEndDate) <= 0) {
                validate = true;
            }

            if (!validate) {
                cal.set(yearEnd, monthOfYear - 1, dayOfMonth, 0, 0, 0);
                if (cal.compareTo(mStartDate) >= 0 && cal.compareTo(mEndDate) <= 0) {
                    validate = true;
                }
            }
        }

        return validate;
    }

    /**
     * For ranges under 31 days, builds ",d1,d2,..." from the days of the month the range covers
     * and looks for ",N,". The commas keep 3 from matching 30. For example, a range from day 25 to
     * day 5 wraps to ",25,...,31,1,...,5", so day 3 passes and day 10 fails.
     */
    private boolean checkTimeRangeMonth() {
        boolean validate = true;
        if (mEndDate.getTimeInMillis() - mStartDate.getTimeInMillis() < (31L * 24 * 3600 * 1000)) {
            int dayOfMonth = (Integer)((SpinnerOption)mMonthEveryDaysValueView.getSelectedItem()).value + 1;

            validate = false;
            int monthDayStart = mStartDate.get(Calendar.DAY_OF_MONTH);
            int monthDayEnd = mEndDate.get(Calendar.DAY_OF_MONTH);
            int monthEnd = mEndDate.get(Calendar.MONTH);
            String monthDays = "";
            if (monthDayEnd >= monthDayStart) {
                for (int i = monthDayStart; i <= monthDayEnd; i++) {
                    monthDays += "," + String.valueOf(i);
                }

                // When the range ends on the last day of a short month (February 28, or the 30th
                // of April, June, September or November), the larger day numbers are accepted too;
                // so a choice of 31 passes when the range ends on the 30th of such a month.
                if (monthEnd == 1 && monthDayEnd == 28) {
                    monthDays += ",28,29,30,31";
                } else if ((monthEnd == 3 || monthEnd == 5 || monthEnd == 8 || monthEnd == 10)
                        && monthDayEnd == 30) {
                    monthDays += ",30,31";
                }
            } else {
                for (int i = monthDayStart; i <= 31; i++) {
                    monthDays += "," + String.valueOf(i);
                }

                for (int i = 1; i <= monthDayEnd; i++) {
                    monthDays += "," + String.valueOf(i);
                }
            }

            if ((monthDays + ",").contains("," + String.valueOf(dayOfMonth) + ",")) {
                validate = true;
            }
        }

        return validate;
    }

    /**
     * A range of seven days or more contains every weekday, so only shorter ones are examined.
     * DAY_OF_WEEK runs from 1 (Sunday) to 7 (Saturday), all single digits, so a digit string with
     * contains is enough; a range from Friday (6) to Monday (2) gives "6712".
     */
    private boolean checkTimeRangeWeek() {
        boolean validate = true;
        if (mEndDate.getTimeInMillis() - mStartDate.getTimeInMillis() < (7L * 24 * 3600 * 1000)) {
            validate = false;
            int weekDayStart = mStartDate.get(Calendar.DAY_OF_WEEK);
            int weekDayEnd = mEndDate.get(Calendar.DAY_OF_WEEK);
            String weekDays = "";
            if (weekDayEnd >= weekDayStart) {
                for (int i = weekDayStart; i <= weekDayEnd; i++) {
                    weekDays += String.valueOf(i);
                }

            } else {
                for (int i = weekDayStart; i <= 7; i++) {
                    weekDays += String.valueOf(i);
                }

                for (int i = 1; i <= weekDayEnd; i++) {
                    weekDays += String.valueOf(i);
                }
            }

            if (mWeekSundayView.isChecked() && weekDays.contains("1")) {
                validate = true;
            }

            if (mWeekMondayView.isChecked() && !validate && weekDays.contains("2")) {
                validate = true;
            }

            if (mWeekTuesdayView.isChecked() && !validate && weekDays.contains("3")) {
                validate = true;
            }

            if (mWeekWednesdayView.isChecked() && !validate && weekDays.contains("4")) {
                validate = true;
            }

            if (mWeekThursdayView.isChecked() && !validate && weekDays.contains("5")) {
                validate = true;
            }

            if (mWeekFridayView.isChecked() && !validate && weekDays.contains("6")) {
                validate = true;
            }

            if (mWeekSaturdayView.isChecked() && !validate && weekDays.contains("7")) {
                validate = true;
            }
        }

        return validate;
    }

    /**
     * Reached only for the Monday-to-Friday day option with an end date. A range of at most two
     * days fails when it covers only weekend days: Saturday to Saturday, Saturday to Sunday, or
     * Sunday to Sunday. Saturday to Monday passes, since its end day is 2. The int product,
     * 172,800,000, fits without overflow.
     */
    private boolean checkTimeRangeDay() {
        boolean validate = true;
        if (mEndDate.getTimeInMillis() - mStartDate.getTimeInMillis() <= (2 * 24 * 3600 * 1000)) {
            int weekDayStart = mStartDate.get(Calendar.DAY_OF_WEEK);
            int weekDayEnd = mEndDate.get(Calendar.DAY_OF_WEEK);

            if (weekDayStart == 7 && (weekDayEnd == 7 || weekDayEnd == 1)) {
                validate = false;
            } else if (weekDayStart == 1 && weekDayEnd == 1) {
                validate = false;
            }
        }

        return validate;
    }

    /**
     * The only button dismisses the dialog by id, so showDialog can show the same cached dialog
     * again on the next failure.
     */
    private Dialog createValidateFalseDialog() {
        return new AlertDialog.Builder(this).setIcon(android.R.drawable.ic_dialog_alert)
                .setTitle(R.string.task_recurrence_validate_false_title)
                .setMessage(R.string.task_recurrence_validate_false_content)
                .setPositiveButton(R.string.okay_action, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int whichButton) {
                        dismissDialog(DIALOG_VALIDATE_FALSE);
                    }
                }).create();
    }

    /**
     * Item i gets the value i, and the rest of the class reads that value as the type 0 to 4. The
     * initial selection of 0 is overwritten by setTaskInfo.
     */
    private void initRecurrentTypeView() {
        CharSequence[] sensitivityArray = getResources()
                .getTextArray(R.array.task_recurrence_type_array);
        SpinnerOption[] items = new SpinnerOption[sensitivityArray.length];
        for (int i = 0; i < sensitivityArray.length; i++) {
            items[i] = new SpinnerOption(i, sensitivityArray[i].toString());
        }

        // Create the adapter and set it to the dropdown list.
        ArrayAdapter<SpinnerOption> optionsAdapter = new ArrayAdapter<SpinnerOption>(
                this, android.R.layout.simple_spinner_item, items);
        optionsAdapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
        mRecurrenceTypeView.setAdapter(optionsAdapter);
        SpinnerOption.setSpinnerOptionValue(mRecurrenceTypeView, 0);
    }

    /**
     * Values are 0-based positions; the Task stores them as week numbers with +1, and
     * validateMonthDay treats 5 as the last day.
     */
    private void initRecurrentWeekOfMonthView(Spinner view) {
        CharSequence[] weekOfMonthArray = getResources()
                .getTextArray(R.array.task_recurrence_week_of_month);
        SpinnerOption[] items = new SpinnerOption[weekOfMonthArray.length];
        for (int i = 0; i < weekOfMonthArray.length; i++) {
            items[i] = new SpinnerOption(i, weekOfMonthArray[i].toString());
        }

        // Create the adapter and set it to the dropdown list.
        ArrayAdapter<SpinnerOption> optionsAdapter = new ArrayAdapter<SpinnerOption>(
                this, android.R.layout.simple_spinner_item, items);
        optionsAdapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
        view.setAdapter(optionsAdapter);
        SpinnerOption.setSpinnerOptionValue(view, 0);
    }

    /**
     * Positions 0 to 9 are what setTaskDayOfWeek and the checkTimeRange methods map to day masks
     * and Calendar constants.
     */
    private void initRecurrentDayOfWeekView(Spinner view) {
        CharSequence[] dayOfWeekArray = getResources()
                .getTextArray(R.array.task_recurrence_day_of_week);
        SpinnerOption[] items = new SpinnerOption[dayOfWeekArray.length];
        for (int i = 0; i < dayOfWeekArray.length; i++) {
            items[i] = new SpinnerOption(i, dayOfWeekArray[i].toString());
        }

        // Create the adapter and set it to the dropdown list.
        ArrayAdapter<SpinnerOption> optionsAdapter = new ArrayAdapter<SpinnerOption>(
                this, android.R.layout.simple_spinner_item, items);
        optionsAdapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
        view.setAdapter(optionsAdapter);
        SpinnerOption.setSpinnerOptionValue(view, 0);
    }

    /**
     * Values 0 to 11 match Calendar.MONTH numbering; +1 is added wherever the Task stores a month.
     */
    private void initRecurrentMonthOfYearView(Spinner view) {
        CharSequence[] dayOfWeekArray = getResources()
                .getTextArray(R.array.task_recurrence_month_of_year);
        SpinnerOption[] items = new SpinnerOption[dayOfWeekArray.length];
        for (int i = 0; i < dayOfWeekArray.length; i++) {
            items[i] = new SpinnerOption(i, dayOfWeekArray[i].toString());
        }

        // Create the adapter and set it to the dropdown list.
        ArrayAdapter<SpinnerOption> optionsAdapter = new ArrayAdapter<SpinnerOption>(
                this, android.R.layout.simple_spinner_item, items);
        optionsAdapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
        view.setAdapter(optionsAdapter);
        SpinnerOption.setSpinnerOptionValue(view, 0);
    }

    /**
     * 31 items with values 0 to 30 and labels 1 to 31; unlike the year day spinner, this list is
     * never trimmed.
     */
    private void initRecurrentMonthDayOfMonthView() {
        ArrayList<SpinnerOption> items = new ArrayList<SpinnerOption>();
        for (int i = 0; i < 31; i++) {
            SpinnerOption item = new SpinnerOption(i, String.valueOf(i + 1));
            items.add(item);
        }
        // Create the adapter and set it to the dropdown list.
        ArrayAdapter<SpinnerOption> optionsAdapter = new ArrayAdapter<SpinnerOption>(
                this, android.R.layout.simple_spinner_item, items);
        optionsAdapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
        mMonthEveryDaysValueView.setAdapter(optionsAdapter);
        SpinnerOption.setSpinnerOptionValue(mMonthEveryDaysValueView, 0);
    }

    /**
     * Same 31 items, except that the objects at positions 28, 29 and 30 (labels 29 to 31) are
     * cached for changeMonthDayInfo.
     */
    private void initRecurrentDayOfMonthView() {
        ArrayList<SpinnerOption> items = new ArrayList<SpinnerOption>();
        for (int i = 0; i < 31; i++) {
            SpinnerOption item = new SpinnerOption(i, String.valueOf(i + 1));
            items.add(item);
            if (i == 28) {
                mSpinnerOption29 = item;
            }

            if (i == 29) {
                mSpinnerOption30 = item;
            }

            if (i == 30) {
                mSpinnerOption31 = item;
            }
        }
        // Create the adapter and set it to the dropdown list.
        ArrayAdapter<SpinnerOption> optionsAdapter = new ArrayAdapter<SpinnerOption>(
                this, android.R.layout.simple_spinner_item, items);
        optionsAdapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
        mYearDaysValueView.setAdapter(optionsAdapter);
        SpinnerOption.setSpinnerOptionValue(mYearDaysValueView, 0);
    }

    /**
     * The adapter holds 28, 30 or 31 items, and the cached instances for 29 to 31 are added or
     * removed to reach the month's length, with February always 28. For example, going from 31
     * items to April removes 31, leaving 30; going from there to January adds 31 back. Items are
     * added in ascending order, so the list stays sorted. Any other count is left unchanged.
     */
    private void changeMonthDayInfo(int month) {
        ArrayAdapter<SpinnerOption> optionsAdapter = (ArrayAdapter)mYearDaysValueView.getAdapter();
        switch (month) {
            case 1:
            case 3:
            case 5:
            case 7:
            case 8:
            case 10:
            case 12:
                if (optionsAdapter.getCount() == 30) {
                    optionsAdapter.add(mSpinnerOption31);
                } else if (optionsAdapter.getCount() == 28) {
                    optionsAdapter.add(mSpinnerOption29);
                    optionsAdapter.add(mSpinnerOption30);
                    optionsAdapter.add(mSpinnerOption31);
                }
                break;
            case 2:
                if (optionsAdapter.getCount() == 31) {
                    optionsAdapter.remove(mSpinnerOption31);
                    optionsAdapter.remove(mSpinnerOption30);
                    optionsAdapter.remove(mSpinnerOption29);
                } else if (optionsAdapter.getCount() == 30) {
                    optionsAdapter.remove(mSpinnerOption30);
                    optionsAdapter.remove(mSpinnerOption29);
                }
                break;
            case 4:
            case 6:
            case 9:
            case 11:
                if (optionsAdapter.getCount() == 31) {
                    optionsAdapter.remove(mSpinnerOption31);
                } else if (optionsAdapter.getCount() == 28) {
                    optionsAdapter.add(mSpinnerOption29);
                    optionsAdapter.add(mSpinnerOption30);
                }
                break;
        }
    }

    /**
     * Value 0 hides the whole settings area; values 1 to 4 show it with just the matching panel
     * visible.
     */
    private void recurrentTypeChanged(int recurrentType) {
        if (recurrentType == 0) {
            mRecurrenceSettingsView.setVisibility(View.GONE);
        } else if (recurrentType == 1) {
            mRecurrenceSettingsView.setVisibility(View.VISIBLE);
            mRecurrenceDaySettingsView.setVisibility(View.VISIBLE);
            mRecurrenceWeekSettingsView.setVisibility(View.GONE);
            mRecurrenceMonthSettingsView.setVisibility(View.GONE);
            mRecurrenceYearSettingsView.setVisibility(View.GONE);
        } else if (recurrentType == 2) {
            mRecurrenceSettingsView.setVisibility(View.VISIBLE);
            mRecurrenceDaySettingsView.setVisibility(View.GONE);
            mRecurrenceWeekSettingsView.setVisibility(View.VISIBLE);
            mRecurrenceMonthSettingsView.setVisibility(View.GONE);
            mRecurrenceYearSettingsView.setVisibility(View.GONE);
        } else if (recurrentType == 3) {
            mRecurrenceSettingsView.setVisibility(View.VISIBLE);
            mRecurrenceDaySettingsView.setVisibility(View.GONE);
            mRecurrenceWeekSettingsView.setVisibility(View.GONE);
            mRecurrenceMonthSettingsView.setVisibility(View.VISIBLE);
            mRecurrenceYearSettingsView.setVisibility(View.GONE);
        } else if (recurrentType == 4) {
            mRecurrenceSettingsView.setVisibility(View.VISIBLE);
            mRecurrenceDaySettingsView.setVisibility(View.GONE);
            mRecurrenceWeekSettingsView.setVisibility(View.GONE);
            mRecurrenceMonthSettingsView.setVisibility(View.GONE);
            mRecurrenceYearSettingsView.setVisibility(View.VISIBLE);
        }
    }

    /**
     * Writes into whichever Calendar and Button were assigned most recently, so both must be set
     * before a picker opens.
     */
    private class DateListener implements DatePickerDialog.OnDateSetListener {
        public Button mLabelView = null;
        public Calendar mDateTime = null;

        @Override
        public void onDateSet(DatePicker view, int year, int monthOfYear, int dayOfMonth) {
            // Only the date fields change, so the time stays at midnight; the picker's monthOfYear
            // is 0-based, like Calendar.MONTH.
            mDateTime.set(Calendar.YEAR, year);
            mDateTime.set(Calendar.MONTH, monthOfYear);
            mDateTime.set(Calendar.DAY_OF_MONTH, dayOfMonth);
            mLabelView.setText(mDateFormat.format(mDateTime.getTime()));
            // Keeps the end date no earlier than the start date after either one changes.
            adjustBoundedDate();
        }
    }

    /**
     * The picker opens on the current end date, and the result lands in mEndDate through the
     * shared listener.
     */
    private void onSetEndDate() {
        mDateListener.mLabelView = mRangeEndDateView;
        mDateListener.mDateTime = mEndDate;
        new DatePickerDialog(this, mDateListener, mEndDate.get(Calendar.YEAR),
                mEndDate.get(Calendar.MONTH), mEndDate.get(Calendar.DAY_OF_MONTH)).show();
    }

    /**
     * The picker opens on the current start date; changing it can also move the end date, through
     * adjustBoundedDate.
     */
    private void onSetStartDate() {
        mDateListener.mLabelView = mRangeStartDateView;
        mDateListener.mDateTime = mStartDate;
        new DatePickerDialog(this, mDateListener, mStartDate.get(Calendar.YEAR),
                mStartDate.get(Calendar.MONTH), mStartDate.get(Calendar.DAY_OF_MONTH)).show();
    }

    /**
     * Only the end date is moved, so it never stays before the start: if the start is the 10th and
     * the end the 5th, the end becomes the 10th and its label is updated.
     */
    private void adjustBoundedDate() {
        if (mStartDate.getTimeInMillis() > mEndDate.getTimeInMillis()) {
            mEndDate.setTime(mStartDate.getTime());
            mRangeEndDateView.setText(mDateFormat.format(mEndDate.getTime()));
        }
    }
}
