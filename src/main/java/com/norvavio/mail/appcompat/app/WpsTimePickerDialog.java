/*
 * Time-picker dialog whose callers receive only the chosen hour and minute. The constructor wraps
 * the simpler listener in the base dialog's listener, which drops the picker argument; a null
 * listener is allowed and the picked time is then ignored.
 */
package com.norvavio.mail.appcompat.app;

import android.content.Context;

import miuix.appcompat.app.TimePickerDialog;
import miuix.pickerwidget.widget.TimePicker;

public class WpsTimePickerDialog extends TimePickerDialog {
    public WpsTimePickerDialog(Context context, OnTimeSetListenerWps listener, int hour, int minute, boolean is24Hour) {
        super(context, wrapListener(listener), hour, minute, is24Hour);
    }

    private static OnTimeSetListener wrapListener(OnTimeSetListenerWps listener) {
        return (picker, hour, minute) -> notifyTimeSet(listener, picker, hour, minute);
    }

    private static void notifyTimeSet(OnTimeSetListenerWps listener, TimePicker picker, int hour, int minute) {
        if (listener != null) {
            listener.onTimeSet(hour, minute);
        }
    }

    public interface OnTimeSetListenerWps {
        void onTimeSet(int hour, int minute);
    }
}
