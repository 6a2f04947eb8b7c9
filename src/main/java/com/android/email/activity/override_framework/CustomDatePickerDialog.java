package com.android.email.activity.override_framework;

import android.app.DatePickerDialog;
import android.content.Context;

/**
 * The search's date picker (written from FromToDatePickerDialog, which uses it as the platform's date dialog): the
 * platform's DatePickerDialog, set to the given day, the chosen day told to the listener.
 */
public class CustomDatePickerDialog extends DatePickerDialog {

    public CustomDatePickerDialog(Context context, OnDateSetListener listener, int year, int month,
            int dayOfMonth) {
        super(context, listener, year, month, dayOfMonth);
    }
}
