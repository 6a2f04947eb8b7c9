// Stand-in for the older support library's ListViewCompat (android.support.v7.widget, which AndroidX no longer
// serves as such), the base of the force-touch menu list: a ListView whose selector can be put on a row at the
// touch point and switched off, and which tells whether the pressed state shows.
package com.meizu.forcetouch.PeekAndPop;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;
import android.view.View;
import android.widget.ListView;

public class ListViewCompat extends ListView {
    private boolean mSelectorEnabled = true;

    public ListViewCompat(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    /** Puts the selector on the row, with its hotspot at the touch point. */
    protected void positionSelectorAt(int position, View sel, float x, float y) {
        Drawable selector = getSelector();
        if (selector != null && sel != null) {
            selector.setBounds(sel.getLeft(), sel.getTop(), sel.getRight(), sel.getBottom());
            selector.setHotspot(x, y);
            selector.setVisible(mSelectorEnabled || isPressed(), false);
        }
        invalidate();
    }

    protected void setSelectorEnabled(boolean enabled) {
        mSelectorEnabled = enabled;
    }

    protected boolean shouldShowPressedState() {
        return isPressed() && mSelectorEnabled;
    }
}
