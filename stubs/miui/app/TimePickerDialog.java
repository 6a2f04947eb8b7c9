package miui.app;

import android.content.Context;

/**
 * Stand-in for MIUI's time picker dialog (the MIUI framework is not on this host): the platform's
 * TimePickerDialog, whose chosen hour and minute reach the MIUI-style listener. The platform's
 * picker is no miui.widget.TimePicker, so the listener gets no view (its callers read only the time).
 */
public class TimePickerDialog extends android.app.TimePickerDialog {

    public interface OnTimeSetListener {
        void onTimeSet(miui.widget.TimePicker view, int hourOfDay, int minute);
    }

    public TimePickerDialog(Context context, final OnTimeSetListener listener, int hourOfDay, int minute,
            boolean is24HourView) {
        super(context, (view, hour, min) -> {
            if (listener != null) {
                listener.onTimeSet(null, hour, min);
            }
        }, hourOfDay, minute, is24HourView);
    }
}
