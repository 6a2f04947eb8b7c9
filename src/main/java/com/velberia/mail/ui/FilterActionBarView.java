package com.velberia.mail.ui;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.LinearLayout;

/** The pop-up of the conversation list's filters. */
public class FilterActionBarView extends LinearLayout {
    public FilterActionBarView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }
}
