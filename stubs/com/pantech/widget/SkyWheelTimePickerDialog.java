// Stand-in for Pantech's wheel time dialog (com.pantech.widget, the Pantech device UI library, which no registry
// serves): a dialog that shows the time picker at the given time and tells the listener the time set on OK.
package com.pantech.widget;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;

public class SkyWheelTimePickerDialog extends AlertDialog {

    public interface OnTimeSetListener {
        void onTimeSet(SkyWheelTimePicker view, int hourOfDay, int minute);
    }

    public SkyWheelTimePickerDialog(Context context, final OnTimeSetListener listener, int hourOfDay, int minute,
            boolean is24HourView) {
        super(context);
        final SkyWheelTimePicker picker = new SkyWheelTimePicker(context);
        picker.setIs24HourView(is24HourView);
        picker.setHour(hourOfDay);
        picker.setMinute(minute);
        setView(picker);
        setButton(BUTTON_POSITIVE, context.getString(android.R.string.ok), new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                if (listener != null) {
                    picker.clearFocus();
                    listener.onTimeSet(picker, picker.getHour(), picker.getMinute());
                }
            }
        });
        setButton(BUTTON_NEGATIVE, context.getString(android.R.string.cancel), (OnClickListener) null);
    }
}
