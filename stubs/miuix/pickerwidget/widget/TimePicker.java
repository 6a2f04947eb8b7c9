// Stand-in for the MIUIX UI library's TimePicker (Xiaomi's UI library, served by no registry): the picker of an hour and
// minute, on the platform's TimePicker.
package miuix.pickerwidget.widget;

import android.content.Context;

public class TimePicker extends android.widget.TimePicker {
    public TimePicker(Context context) {
        super(context);
    }
}
