package com.amazon.pim.calendar;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.TextView;

/**
 * One answer of the meeting response group (accept, maybe, decline): a label that shows whether
 * it is the chosen answer through its selected state.
 */
public class CalendarResponseControl extends TextView {

    public CalendarResponseControl(Context context) {
        super(context);
    }

    public CalendarResponseControl(Context context, AttributeSet attrs) {
        super(context, attrs);
    }
}
