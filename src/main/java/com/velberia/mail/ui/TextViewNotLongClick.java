package com.velberia.mail.ui;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.TextView;

/** The text of the WPS/MIUI login alert dialog. */
public class TextViewNotLongClick extends TextView {
    public TextViewNotLongClick(Context context, AttributeSet attrs) {
        super(context, attrs);
    }
}
