package com.velberia.mail.browse;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.LinearLayout;

/** The card of a message's extracted information. */
public class MessageCardInfoView extends LinearLayout {
    public MessageCardInfoView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }
}
