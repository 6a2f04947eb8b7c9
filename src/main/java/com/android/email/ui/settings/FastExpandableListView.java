/*
 * Expandable list that turns off layout animation for the duration of each expand or collapse and
 * then restores the previous controller.
 */
package com.android.email.ui.settings;

import android.content.Context;
import android.util.AttributeSet;
import android.view.animation.LayoutAnimationController;
import android.widget.ExpandableListView;

/**
 * An ExpandableListView that expands and collapses groups without layout animation.
 */
public class FastExpandableListView extends ExpandableListView {

    public FastExpandableListView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    @Override
    public boolean collapseGroup(int groupPos) {
        // The controller is saved and put back so that an animation set elsewhere still applies to
        // other layout passes.
        LayoutAnimationController ctrl = getLayoutAnimation();
        setLayoutAnimation(null);
        boolean val = super.collapseGroup(groupPos);
        setLayoutAnimation(ctrl);
        return val;
    }

    @Override
    public boolean expandGroup(int groupPos) {
        LayoutAnimationController ctrl = getLayoutAnimation();
        setLayoutAnimation(null);
        // Calls the two-argument overload with its animate flag set to false.
        boolean val = super.expandGroup(groupPos, false);
        setLayoutAnimation(ctrl);
        return val;
    }
}
