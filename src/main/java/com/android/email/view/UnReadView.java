package com.android.email.view;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.TextView;

/** The badge that shows a count (unread, VIP, starred, to-do) or an unread mark. */
public class UnReadView extends TextView {
    public UnReadView(Context context) {
        this(context, null);
    }

    public UnReadView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }
}
