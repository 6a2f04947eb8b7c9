// Stand-in for the Amazon PIM UI library's RadialPickerLayout (the device platform's picker library, served by no
// registry): the view that picks a time of day, here the platform's time picker.
package com.amazon.timepicker;

import android.content.Context;
import android.widget.TimePicker;

public class RadialPickerLayout extends TimePicker {
    public RadialPickerLayout(Context context) {
        super(context);
    }
}
