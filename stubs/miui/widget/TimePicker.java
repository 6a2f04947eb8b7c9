package miui.widget;

import android.content.Context;
import android.util.AttributeSet;

/**
 * Stand-in for MIUI's time picker view (the MIUI framework is not on this host): the platform's
 * TimePicker.
 */
public class TimePicker extends android.widget.TimePicker {
    public TimePicker(Context context, AttributeSet attrs) {
        super(context, attrs);
    }
}
