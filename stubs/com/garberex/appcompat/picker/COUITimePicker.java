// Stand-in for COUI's COUITimePicker in the picker package (vendor UI library, served by no registry): the same
// date-and-time wheels.
package com.garberex.appcompat.picker;

import android.content.Context;
import android.util.AttributeSet;

public class COUITimePicker extends com.garberex.appcompat.widget.COUITimePicker {
    public COUITimePicker(Context context) {
        super(context);
    }

    public COUITimePicker(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public COUITimePicker(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }
}
