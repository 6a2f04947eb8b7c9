/*
 * Holds a tooltip's text, a zero bounds rectangle and a type that starts at 0. Selecting the item
 * does nothing.
 */
package com.android.email;

import android.graphics.Rect;

class ToolTipItem {
    String mstrText;
    Rect bounds;
    int type = 0;

    ToolTipItem() {
        this("ToolTip");
    }

    ToolTipItem(String strText) {
        mstrText = strText;
        bounds = new Rect();
    }

    public void onItemSelected() {
    }
}
