package com.norvavio.multiwindow.view;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.LinearLayout;

/** A row of the tablet account pages, drawn over a shadow. */
public class ShadowLinearLayout extends LinearLayout {
    public ShadowLinearLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
    }
}
