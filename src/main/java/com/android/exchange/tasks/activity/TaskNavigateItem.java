/*
 * Plain RelativeLayout subclass for a task filter row, with the three standard view constructors
 * and no behaviour of its own.
 */
package com.android.exchange.tasks.activity;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.RelativeLayout;

public class TaskNavigateItem extends RelativeLayout {

    public TaskNavigateItem(Context context) {
        super(context);
    }

    public TaskNavigateItem(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public TaskNavigateItem(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
    }
}
