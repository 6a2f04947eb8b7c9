package com.velberia.mail.ui;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.LinearLayout;

/** The drawer's action bar area that turns to the account list. */
public class DrawerFragmentLayout extends LinearLayout {
    public DrawerFragmentLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
    }
}
