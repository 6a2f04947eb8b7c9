package com.android.email.ui;

/**
 * An action that removes conversations from the list (delete, move, archive). It runs once the
 * removal animation has ended, or at once through {@link #execute()}.
 */
public interface DestructiveAction {
    void performAction();

    /** The flags of the list that the conversations are removed from. */
    void setViewModeFlags(int flags);

    /** The number of list rows that the removal changes, told before it runs. */
    void executeForCount(int dataSetChange);

    void execute();
}
