package com.velberia.mail.browse;

import android.content.Context;
import android.util.AttributeSet;

import androidx.constraintlayout.widget.ConstraintLayout;

/** The card of a meeting invitation in a WPS/MIUI message: its time, place and answer buttons. */
public class MessageInviteView extends ConstraintLayout {
    public MessageInviteView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }
}
