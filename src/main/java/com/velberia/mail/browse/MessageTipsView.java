package com.velberia.mail.browse;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.LinearLayout;

/** A tip bar of the WPS reading screen (above or below a message), shown or hidden by its page. */
public class MessageTipsView extends LinearLayout {

    public MessageTipsView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }
}
