package com.norvavio.multiwindow.view;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.RelativeLayout;

/** The login box of the tablet login page, drawn over a shadow. */
public class ShadowRelativeLayout extends RelativeLayout {
    public ShadowRelativeLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
    }
}
