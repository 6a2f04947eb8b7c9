// Stand-in for the MIUIX UI library's DateTimePickerDialog (Xiaomi's UI library, served by no registry): a dialog that
// picks a date and a time, here on the platform's date and time pickers; OK hands the picked time to the listener.
package miuix.appcompat.app;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.widget.DatePicker;
import android.widget.LinearLayout;
import android.widget.TimePicker;

import java.util.Calendar;

public class DateTimePickerDialog extends AlertDialog {
    public interface OnTimeSetListener {
        void onTimeSet(DateTimePickerDialog dialog, long time);
    }

    private final DatePicker datePicker;
    private final TimePicker timePicker;

    public DateTimePickerDialog(Context context, OnTimeSetListener listener) {
        this(context, listener, 0);
    }

    public DateTimePickerDialog(Context context, OnTimeSetListener listener, int selectedTab) {
        super(context);
        LinearLayout panel = new LinearLayout(context);
        panel.setOrientation(LinearLayout.VERTICAL);
        datePicker = new DatePicker(context);
        timePicker = new TimePicker(context);
        panel.addView(datePicker);
        panel.addView(timePicker);
        setView(panel);
        update(System.currentTimeMillis());
        setButton(BUTTON_NEGATIVE, context.getString(android.R.string.cancel), (DialogInterface.OnClickListener) null);
        setButton(BUTTON_POSITIVE, context.getString(android.R.string.ok), (dialog, which) -> {
            if (listener != null) {
                listener.onTimeSet(this, getTime());
            }
        });
    }

    /** Shows time (epoch milliseconds) in the pickers. */
    public void update(long time) {
        Calendar calendar = Calendar.getInstance();
        calendar.setTimeInMillis(time);
        datePicker.updateDate(calendar.get(Calendar.YEAR), calendar.get(Calendar.MONTH),
                calendar.get(Calendar.DAY_OF_MONTH));
        timePicker.setHour(calendar.get(Calendar.HOUR_OF_DAY));
        timePicker.setMinute(calendar.get(Calendar.MINUTE));
    }

    private long getTime() {
        Calendar calendar = Calendar.getInstance();
        calendar.clear();
        calendar.set(datePicker.getYear(), datePicker.getMonth(), datePicker.getDayOfMonth(), timePicker.getHour(),
                timePicker.getMinute());
        return calendar.getTimeInMillis();
    }
}
