package com.velberia.mail.ui;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.ImageView;

/** The image button of the WPS/MIUI action bars and pop-ups. */
public class AlphaImageView extends ImageView {
    public AlphaImageView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }
}
