/*
 * Shows a time picker with hour, minute and day fields in an alert dialog. When the positive
 * button is pressed, it reports the chosen values to a Parcelable TimeSetCallback. The picker
 * values and the callback are saved into the instance state bundle. They are restored in
 * onActivityCreated, after onCreateDialog has built the picker, so a recreated dialog keeps both.
 */
package com.android.email.activity;

import android.app.Activity;
import android.app.Dialog;
import android.content.DialogInterface;
import android.os.Bundle;
import android.os.Parcelable;

import androidx.fragment.app.DialogFragment;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentActivity;

import com.android.email.R;
import com.android.email.view.EmailTimePicker;

import flyme.support.v7.app.AlertDialog;

public class CustomTimePickerDialogFragment extends DialogFragment implements DialogInterface.OnClickListener {
    private EmailTimePicker timePicker;
    private TimeSetCallback callback;
    /**
     * Only sets the target fragment with request code 0; the callback must be supplied separately
     * through setCallback.
     */
    public static CustomTimePickerDialogFragment newInstance(Fragment target) {
        CustomTimePickerDialogFragment dialogFragment = new CustomTimePickerDialogFragment();
        dialogFragment.setTargetFragment(target, 0);
        return dialogFragment;
    }

    private void restoreState(Bundle savedInstanceState) {
        int hour = savedInstanceState.getInt("hour");
        int minute = savedInstanceState.getInt("minute");
        int day = savedInstanceState.getInt("day");
        // The callback comes back from the bundle as a Parcelable, which is why TimeSetCallback
        // extends Parcelable.
        callback = (TimeSetCallback) savedInstanceState.getParcelable("callback");
        timePicker.setCurrentHour(hour);
        timePicker.setCurrentMinute(minute);
        timePicker.setCurrentDay(day);
    }

    public void setCallback(TimeSetCallback callback) {
        this.callback = callback;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        outState.putInt("hour", timePicker.getCurrentHour());
        outState.putInt("minute", timePicker.getCurrentMinute());
        outState.putInt("day", timePicker.getCurrentDay());
        // A null callback is saved and restored as null, so the positive button then has nothing
        // to notify.
        outState.putParcelable("callback", callback);
        super.onSaveInstanceState(outState);
    }

    @Override
    public void onClick(DialogInterface dialog, int which) {
        timePicker.clearFocus();
        switch (which) {
            case DialogInterface.BUTTON_POSITIVE:
                // No break here: the positive button falls through to the same dismiss() call as the
                // negative one, after notifying the callback.
                if (callback != null) {
                    callback.onTimeSet(timePicker.getCurrentHour(),
                            timePicker.getCurrentMinute(), timePicker.getCurrentDay());
                }
            case DialogInterface.BUTTON_NEGATIVE:
                dismiss();
                break;
        }
    }

    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        FragmentActivity a = getActivity();
        AlertDialog.Builder builder = new AlertDialog.Builder(a);
        // Assigned here so that onSaveInstanceState and onClick have a picker; onActivityCreated
        // only creates one when this has not run.
        timePicker = new EmailTimePicker(getActivity());
        builder.setView(timePicker);
        builder.setTitle(getString(R.string.custom_remind_time_title));
        builder.setPositiveButton(getString(R.string.okay_action), this);
        builder.setNegativeButton(getString(R.string.cancel_action), this);

        return builder.create();
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        Activity activity = getActivity();
        // Skips creating and restoring the picker when the activity is gone or closing.
        if (activity == null || activity.isDestroyed() || activity.isFinishing()) {
            super.onActivityCreated(savedInstanceState);
            return;
        }
        if (timePicker == null) {
            timePicker = new EmailTimePicker(getActivity());
        }
        if (savedInstanceState != null) {
            restoreState(savedInstanceState);
        }
        super.onActivityCreated(savedInstanceState);
    }

    /**
     * Implementations must be Parcelable so they can survive in the saved state under the key
     * callback.
     */
    public interface TimeSetCallback extends Parcelable {
        void onTimeSet(int hour, int minute, int day);
    }
}
