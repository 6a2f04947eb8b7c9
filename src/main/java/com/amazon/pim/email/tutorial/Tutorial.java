/*
 * Steps through an ordered list of screens supplied by a subclass and tracks the current position.
 * build must run first to load the list, after which the move methods shift the index within the
 * list's bounds.
 */
package com.amazon.pim.email.tutorial;

import java.util.List;

public abstract class Tutorial {

    /**
     * Sits one before the first screen, so the first moveToNextScreen lands on index 0.
     */
    private static final int START_INDEX = -1;

    private List<TutorialScreen> mTutorialScreens;
    private int mCurrentScreenIndex = START_INDEX;

    /* package-private */ Tutorial build() {
        mTutorialScreens = getListOfScreens();
        return this;
    }

    /**
     * @return the list of TutorialScreen's to be used by this tutorial
     */
    protected abstract List<TutorialScreen> getListOfScreens();

    private boolean isScreenListNullOrEmpty() {
        return mTutorialScreens == null || mTutorialScreens.isEmpty();
    }

    public boolean isAtStartOfTutorial() {
        return isScreenListNullOrEmpty() || mCurrentScreenIndex == 0;
    }

    public boolean isAtEndOfTutorial() {
        // With three screens, index 2 is the end; an empty or null list counts as both start and
        // end, so no move succeeds.
        return isScreenListNullOrEmpty() || ((mTutorialScreens.size() - 1) == mCurrentScreenIndex);
    }

    public int getCurrentScreenIndex() {
        return mCurrentScreenIndex;
    }

    public int getPageCount() {
        return mTutorialScreens.size();
    }

    public TutorialScreen getCurrentScreen() {
        return isScreenListNullOrEmpty() ? null : mTutorialScreens.get(mCurrentScreenIndex);
    }

    public boolean moveToNextScreen() {
        if(!isAtEndOfTutorial()) {
            ++mCurrentScreenIndex;
            return true;
        }
        return false;
    }

    public boolean moveToPreviousScreen() {
        if(!isAtStartOfTutorial()) {
            --mCurrentScreenIndex;
            return true;
        }
        return false;
    }

}
