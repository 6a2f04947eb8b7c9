package com.norvavio.multiwindow.view;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.LinearLayout;

/** The domain chooser beside the address field of the tablet login pages. */
public class PadCustomSpinner extends LinearLayout {
    public PadCustomSpinner(Context context, AttributeSet attrs) {
        super(context, attrs);
    }
}
