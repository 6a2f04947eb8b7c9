package com.velberia.mail.browse;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.FrameLayout;

/** A row of an attachment in a WPS/MIUI message: icon, name, size and its download state. */
public class MessageAttachmentBar extends FrameLayout {
    public MessageAttachmentBar(Context context, AttributeSet attrs) {
        super(context, attrs);
    }
}
