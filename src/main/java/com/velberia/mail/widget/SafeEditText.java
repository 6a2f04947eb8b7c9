package com.velberia.mail.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.EditText;

/** The password field of the WPS/MIUI login pages. */
public class SafeEditText extends EditText {
    public SafeEditText(Context context, AttributeSet attrs) {
        super(context, attrs);
    }
}
