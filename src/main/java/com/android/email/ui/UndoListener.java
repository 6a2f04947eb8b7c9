package com.android.email.ui;

/**
 * Contract for classes that should be notified about Toast events
 */
public interface UndoListener {

    /**
     * The default does nothing, so implementers override it only when they handle undo.
     */
    default void onUndo(ToastBarOperation op){}
}
