package com.velberia.mail.mutiadapter;

/**
 * The adapter of a list of several kinds of rows, which hands its rows the list's selection.
 */
public class MutiAdapter {

    private final ISelectionTracker<?> selectionTracker;

    public MutiAdapter(ISelectionTracker<?> selectionTracker) {
        this.selectionTracker = selectionTracker;
    }

    public ISelectionTracker<?> getSelectionTracker() {
        return selectionTracker;
    }
}
