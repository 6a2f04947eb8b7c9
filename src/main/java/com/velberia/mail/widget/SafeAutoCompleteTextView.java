package com.velberia.mail.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.AutoCompleteTextView;

/** The address field of the WPS/MIUI login pages, completing the domain. */
public class SafeAutoCompleteTextView extends AutoCompleteTextView {
    public SafeAutoCompleteTextView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }
}
