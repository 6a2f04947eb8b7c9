/*
 * Shows a dialog for picking a start and end date and reports the range in epoch milliseconds. The
 * caller calls setDate and setCallback before the dialog is shown. onCreateDialog first adjusts
 * that range. It defaults to the last seven days ending now when the end is 0, pulls a future end
 * back to now, and resets a start that is not before the end. It then fills the two date fields
 * and wires touch and Enter-key handlers. Either handler opens a nested date picker whose listener
 * updates the matching millisecond value, calendar and field text. The open picker is kept in
 * mDatePickerDialog so that dismissing the outer dialog also closes it. OK passes the range to the
 * callback.
 */
package com.android.email.activity.messagelist;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.DatePickerDialog;
import android.app.Dialog;
import android.app.DialogFragment;
import android.content.DialogInterface;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.SoundEffectConstants;
import android.view.View;
import android.widget.DatePicker;

import com.android.email.R;
import com.android.email.activity.override_framework.CustomDatePickerDialog;
import com.android.email.activity.override_framework.CustomDateTextView;

import java.text.DateFormat;
import java.util.Calendar;
import java.util.Date;

public class FromToDatePickerDialog extends DialogFragment {

    /**
     * Calendars that seed each picker's initial year, month and day. onCreateDialog moves From to
     * 00:00:00 and To to 23:59:59, and each date-set listener replaces them with the picked
     * instant.
     */
    private Calendar mCalendarFrom;
    private Calendar mCalendarTo;

    private DialogCallback mCallback = null;

    /**
     * Range bounds in epoch milliseconds, handed to the callback on OK. An mTo of 0 makes
     * onCreateDialog fall back to the last week ending now.
     */
    private long mFrom = 0;
    private long mTo = 0;
    /**
     * The nested picker currently on screen, or null. Each picker's dismiss listener clears it,
     * and onDismiss closes it along with the outer dialog.
     */
    private DatePickerDialog mDatePickerDialog = null;

    private CustomDateTextView mFromTextView = null;
    private CustomDateTextView mToTextView = null;

    private DateFormat mDateFormat = null;

    /**
     * Opens the matching picker only on finger lift, so one tap shows one picker. Returning false
     * leaves the event to the text view as well.
     */
    private View.OnTouchListener mTouch = new View.OnTouchListener() {

        @Override
        public boolean onTouch(View v, MotionEvent event) {
            Activity activity = getActivity();
            int id = v.getId();

            if (event.getAction() == android.view.MotionEvent.ACTION_UP) {
                if (id == R.id.search_date_from_editfield) {
                    v.playSoundEffect(SoundEffectConstants.CLICK);
                    DatePickerDialog dateDialog = new CustomDatePickerDialog(activity,
                            mOnFromDatePicker, mCalendarFrom.get(Calendar.YEAR),
                            mCalendarFrom.get(Calendar.MONTH),
                            mCalendarFrom.get(Calendar.DAY_OF_MONTH));

                    dateDialog.setOnDismissListener(new DialogInterface.OnDismissListener() {

                        @Override
                        public void onDismiss(DialogInterface dialog) {
                            mDatePickerDialog = null;
                        }
                    });
                    DatePicker dp = dateDialog.getDatePicker();
                    // The start date may not go past the current end date.
                    dp.setMaxDate(mTo);
                    dateDialog.show();
                    mDatePickerDialog = dateDialog;
                } else if (id == R.id.search_date_to_editfield) {
                    v.playSoundEffect(SoundEffectConstants.CLICK);
                    DatePickerDialog dateDialog = new CustomDatePickerDialog(activity,
                            mOnToDatePicker, mCalendarTo.get(Calendar.YEAR),
                            mCalendarTo.get(Calendar.MONTH),
                            mCalendarTo.get(Calendar.DAY_OF_MONTH));

                    dateDialog.setOnDismissListener(new DialogInterface.OnDismissListener() {

                        @Override
                        public void onDismiss(DialogInterface dialog) {
                            mDatePickerDialog = null;
                        }
                    });
                    DatePicker dp = dateDialog.getDatePicker();
                    // The end date may not precede the start date or lie in the future.
                    dp.setMinDate(mFrom);
                    dp.setMaxDate(System.currentTimeMillis());
                    dateDialog.show();
                    mDatePickerDialog = dateDialog;
                }
                // Keeps the picker just opened from closing on a touch outside it.
                mDatePickerDialog.setCanceledOnTouchOutside(false);
            }
            return false;
        }
    };

    /**
     * Stores the picked start as that day at 00:00:00 local time, so the whole first day falls
     * inside the range. The calendar, field text and accessibility date are then updated from it.
     */
    private DatePickerDialog.OnDateSetListener mOnFromDatePicker = new DatePickerDialog.OnDateSetListener() {

        @Override
        public void onDateSet(DatePicker view, int year, int monthOfYear, int dayOfMonth) {
            Calendar c = Calendar.getInstance();

            c.set(Calendar.YEAR, year);
            c.set(Calendar.MONTH, monthOfYear);
            c.set(Calendar.DAY_OF_MONTH, dayOfMonth);
            c.set(Calendar.HOUR_OF_DAY, 0);
            c.set(Calendar.MINUTE, 0);
            c.set(Calendar.SECOND, 0);

            mFrom = c.getTimeInMillis();

            mCalendarFrom.setTimeInMillis(mFrom);
            String dateFormat = mDateFormat.format(new Date(mFrom));

            mFromTextView.setText(dateFormat);
            mFromTextView.setDateForAccessility(mFrom);
        }
    };

    /**
     * Stores the picked end as that day at 23:59:59, so the whole last day falls inside the range.
     */
    private DatePickerDialog.OnDateSetListener mOnToDatePicker = new DatePickerDialog.OnDateSetListener() {

        @Override
        public void onDateSet(DatePicker view, int year, int monthOfYear, int dayOfMonth) {
            Calendar c = Calendar.getInstance();

            c.set(Calendar.YEAR, year);
            c.set(Calendar.MONTH, monthOfYear);
            c.set(Calendar.DAY_OF_MONTH, dayOfMonth);
            c.set(Calendar.HOUR_OF_DAY, 23);
            c.set(Calendar.MINUTE, 59);
            c.set(Calendar.SECOND, 59);

            mTo = c.getTimeInMillis();

            mCalendarTo.setTimeInMillis(mTo);
            String dateFormat = mDateFormat.format(new Date(mTo));
            mToTextView.setText(dateFormat);
            mToTextView.setDateForAccessility(mTo);
        }
    };

    /**
     * Builds the dialog from the values left by setDate, so setDate must run before the dialog is
     * shown.
     */
    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        Activity activity = getActivity();
        LayoutInflater inflater = activity.getLayoutInflater();
        View baseLayout = inflater.inflate(R.layout.message_list_search_date, null);

        // With no end set, the end defaults to now and the start to seven days earlier. Setting
        // DAY_OF_MONTH to the day minus 7 relies on the lenient Calendar rolling back into the
        // previous month. For example, March 3 gives day -4, which resolves to February 24 in a
        // non-leap year.
        if (mTo == 0) {
            mCalendarTo = Calendar.getInstance();
            mTo = mCalendarTo.getTimeInMillis();

            mCalendarFrom = Calendar.getInstance();
            int tempDate = mCalendarTo.get(Calendar.DAY_OF_MONTH);
            mCalendarFrom.set(Calendar.DAY_OF_MONTH, tempDate - 7);
            mFrom = mCalendarFrom.getTimeInMillis();
        } else {
            // An end in the future is pulled back to now, matching the end picker's max date.
            if (mTo > System.currentTimeMillis()) {
                mCalendarTo = Calendar.getInstance();
                mTo = mCalendarTo.getTimeInMillis();
            } else {
                mCalendarTo = Calendar.getInstance();
                mCalendarTo.setTimeInMillis(mTo);
            }

            // A start that is not before the end is replaced by seven days before the end, in the
            // same way as the default.
            if (mFrom >= mTo) {
                mCalendarFrom = Calendar.getInstance();
                mCalendarFrom.setTimeInMillis(mTo);
                int tempDate = mCalendarTo.get(Calendar.DAY_OF_MONTH);
                mCalendarFrom.set(Calendar.DAY_OF_MONTH, tempDate - 7);
                mFrom = mCalendarFrom.getTimeInMillis();
            } else {
                mCalendarFrom = Calendar.getInstance();
                mCalendarFrom.setTimeInMillis(mFrom);
            }
        }

        // Only the calendars move to the day boundaries. mFrom and mTo keep their time of day, and
        // the fields are formatted from them.
        mCalendarTo.set(Calendar.HOUR_OF_DAY, 23);
        mCalendarTo.set(Calendar.MINUTE, 59);
        mCalendarTo.set(Calendar.SECOND, 59);

        mCalendarFrom.set(Calendar.HOUR_OF_DAY, 0);
        mCalendarFrom.set(Calendar.MINUTE, 0);
        mCalendarFrom.set(Calendar.SECOND, 0);

        mFromTextView = (CustomDateTextView) baseLayout.findViewById(R.id.search_date_from_editfield);
        mToTextView = (CustomDateTextView) baseLayout.findViewById(R.id.search_date_to_editfield);

        // Formats dates using the context's locale and the system date-format setting. The
        // formatter is kept in a field because both date-set listeners reuse it.
        mDateFormat = android.text.format.DateFormat.getDateFormat(activity);
        String dateFormat = mDateFormat.format(new Date(mFrom));
        mFromTextView.setText(dateFormat);
        mFromTextView.setDateForAccessility(mFrom);
        dateFormat = mDateFormat.format(new Date(mTo));
        mToTextView.setText(dateFormat);
        mToTextView.setDateForAccessility(mTo);

        mFromTextView.setOnTouchListener(mTouch);
        mToTextView.setOnTouchListener(mTouch);

        mFromTextView.setWritingBuddyEnabled(false);
        mToTextView.setWritingBuddyEnabled(false);

        AlertDialog.Builder builder = new AlertDialog.Builder(activity);
        builder.setTitle(getString(R.string.set_date));
        builder.setView(baseLayout);
        // OK reports the current mFrom and mTo; the field text is not read back.
        builder.setPositiveButton(android.R.string.ok, new DialogInterface.OnClickListener() {

            @Override
            public void onClick(DialogInterface dialog, int which) {
                if (mCallback != null) {
                    mCallback.onOk(mFrom, mTo);
                }
            }
        });

        builder.setNegativeButton(android.R.string.cancel, new DialogInterface.OnClickListener() {

            @Override
            public void onClick(DialogInterface dialog, int which) {
                dialog.cancel();
            }
        });

        // Lets a keyboard or D-pad user open the picker for the focused field with Enter.
        // Returning false leaves the key unconsumed.
        builder.setOnKeyListener(new DialogInterface.OnKeyListener() {
            @Override
            public boolean onKey(DialogInterface dialog, int keyCode, KeyEvent event) {
                if (!(event.getAction() == KeyEvent.ACTION_DOWN &&
                        event.getKeyCode() == KeyEvent.KEYCODE_ENTER)) {
                    return false;
                }
                if (mFromTextView.hasFocus()) {
                    showDateFrom();
                } else if (mToTextView.hasFocus()) {
                    showDateTo();
                }
                return false;  // return after calling.
            }
        });
        return builder.show();
    }

    /**
     * Closes any nested picker first so it does not stay on screen after the range dialog goes,
     * then notifies the callback.
     */
    @Override
    public void onDismiss(DialogInterface dialog) {
        if (mDatePickerDialog != null) {
            mDatePickerDialog.dismiss();
        }
        super.onDismiss(dialog);
        if (mCallback != null) {
            mCallback.onDismiss(this);
        }
    }

    /**
     * Receives the chosen range on OK and is told when the dialog is dismissed.
     */
    public interface DialogCallback {
        void onDismiss(DialogFragment dialog);

        void onOk(long from, long to);
    }

    /**
     * Takes effect only if called before onCreateDialog. A to of 0 selects the default last-week
     * range.
     */
    public void setDate(long from, long to) {
        mFrom = from;
        mTo = to;
    }

    public void setCallback(DialogCallback callback) {
        mCallback = callback;
    }

    /* Calling showDate() from 'nonTouch'. */
    private void showDateTo() {
        // Same as the touch path for the end field, but without the click sound and without
        // setCanceledOnTouchOutside(false).
        Activity activity = getActivity();
        DatePickerDialog dateDialog = new CustomDatePickerDialog(activity,
                mOnToDatePicker, mCalendarTo.get(Calendar.YEAR),
                mCalendarTo.get(Calendar.MONTH),
                mCalendarTo.get(Calendar.DAY_OF_MONTH));
        dateDialog.setOnDismissListener(new DialogInterface.OnDismissListener() {
            @Override
            public void onDismiss(DialogInterface dialog) {
                mDatePickerDialog = null;
            }
        });
        DatePicker dp = dateDialog.getDatePicker();
        dp.setMinDate(mFrom);
        dp.setMaxDate(System.currentTimeMillis());
        dateDialog.show();
        mDatePickerDialog = dateDialog;
    }

    /* Calling showDate() from 'nonTouch'. */
    private void showDateFrom() {
        // Same as the touch path for the start field, but without the click sound and without
        // setCanceledOnTouchOutside(false).
        Activity activity = getActivity();
        DatePickerDialog dateDialog = new CustomDatePickerDialog(activity,
                mOnFromDatePicker, mCalendarFrom.get(Calendar.YEAR),
                mCalendarFrom.get(Calendar.MONTH),
                mCalendarFrom.get(Calendar.DAY_OF_MONTH));
        dateDialog.setOnDismissListener(new DialogInterface.OnDismissListener() {
            @Override
            public void onDismiss(DialogInterface dialog) {
                mDatePickerDialog = null;
            }
        });
        DatePicker dp = dateDialog.getDatePicker();
        dp.setMaxDate(mTo);
        dateDialog.show();
        mDatePickerDialog = dateDialog;
    }
}
