package com.velberia.mail.ui;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.LinearLayout;

/** The pop-up of the accounts to switch to. */
public class AccountActionBarView extends LinearLayout {
    public AccountActionBarView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }
}
