// Stand-in for the Amazon PIM UI library's DatePickerDialog (the device platform's picker library, served by no
// registry): a dialog that picks a day, here on the platform's date picker. It tells its listener each day the user
// moves to and the day that is set.
package com.amazon.datepicker;

import android.app.Dialog;
import android.app.DialogFragment;
import android.os.Bundle;

public class DatePickerDialog extends DialogFragment {

    /** What the dialog tells: the day set, and each day the user moves to before that. */
    public interface OnDateSetListener {
        void onDateSet(DatePickerDialog dialog, int year, int monthOfYear, int dayOfMonth);

        void onCurrentSelectionChanged(DatePickerDialog dialog, int year, int monthOfYear, int dayOfMonth);
    }

    /** Told when the day the picker's views share changes (for the picker's `DatePickerController`). */
    public interface OnDateChangedListener {
        void onDateChanged();
    }

    private OnDateSetListener mListener;
    private int mYear;
    private int mMonth;
    private int mDay;

    /** A dialog on the given day (the month counts from 0, as Calendar's). */
    public static DatePickerDialog newInstance(OnDateSetListener listener, int year, int monthOfYear,
            int dayOfMonth) {
        DatePickerDialog dialog = new DatePickerDialog();
        dialog.mListener = listener;
        dialog.mYear = year;
        dialog.mMonth = monthOfYear;
        dialog.mDay = dayOfMonth;
        return dialog;
    }

    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        android.app.DatePickerDialog dialog = new android.app.DatePickerDialog(getActivity(),
                (view, year, month, day) -> {
                    if (mListener != null) {
                        mListener.onDateSet(this, year, month, day);
                    }
                }, mYear, mMonth, mDay);
        dialog.getDatePicker().setOnDateChangedListener((view, year, month, day) -> {
            if (mListener != null) {
                mListener.onCurrentSelectionChanged(this, year, month, day);
            }
        });
        return dialog;
    }
}
