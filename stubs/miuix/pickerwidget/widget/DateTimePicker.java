// Stand-in for the MIUIX UI library's DateTimePicker (Xiaomi's UI library, served by no registry): the picker of a
// date and time; here a plain layout that reports no change (its listener is kept for a picker that would).
package miuix.pickerwidget.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.LinearLayout;

public class DateTimePicker extends LinearLayout {
    private OnDateTimeChangedListener listener;

    public DateTimePicker(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    /** Told the picked time (milliseconds) each time the user changes it. */
    public interface OnDateTimeChangedListener {
        void onDateTimeChanged(DateTimePicker view, long time);
    }

    public void setOnTimeChangedListener(OnDateTimeChangedListener listener) {
        this.listener = listener;
    }
}
