// Stand-in for the OPPO framework's OppoEditText (device framework, served by no registry): an AppCompat edit text.
package com.oppo.widget;

import android.content.Context;
import android.util.AttributeSet;

import androidx.appcompat.widget.AppCompatEditText;

public class OppoEditText extends AppCompatEditText {
    public OppoEditText(Context context) {
        super(context);
    }

    public OppoEditText(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public OppoEditText(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }
}
