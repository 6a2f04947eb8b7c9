// Stand-in for COUI's COUINavigationView (vendor UI library, served by no registry): the bottom tool bar, a
// navigation bar under a divider line, with icons beside (type 1) or above (type 0) their titles.
package com.garberex.appcompat.bottomnavigation;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.widget.TextView;
import android.widget.LinearLayout;

import com.garberex.appcompat.material.bottomnavigation.BottomNavigationView;

public class COUINavigationView extends BottomNavigationView {
    private final View dividerView;
    private int itemLayoutType;

    public COUINavigationView(Context context) {
        this(context, null);
    }

    public COUINavigationView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public COUINavigationView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        dividerView = new View(context);
        dividerView.setBackgroundColor(0x1F000000);
        addView(dividerView, new LayoutParams(LayoutParams.MATCH_PARENT, 1));
    }

    public View getDividerView() {
        return dividerView;
    }

    /** The row of item buttons (the menu view), or null before the menu is laid out. */
    public View getCOUINavigationMenuView() {
        return getChildCount() > 0 ? getChildAt(0) : null;
    }

    public int getItemLayoutType() {
        return itemLayoutType;
    }

    public void setItemLayoutType(int type) {
        itemLayoutType = type;
        updateItemViews();
    }

    @Override
    protected void updateItemViews() {
        super.updateItemViews();
        if (itemLayoutType != 1 || getChildCount() == 0) return;
        LinearLayout items = (LinearLayout) getChildAt(0);
        for (int i = 0; i < items.getChildCount(); i++) {
            TextView button = (TextView) items.getChildAt(i);
            button.setCompoundDrawablesRelative(button.getCompoundDrawables()[1], null, null, null);
        }
    }
}
