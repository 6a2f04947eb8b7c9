package com.norvavio.multiwindow.view;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.LinearLayout;
import android.widget.TextView;

/** The domain chooser beside the address field of the tablet login pages. */
public class PadCustomSpinner extends LinearLayout {
    public PadCustomSpinner(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    private TextView label;

    /** Shows the chosen domain (the page's fixed address suffix). */
    public void setText(String text) {
        if (label == null) {
            label = new TextView(getContext());
            addView(label);
        }
        label.setText(text);
    }

    /** Shows or hides the chooser. */
    public void setViewVisible(boolean visible) {
        setVisibility(visible ? VISIBLE : GONE);
    }
}
