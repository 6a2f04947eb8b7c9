/*
 * Progress bar subclass that only passes context and XML attributes to the base progress bar.
 */
package com.norvavio.mail.appcompat.app;

import android.content.Context;
import android.util.AttributeSet;

import miuix.androidbasewidget.widget.ProgressBar;

public class WpsProgressBar extends ProgressBar {
    public WpsProgressBar(Context context, AttributeSet attrs) {
        super(context, attrs);
    }
}
