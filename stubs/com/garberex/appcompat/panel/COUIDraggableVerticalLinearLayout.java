// Stand-in for COUI's COUIDraggableVerticalLinearLayout (vendor UI library, served by no registry): the panel's
// vertical container, a drag handle on top of the panel content.
package com.garberex.appcompat.panel;

import android.content.Context;
import android.graphics.drawable.GradientDrawable;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.View;
import android.widget.LinearLayout;

public class COUIDraggableVerticalLinearLayout extends LinearLayout {
    private final View dragView;

    public COUIDraggableVerticalLinearLayout(Context context) {
        this(context, null);
    }

    public COUIDraggableVerticalLinearLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
        setOrientation(VERTICAL);
        float density = getResources().getDisplayMetrics().density;
        dragView = new View(context);
        GradientDrawable handle = new GradientDrawable();
        handle.setColor(0x33000000);
        handle.setCornerRadius(2 * density);
        dragView.setBackground(handle);
        LayoutParams lp = new LayoutParams((int) (32 * density), (int) (4 * density));
        lp.gravity = Gravity.CENTER_HORIZONTAL;
        lp.topMargin = lp.bottomMargin = (int) (8 * density);
        addView(dragView, lp);
    }

    public View getDragView() {
        return dragView;
    }
}
