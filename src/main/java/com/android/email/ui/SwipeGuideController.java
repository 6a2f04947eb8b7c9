package com.android.email.ui;

/**
 * Keeps the step of the list's swipe guide while its view is away, so that it can go on from there.
 */
public interface SwipeGuideController {
    /** The guide's step: 0 swipe right, 1 swipe left, 2 swipe to delete. */
    void saveGuideState(int state);
}
