// Stand-in for the MIUIX UI library's TimePickerDialog (Xiaomi's UI library, served by no registry): a dialog that picks
// an hour and minute on its TimePicker; OK hands them to the listener.
package miuix.appcompat.app;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;

import miuix.pickerwidget.widget.TimePicker;

public class TimePickerDialog extends AlertDialog {
    public interface OnTimeSetListener {
        void onTimeSet(TimePicker view, int hourOfDay, int minute);
    }

    public TimePickerDialog(Context context, OnTimeSetListener listener, int hourOfDay, int minute, boolean is24HourView) {
        super(context);
        TimePicker picker = new TimePicker(context);
        picker.setIs24HourView(is24HourView);
        picker.setHour(hourOfDay);
        picker.setMinute(minute);
        setView(picker);
        setButton(DialogInterface.BUTTON_POSITIVE, context.getText(android.R.string.ok), (dialog, which) -> {
            if (listener != null) {
                listener.onTimeSet(picker, picker.getHour(), picker.getMinute());
            }
        });
        setButton(DialogInterface.BUTTON_NEGATIVE, context.getText(android.R.string.cancel), (dialog, which) -> cancel());
    }
}
