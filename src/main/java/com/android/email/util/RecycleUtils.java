package com.android.email.util;

import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ImageView;

/**
 * Written from its caller (the drawer's teardown): lets go of the drawables a view tree holds, so that a screen
 * being destroyed frees its images at once.
 */
public class RecycleUtils {
    private RecycleUtils() {
    }

    /** Drops the background and image of the view and of every view below it; children stay in an adapter view. */
    public static void recursiveRecycle(View root) {
        if (root == null) {
            return;
        }
        root.setBackground(null);
        if (root instanceof ViewGroup) {
            ViewGroup group = (ViewGroup) root;
            for (int i = 0; i < group.getChildCount(); i++) {
                recursiveRecycle(group.getChildAt(i));
            }
            if (!(root instanceof AdapterView)) {
                group.removeAllViews();
            }
        }
        if (root instanceof ImageView) {
            ((ImageView) root).setImageDrawable(null);
        }
    }
}
