package com.velberia.mail.ui;

/**
 * A list row that can be swiped: the swipe's action (1 delete, 2 toggle read, 3 toggle star) and
 * the reset of a reused row, as the list's touch delegate calls them.
 */
public interface SwipeableItemView {
    void dismiss(int deleteAction);

    void reset();

    /** The view a swipe moves: the row itself unless it says otherwise. */
    default SwipeableView getSwipeableView() {
        return SwipeableView.from((android.view.View) this);
    }

    /** Whether a swipe may take the row away. */
    default boolean canChildBeDismissed() {
        return true;
    }

    /** The row is swiped off to a side. */
    default void dismiss(boolean moveLeft) {
    }

    /** The shortest move, in pixels, that counts as a swipe. */
    default float getMinAllowScrollDistance() {
        return 0;
    }

    /** The view a swipe moves. */
    class SwipeableView {
        private final android.view.View mView;

        private SwipeableView(android.view.View view) {
            mView = view;
        }

        public static SwipeableView from(android.view.View view) {
            return new SwipeableView(view);
        }

        public android.view.View getView() {
            return mView;
        }
    }
}
