package com.android.email.browse;

/**
 * Chained to a destructive action by its caller, to be told of the action's undo.
 */
public interface UndoCallback {
}
