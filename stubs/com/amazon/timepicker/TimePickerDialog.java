// Stand-in for the Amazon PIM UI library's TimePickerDialog (the device platform's picker library, served by no
// registry): a dialog that picks a time of day on its RadialPickerLayout (here the platform's time picker), telling
// its listener each time the user moves to and the time that is set.
package com.amazon.timepicker;

import android.app.AlertDialog;
import android.app.Dialog;
import android.app.DialogFragment;
import android.os.Bundle;

public class TimePickerDialog extends DialogFragment {

    /** What the dialog tells: the time set, and each time the user moves to before that. */
    public interface OnTimeSetListener {
        void onTimeSet(RadialPickerLayout view, int hourOfDay, int minute);

        void onCurrentSelectionChanged(RadialPickerLayout view, int hourOfDay, int minute);
    }

    private OnTimeSetListener mListener;
    private int mHour;
    private int mMinute;
    private boolean mIs24HourMode;

    public static TimePickerDialog create(OnTimeSetListener listener, int hourOfDay, int minute,
            boolean is24HourMode) {
        TimePickerDialog dialog = new TimePickerDialog();
        dialog.mListener = listener;
        dialog.mHour = hourOfDay;
        dialog.mMinute = minute;
        dialog.mIs24HourMode = is24HourMode;
        return dialog;
    }

    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        final RadialPickerLayout picker = new RadialPickerLayout(getActivity());
        picker.setIs24HourView(mIs24HourMode);
        picker.setHour(mHour);
        picker.setMinute(mMinute);
        picker.setOnTimeChangedListener((view, hourOfDay, minute) -> {
            if (mListener != null) {
                mListener.onCurrentSelectionChanged(picker, hourOfDay, minute);
            }
        });
        return new AlertDialog.Builder(getActivity())
                .setView(picker)
                .setPositiveButton(android.R.string.ok, (d, which) -> {
                    if (mListener != null) {
                        mListener.onTimeSet(picker, picker.getHour(), picker.getMinute());
                    }
                })
                .setNegativeButton(android.R.string.cancel, null)
                .create();
    }
}
