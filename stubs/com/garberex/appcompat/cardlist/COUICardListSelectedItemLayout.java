// Stand-in for COUI's COUICardListSelectedItemLayout (vendor UI library, served by no registry): a linear layout
// for one item of a card list.
package com.garberex.appcompat.cardlist;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.LinearLayout;

public class COUICardListSelectedItemLayout extends LinearLayout {
    public COUICardListSelectedItemLayout(Context context) {
        super(context);
    }

    public COUICardListSelectedItemLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public COUICardListSelectedItemLayout(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    /** Shows the item as selected (while a popup of it is open) or not. */
    public void setIsSelected(boolean selected) {
        setSelected(selected);
    }
}
