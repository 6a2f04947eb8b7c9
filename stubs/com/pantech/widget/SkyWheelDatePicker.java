// Stand-in for Pantech's wheel date picker (com.pantech.widget, the Pantech device UI library, which no registry
// serves): the platform's date picker.
package com.pantech.widget;

import android.content.Context;
import android.widget.DatePicker;

public class SkyWheelDatePicker extends DatePicker {
    public SkyWheelDatePicker(Context context) {
        super(context);
    }
}
