package com.velberia.mail.ui;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.LinearLayout;

/** A row of the account list: name, unseen count and check. */
public class AccountGroupView extends LinearLayout {
    public AccountGroupView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }
}
