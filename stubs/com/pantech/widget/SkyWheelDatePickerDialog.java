// Stand-in for Pantech's wheel date dialog (com.pantech.widget, the Pantech device UI library, which no registry
// serves): a dialog that shows the date picker at the given date and tells the listener the date set on OK.
package com.pantech.widget;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;

public class SkyWheelDatePickerDialog extends AlertDialog {

    public interface OnDateSetListener {
        void onDateSet(SkyWheelDatePicker view, int year, int monthOfYear, int dayOfMonth);
    }

    public SkyWheelDatePickerDialog(Context context, final OnDateSetListener listener, int year, int monthOfYear,
            int dayOfMonth) {
        super(context);
        final SkyWheelDatePicker picker = new SkyWheelDatePicker(context);
        picker.updateDate(year, monthOfYear, dayOfMonth);
        setView(picker);
        setButton(BUTTON_POSITIVE, context.getString(android.R.string.ok), new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                if (listener != null) {
                    picker.clearFocus();
                    listener.onDateSet(picker, picker.getYear(), picker.getMonth(), picker.getDayOfMonth());
                }
            }
        });
        setButton(BUTTON_NEGATIVE, context.getString(android.R.string.cancel), (OnClickListener) null);
    }
}
