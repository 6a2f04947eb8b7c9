package com.velberia.mail.ui;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.LinearLayout;

/** The action bar of the WPS/MIUI main screen. */
public class MailActionBarView extends LinearLayout {
    public MailActionBarView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }
}
