package com.velberia.mail.ui;

/**
 * A list row that can be swiped: the swipe's action (1 delete, 2 toggle read, 3 toggle star) and
 * the reset of a reused row, as the list's touch delegate calls them.
 */
public interface SwipeableItemView {
    void dismiss(int deleteAction);

    void reset();
}
