package com.amazon.pim.email.tutorial;

import android.graphics.drawable.Drawable;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewGroup;

import com.android.email.R;

import java.util.WeakHashMap;

/**
 * Class for handling Bluetooth keyboard functionality
 */
public class BluetoothKeyboardHelper {

    private final WeakHashMap<ViewGroup, Integer> mOriginalValues = new WeakHashMap<ViewGroup, Integer>();
    private static final int BG_TAG = R.id.saved_background_image_tag;

    /**
     * Sets the DescendantFocusability of a ViewGroup and saves the original value in a WeakHashMap
     */
    public void setDescendantFocusability(ViewGroup parent, int focusability) {
        // Saving only once keeps the true original across repeated calls.
        if(!mOriginalValues.containsKey(parent)) {
            mOriginalValues.put(parent, parent.getDescendantFocusability());
        }
        parent.setDescendantFocusability(focusability);
    }


    public void restoreDescendantFocusability(ViewGroup parent) {
        if(mOriginalValues.containsKey(parent)) {
            final int originalState = mOriginalValues.remove(parent);
            parent.setDescendantFocusability(originalState);
        }
    }

    /**
     * Sets the view as focused and sets the background of the view to null
     * An OnKeyListener is set on the view that will enable the background the first
     * time the key is pressed on the view
     */
    public void requestFocus(View view) {
        // The background is kept in a tag and cleared, so no focus highlight shows until the first
        // key press restores it.
        view.requestFocus();
        view.setTag(BG_TAG, view.getBackground());
        view.setBackground(null);
        view.setOnKeyListener(new SelectionEnabledBackgroundKeyListener());
    }

    private static class SelectionEnabledBackgroundKeyListener implements View.OnKeyListener {
        /**
         * Each requestFocus call installs a new listener, and so a new flag.
         */
        private boolean selectionEnabled = false;

        @Override
        public boolean onKey(View view, int i, KeyEvent keyEvent) {
            // System keys pass through without restoring the background.
            if(keyEvent.isSystem()) {
                return false;
            } else if(!selectionEnabled){
                final Object o = view.getTag(BG_TAG);
                if (o!= null && o instanceof Drawable) {
                    view.setBackground((Drawable) o);
                }
                selectionEnabled = true;
                return true;
            }
            return false;
        }
    }

}
