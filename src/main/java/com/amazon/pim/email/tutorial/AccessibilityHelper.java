/*
 * Changes a view's importantForAccessibility mode and later puts back the mode it had before the
 * first change, keyed per view in a weak map so the view can still be garbage collected.
 */
package com.amazon.pim.email.tutorial;

import androidx.core.view.ViewCompat;
import android.view.View;

import java.util.WeakHashMap;

/**
 * Handles setting and restoring accessibility ImportantForAccessibility values
 */
public class AccessibilityHelper {

    private final WeakHashMap<View, Integer> mOriginalValues = new WeakHashMap<View, Integer>();

    public void setImportantForAccessibility(View view, int mode) {
        // Only the first call records the original, so repeated calls still restore the pre-change
        // mode.
        if(!mOriginalValues.containsKey(view)) {
            mOriginalValues.put(view, ViewCompat.getImportantForAccessibility(view));
        }
        ViewCompat.setImportantForAccessibility(view, mode);
    }

    public void restoreImportantForAccessibility(View view) {
        if(mOriginalValues.get(view) != null) {
            final int originalState = mOriginalValues.remove(view);
            ViewCompat.setImportantForAccessibility(view, originalState);
        }

    }

}
