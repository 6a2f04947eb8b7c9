// Stand-in for COUI's COUIToolbar (vendor UI library, served by no registry): an AppCompat Toolbar with a centred
// title style and a title text size.
package com.garberex.appcompat.toolbar;

import android.content.Context;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.widget.TextView;

import androidx.appcompat.widget.Toolbar;

public class COUIToolbar extends Toolbar {
    private boolean titleCenterStyle;
    private float titleTextSize;

    public COUIToolbar(Context context) {
        this(context, null);
    }

    public COUIToolbar(Context context, AttributeSet attrs) {
        this(context, attrs, androidx.appcompat.R.attr.toolbarStyle);
    }

    public COUIToolbar(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    /** Removes every item of the menu, so that a menu inflated next does not add to the old one. */
    public void clearMenu() {
        getMenu().clear();
    }

    public void setIsTitleCenterStyle(boolean center) {
        titleCenterStyle = center;
        applyTitleStyle();
    }

    public boolean isTitleCenterStyle() {
        return titleCenterStyle;
    }

    /** Title size in sp. */
    public void setTitleTextSize(float size) {
        titleTextSize = size;
        applyTitleStyle();
    }

    @Override
    public void setTitle(CharSequence title) {
        super.setTitle(title);
        applyTitleStyle();
    }

    private void applyTitleStyle() {
        for (int i = 0; i < getChildCount(); i++) {
            View child = getChildAt(i);
            if (child instanceof TextView && ((TextView) child).getText() == getTitle()) {
                TextView titleView = (TextView) child;
                if (titleTextSize > 0) {
                    titleView.setTextSize(TypedValue.COMPLEX_UNIT_SP, titleTextSize);
                }
                Toolbar.LayoutParams lp = (Toolbar.LayoutParams) titleView.getLayoutParams();
                lp.gravity = titleCenterStyle ? Gravity.CENTER_HORIZONTAL : Gravity.START;
                titleView.setLayoutParams(lp);
            }
        }
    }
}
