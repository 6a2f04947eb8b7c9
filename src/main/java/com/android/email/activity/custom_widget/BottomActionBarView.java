package com.android.email.activity.custom_widget;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.LinearLayout;

/**
 * The bar of actions at the foot of a Samsung fragment's window (not in the tree; written from FragmentWindow,
 * which finds it as its bottom_action_bar and hides it while an easy-mode footer shows): a row of its action views.
 */
public class BottomActionBarView extends LinearLayout {

    public BottomActionBarView(Context context, AttributeSet attrs) {
        super(context, attrs);
        setOrientation(HORIZONTAL);
    }
}
