package com.velberia.mail.ui;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.FrameLayout;

/** The two-pane frame of the WPS/MIUI tablet main screen. */
public class TwoPaneLayout extends FrameLayout {
    public TwoPaneLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
    }
}
