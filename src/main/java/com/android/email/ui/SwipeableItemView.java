package com.android.email.ui;

import android.view.View;

/**
 * An interface implemented by swipeable item views
 */
public interface SwipeableItemView {
    /**
     * Gets the swipeable view within the item
     */
    public SwipeableView getSwipeableView();

    /**
     * Returns true when the item is swipe-enabled
     */
    public boolean isSwipeEnabled();

    /**
     * Process to dismiss the item
     */
    public void dismiss();

    /**
     * The vertical distance after which a move that is mostly vertical
     * is handled as a vertical scroll instead of a swipe.
     */
    public float getMinAllowScrollDistance();

    /**
     * Wrapper for the view that actually moves. It is only created through wrap.
     */
    static class SwipeableView {
        private final View view;

        private SwipeableView(View view) {
            this.view = view;
        }

        public static SwipeableView wrap(View view) {
            // A clickable view consumes ACTION_DOWN, so it goes on receiving the rest of the
            // gesture.
            view.setClickable(true);
            return new SwipeableView(view);
        }

        public View getView() {
            return view;
        }
    }
}
