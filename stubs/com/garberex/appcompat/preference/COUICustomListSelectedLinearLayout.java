// Stand-in for COUI's COUICustomListSelectedLinearLayout (vendor UI library, served by no registry): a linear layout
// for one selectable list item.
package com.garberex.appcompat.preference;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.LinearLayout;

public class COUICustomListSelectedLinearLayout extends LinearLayout {
    public COUICustomListSelectedLinearLayout(Context context) {
        super(context);
    }

    public COUICustomListSelectedLinearLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public COUICustomListSelectedLinearLayout(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    /** Shows the item as selected (while a popup of it is open) or not. */
    public void setIsSelected(boolean selected) {
        setSelected(selected);
    }
}
