// Stand-in for the MIUIX UI library's DateTimePicker (Xiaomi's UI library, served by no registry): the picker of a
// date and time; here a plain layout (no caller in the build reads a date from it).
package miuix.pickerwidget.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.LinearLayout;

public class DateTimePicker extends LinearLayout {
    public DateTimePicker(Context context, AttributeSet attrs) {
        super(context, attrs);
    }
}
