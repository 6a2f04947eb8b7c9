/*
 * Shows a dialog where the user picks a new start date, end date, times and location for a meeting
 * proposal, then hands the chosen millisecond values and location text to
 * MessageCompose.onProposedNewTime. The constructor inflates the layout and wires each date and
 * time button to a picker. Both pickers share one date listener and one time listener, which edit
 * mStartDate or mEndDate in place depending on the mIsStartDate and mIsStartTime flags, so each
 * button sets its flag just before opening its picker. After each edit the listeners keep the end
 * from falling before the start and refresh the button labels. A static helper also formats
 * milliseconds as compact yyyyMMdd strings with an optional THHmmss part.
 */
package com.android.email.activity;

import android.app.AlertDialog;
import android.app.DatePickerDialog;
import android.app.Dialog;
import android.app.TimePickerDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.provider.Settings;
import android.text.format.DateFormat;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.Button;
import android.widget.DatePicker;
import android.widget.TextView;
import android.widget.TimePicker;
import android.widget.Toast;

import com.android.email.R;
import com.android.email.messageview.MessageViewFragment;
import com.android.email.util.EmailFeature;

import java.util.Calendar;
import java.util.Date;
import java.util.GregorianCalendar;
import java.util.Locale;
import java.util.TimeZone;

public class ProposeNewTimeDialog {
    private Button mStartDateButton;
    private Button mStartTimeButton;
    private Button mEndDateButton;
    private Button mEndTimeButton;
    private TextView mLocation;
    private Date mStartDate;
    private Date mEndDate;
    /**
     * Tells the shared time listener which Date to edit; each time button sets it before its
     * picker opens.
     */
    protected boolean mIsStartTime = true;
    /**
     * Holds the picker most recently opened by one of the four buttons; each click replaces it.
     */
    protected Dialog dialog;
    private String[] mMonths;
    private Context mContext;
    private Dialog mAlertDialog;
    private MessageCompose mMessageCompose;
    /**
     * Tells the shared date listener which Date to edit; each date button sets it before its
     * picker opens.
     */
    private boolean mIsStartDate = true;
    /**
     * These fields are scratch copies of whichever Date was refreshed last; setDateButtonText
     * reads mYear and mDay from here, so they must be filled from the same Date it is given.
     */
    private int mYear;
    private int mMonth;
    private int mDay;
    private int mHour;
    private int mMinute;
    static final TimeZone sGmtTimeZone = TimeZone.getTimeZone("GMT");
    private static final TimeZone UTC_TIMEZONE = TimeZone.getTimeZone("UTC");
    /**
     * Zero-padded strings for 0 through 12, indexed directly by formatTwo.
     */
    static final String[] sTwoCharacterNumbers = {
        "00", "01", "02", "03", "04", "05", "06", "07", "08", "09",
        "10", "11", "12"
    };

    /**
     * The caller must call show() afterwards, because the constructor only builds the AlertDialog
     * and fills its labels.
     */
    public ProposeNewTimeDialog(MessageCompose msgCompose, long startDate, long endDate,
            String location) {
        mMessageCompose = msgCompose;
        mContext = msgCompose;
        boolean isBlack = EmailFeature.IsBlackTheme();
        if (!isBlack) {
            // The theme is applied to the context before the layout is inflated, so the inflated
            // views and the later pickers use it.
            mContext.setTheme(R.style.emailWhiteTheme);
        } else {
            mContext.setTheme(R.style.emailDeviceDefaultTheme);
        }
        LayoutInflater inflater = (LayoutInflater) msgCompose
                .getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        View view = inflater.inflate(R.layout.propose_new_time_dialog_layout, null);
        AlertDialog.Builder alertDialog = new AlertDialog.Builder(msgCompose);
        alertDialog.setTitle(R.string.message_view_invite_propose_new_time);
        alertDialog.setView(view);

        mStartDateButton = (Button) view.findViewById(R.id.startDate);
        mEndDateButton = (Button) view.findViewById(R.id.endDate);
        mStartTimeButton = (Button) view.findViewById(R.id.startTime);
        mEndTimeButton = (Button) view.findViewById(R.id.endTime);
        mLocation = (TextView) view.findViewById(R.id.location);

        // The Date objects are mutated in place by the picker listeners, and their final millis
        // are what OK reports.
        mStartDate = new Date(startDate);
        mEndDate = new Date(endDate);
        mMonths = mContext.getResources().getStringArray(R.array.twelve_months);

        mLocation.setText(location);

        mStartDateButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                mIsStartDate = true;
                // Date.getYear counts from 1900, so 1900 is added for the picker; getMonth is
                // already zero-based, as DatePickerDialog expects. The picker range is limited to
                // fixed millisecond bounds.
                dialog = new DatePickerDialog(mContext, mDateSetListener, mStartDate.getYear() + 1900, mStartDate
                        .getMonth(), mStartDate.getDate());
                ((DatePickerDialog) dialog).getDatePicker().setMinDate(-2145916799000L);
                ((DatePickerDialog) dialog).getDatePicker().setMaxDate(2114348399000L);
                dialog.setCanceledOnTouchOutside(false);
                dialog.show();
            }
        });

        mEndDateButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                mIsStartDate = false;
                dialog = new DatePickerDialog(mContext, mDateSetListener, mEndDate.getYear() + 1900, mEndDate
                        .getMonth(), mEndDate.getDate());
                ((DatePickerDialog) dialog).getDatePicker().setMinDate(-2145916799000L);
                ((DatePickerDialog) dialog).getDatePicker().setMaxDate(2114348399000L);
                dialog.setCanceledOnTouchOutside(false);
                dialog.show();
            }
        });
        // Reads the system date pattern and, when it is unset or empty, picks a locale-based
        // fallback, the same way setDateButtonText does. The label set from it here is replaced by
        // the real dates at the end of the constructor.
        String strDateFormat = Settings.System.getString(mContext.getContentResolver(),
                Settings.System.DATE_FORMAT);
        if (strDateFormat == null || strDateFormat.equals("")) {
            if (Locale.getDefault().equals(Locale.US)) {
                strDateFormat = "MM-dd-yyyy";
            } else if (Locale.getDefault().equals(Locale.KOREA)
                    || Locale.getDefault().equals(Locale.JAPAN)
                    || Locale.getDefault().equals(Locale.CHINA)) {
                strDateFormat = "yyyy-MM-dd";
            } else {
                strDateFormat = "dd-MM-yyyy";
            }
        }
        mStartDateButton.setText(strDateFormat);
        mEndDateButton.setText(strDateFormat);

        mStartTimeButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                mIsStartTime = true;
                dialog = new TimePickerDialog(mContext, mTimeSetListener, mStartDate
                        .getHours(), mStartDate.getMinutes(), DateFormat
                        .is24HourFormat(mContext));
                dialog.setCanceledOnTouchOutside(false);
                dialog.show();
            }
        });

        mEndTimeButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                mIsStartTime = false;
                dialog = new TimePickerDialog(mContext, mTimeSetListener, mEndDate.getHours(),
                        mEndDate.getMinutes(), DateFormat.is24HourFormat(mContext));
                dialog.setCanceledOnTouchOutside(false);
                dialog.show();
            }
        });

        // OK reports the current millis of both dates and the edited location to the compose
        // activity.
        alertDialog.setPositiveButton(R.string.okay_action,
                new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog,
                            int which) {
                        mMessageCompose.onProposedNewTime(mStartDate.getTime(), mEndDate
                                .getTime(), mLocation.getText().toString());
                        dialog.dismiss();
                    }
                });
        // Cancel and the cancel listener below both reset the stored meeting response id to -1 and
        // finish the compose activity, so backing out abandons the whole proposal.
        alertDialog.setNegativeButton(R.string.cancel_action,
                new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog,
                            int which) {
                        MessageViewFragment.setPreviousMeetingResponseMsgId(-1);
                        dialog.dismiss();
                        mMessageCompose.finish();
                    }
                });

        alertDialog.setOnCancelListener(new DialogInterface.OnCancelListener() {
            @Override
            public void onCancel(DialogInterface dialog) {
                MessageViewFragment.setPreviousMeetingResponseMsgId(-1);
                dialog.dismiss();
                mMessageCompose.finish();
            }
        });
        // The dialog is built before the labels are refreshed; updateStartDateTime runs before
        // updateEndDateTime, so the scratch fields end up holding the end values.
        mAlertDialog = alertDialog.create();
        updateStartDateTime();
        updateEndDateTime();
    }

    private DatePickerDialog.OnDateSetListener mDateSetListener =
        new DatePickerDialog.OnDateSetListener() {

            @Override
            public void onDateSet(DatePicker view, int year, int monthOfYear, int dayOfMonth) {
                // Only the year, month and day are replaced, so the time of day chosen earlier is
                // kept.
                if (mIsStartDate) {
                    mStartDate.setYear(year - 1900);
                    mStartDate.setMonth(monthOfYear);
                    mStartDate.setDate(dayOfMonth);
                    // compareTo returns -1 only when the end is strictly before the start. For
                    // example, a start moved to the 10th at 14:30 while the end is the 9th at
                    // 15:00 gives an end of the 10th at 15:00. The minutes are left unchanged and
                    // the hour becomes start hour plus one, which Date's lenient setters roll into
                    // the next day when the start hour is 23.
                    if (mEndDate.compareTo(mStartDate) == -1) {
                        Toast.makeText(mContext, R.string.date_warning_toast,
                                Toast.LENGTH_LONG).show();
                        mEndDate.setYear(year - 1900);
                        mEndDate.setMonth(monthOfYear);
                        mEndDate.setDate(dayOfMonth);
                        mEndDate.setHours(mStartDate.getHours() + 1);
                        // The end label is refreshed before the start label. Each update method
                        // sets its own scratch fields right before it builds its label, so the
                        // order does not mix values.
                        updateEndDateTime();
                    }
                    updateStartDateTime();
                } else {
                    mEndDate.setYear(year - 1900);
                    mEndDate.setMonth(monthOfYear);
                    mEndDate.setDate(dayOfMonth);
                    // When the chosen end day falls before the start, the end is moved to the
                    // start's day at start hour plus one, keeping its own minutes. A start on the
                    // 10th at 14:30 and an end on the 9th at 15:00 give the 10th at 15:00.
                    if (mEndDate.compareTo(mStartDate) == -1) {
                        Toast.makeText(mContext, R.string.date_warning_toast,
                                Toast.LENGTH_LONG).show();
                        mEndDate.setYear(mStartDate.getYear());
                        mEndDate.setMonth(mStartDate.getMonth());
                        mEndDate.setDate(mStartDate.getDate());
                        mEndDate.setHours(mStartDate.getHours() + 1);
                    }
                    updateEndDateTime();
                }
            }
        };

    /**
     * Only hours and minutes change here, so the calendar day of the edited Date is kept.
     */
    private TimePickerDialog.OnTimeSetListener mTimeSetListener = new TimePickerDialog.OnTimeSetListener() {

        @Override
        public void onTimeSet(TimePicker view, int hourOfDay, int minute) {
            if (mIsStartTime) {
                mStartDate.setHours(hourOfDay);
                mStartDate.setMinutes(minute);
                // For example, with start 10:00 and end 10:30 on the same day, setting the start
                // to 11:15 moves the end to 12:15: hour plus one, same minutes.
                if (mEndDate.compareTo(mStartDate) == -1) {
                    Toast.makeText(mContext, R.string.date_warning_toast,
                            Toast.LENGTH_LONG).show();
                    mEndDate.setHours(mStartDate.getHours() + 1);
                    mEndDate.setMinutes(mStartDate.getMinutes());
                    updateEndDateTime();
                }
                updateStartDateTime();
            } else {
                mEndDate.setHours(hourOfDay);
                mEndDate.setMinutes(minute);
                // A too-early end is copied onto the start's day at start hour plus one, keeping
                // the picked minutes. A start of 14:30 and a picked end of 13:00 give 15:00.
                if (mEndDate.compareTo(mStartDate) == -1) {
                    Toast.makeText(mContext, R.string.date_warning_toast,
                            Toast.LENGTH_LONG).show();
                    mEndDate.setYear(mStartDate.getYear());
                    mEndDate.setMonth(mStartDate.getMonth());
                    mEndDate.setDate(mStartDate.getDate());
                    mEndDate.setHours(mStartDate.getHours() + 1);
                }
                updateEndDateTime();
            }
        }
    };

    /**
     * Copies the start fields into the scratch fields, then labels the start buttons.
     * setDateButtonText depends on mYear and mDay being set first.
     */
    private void updateStartDateTime() {
        mHour = mStartDate.getHours();
        mMinute = mStartDate.getMinutes();
        mMonth = mStartDate.getMonth();
        mDay = mStartDate.getDate();
        mYear = mStartDate.getYear() + 1900;

        setDateButtonText(mStartDateButton, mStartDate);
        // Year, month and day in this Date do not matter, because only the hour and minute are
        // rendered, through the system's 12- or 24-hour time format.
        mStartTimeButton.setText(DateFormat.getTimeFormat(mContext).format(
                new Date(0, 0, 0, mHour, mMinute)));
    }

    private void updateEndDateTime() {
        mHour = mEndDate.getHours();
        mMinute = mEndDate.getMinutes();
        mMonth = mEndDate.getMonth();
        mDay = mEndDate.getDate();
        mYear = mEndDate.getYear() + 1900;

        setDateButtonText(mEndDateButton, mEndDate);
        mEndTimeButton.setText(DateFormat.getTimeFormat(mContext).format(
                new Date(0, 0, 0, mHour, mMinute)));
    }

    /**
     * Builds the label from the month name in mMonths for the given date, plus the scratch fields
     * mDay and mYear, so the caller must refresh those from the same date first. In a default
     * locale with pattern dd-MM-yyyy, day 5 and month index 4 give "5 " + mMonths[4] + ", " +
     * year. If the pattern matches none of the three known forms, the label stays empty.
     */
    public void setDateButtonText(Button button, Date date) {
        String text = "";
        String strDateFormat = Settings.System.getString(mContext.getContentResolver(),
                Settings.System.DATE_FORMAT);
        if (strDateFormat == null || strDateFormat.equals("")) {
            if (Locale.getDefault().equals(Locale.US)) {
                strDateFormat = "MM-dd-yyyy";
            } else if (Locale.getDefault().equals(Locale.KOREA)
                    || Locale.getDefault().equals(Locale.JAPAN)
                    || Locale.getDefault().equals(Locale.CHINA)) {
                strDateFormat = "yyyy-MM-dd";
            } else {
                strDateFormat = "dd-MM-yyyy";
            }
        }
        // The Korean, Japanese and Chinese branches add localized day and year suffix strings. The
        // Chinese check compares display languages, so any Chinese-language region takes that
        // branch.
        if (Locale.getDefault().equals(Locale.KOREA)) {
            String day = mContext.getResources().getString(R.string.policy_Day);
            if (strDateFormat.equalsIgnoreCase("yyyy-MM-dd")) {
                text = mYear + ", " + mMonths[date.getMonth()] + " " + mDay + day;
            } else if (strDateFormat.equalsIgnoreCase("dd-MM-yyyy")) {
                text = mDay + day + " " + mMonths[date.getMonth()]
                        + ", " + mYear;
            } else if (strDateFormat.equalsIgnoreCase("MM-dd-yyyy")) {
                text = mMonths[date.getMonth()] + " " + mDay + day + ", "
                        + mYear;
            }
        } else if (Locale.getDefault().equals(Locale.JAPAN)) {
            String year = mContext.getResources().getString(R.string.policy_Year);
            String day = mContext.getResources().getString(R.string.policy_Day);
            if (strDateFormat.equalsIgnoreCase("yyyy-MM-dd")) {
                text = mYear + year + mMonths[date.getMonth()]
                        + mDay + day;
            } else if (strDateFormat.equalsIgnoreCase("dd-MM-yyyy")) {
                text = mDay + day + mMonths[date.getMonth()] + mYear + year;
            } else if (strDateFormat.equalsIgnoreCase("MM-dd-yyyy")) {
                text = mMonths[date.getMonth()] + mDay + day + mYear
                        + year;
            }
        } else if (Locale.getDefault().getDisplayLanguage()
                .equals(Locale.CHINESE.getDisplayLanguage())) {
            String year = mContext.getResources().getString(R.string.policy_Year);
            String day = mContext.getResources().getString(R.string.policy_Day);
            if (strDateFormat.equalsIgnoreCase("yyyy-MM-dd")) {
                text = mYear + year + " " + mMonths[date.getMonth()] + " "
                        + mDay + day;
            } else if (strDateFormat.equalsIgnoreCase("dd-MM-yyyy")) {
                text = mDay + day + " " + mMonths[date.getMonth()] + " " + mYear
                        + year;
            } else if (strDateFormat.equalsIgnoreCase("MM-dd-yyyy")) {
                text = mMonths[date.getMonth()] + " " + mDay + day + " " + mYear
                + year;
            }
        } else {
            if (strDateFormat.equalsIgnoreCase("yyyy-MM-dd")) {
                text = mYear + ", " + mMonths[date.getMonth()] + " " + mDay;
            } else if (strDateFormat.equalsIgnoreCase("dd-MM-yyyy")) {
                text = mDay + " " + mMonths[date.getMonth()] + ", " + mYear;
            } else if (strDateFormat.equalsIgnoreCase("MM-dd-yyyy")) {
                text = mMonths[date.getMonth()] + " " + mDay + ", " + mYear;
            }
        }
        // For right-to-left languages, the whole label is replaced with the system's short date
        // format for the date.
        if (EmailFeature.isRTLLanguage()){
            text = android.text.format.DateFormat.getDateFormat(mContext).format(date);
        }
        button.setText(text);
    }
    /**
     * Values from 0 to 12 come zero-padded from the table. Larger values use plain toString, which
     * is already two digits for days, hours, minutes and seconds above 12.
     */
    static String formatTwo(int num) {
        if (num <= 12) {
            return sTwoCharacterNumbers[num];
        } else {
            return Integer.toString(num);
        }
    }
    /**
     * Builds year, month and day with no separators, adding 1 because Calendar months are
     * zero-based. With withTime, 7 March at 09:05:03 in GMT gives the year followed by
     * "0307T090503Z". The trailing Z is added only for the GMT and UTC zones; other zones get
     * local wall-clock time with no offset marker.
     */
    public static String millisToEasDateTime(long millis, TimeZone tz, boolean withTime) {
        StringBuilder sb = new StringBuilder();
        GregorianCalendar cal = new GregorianCalendar(tz);
        cal.setTimeInMillis(millis);
        sb.append(cal.get(Calendar.YEAR));
        sb.append(formatTwo(cal.get(Calendar.MONTH) + 1));
        sb.append(formatTwo(cal.get(Calendar.DAY_OF_MONTH)));
        if (withTime) {
            sb.append('T');
            sb.append(formatTwo(cal.get(Calendar.HOUR_OF_DAY)));
            sb.append(formatTwo(cal.get(Calendar.MINUTE)));
            sb.append(formatTwo(cal.get(Calendar.SECOND)));
            if (tz.equals(sGmtTimeZone) || tz.equals(UTC_TIMEZONE)) {
                sb.append('Z');
            }
        }
        return sb.toString();
    }

    /**
     * Shows the dialog the constructor already built, with its labels already filled in.
     */
    public void show() {
        mAlertDialog.show();
    }
}
