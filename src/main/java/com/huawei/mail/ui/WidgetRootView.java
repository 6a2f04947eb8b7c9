/*
 * Linear layout that zeroes its parent's padding when attached to a window, before running the
 * normal attach handling.
 */
package com.huawei.mail.ui;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.widget.LinearLayout;

public class WidgetRootView extends LinearLayout {

    public WidgetRootView(Context context) {
        super(context);
    }

    public WidgetRootView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public WidgetRootView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
    }

    /**
     * Clears the parent's padding when this view is attached to the window.
     */

    @Override
    protected void onAttachedToWindow() {
        ((View)getParent()).setPadding(0, 0, 0, 0);
        // The parent is cast to View, so this layout must be attached inside a View parent.
        super.onAttachedToWindow();
    }
}
