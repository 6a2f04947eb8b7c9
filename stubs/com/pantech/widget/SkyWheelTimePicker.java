// Stand-in for Pantech's wheel time picker (com.pantech.widget, the Pantech device UI library, which no registry
// serves): the platform's time picker.
package com.pantech.widget;

import android.content.Context;
import android.widget.TimePicker;

public class SkyWheelTimePicker extends TimePicker {
    public SkyWheelTimePicker(Context context) {
        super(context);
    }
}
