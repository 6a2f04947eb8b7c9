package com.velberia.mail.mutiadapter;

/**
 * The selection of a list's items, kept by their item ids.
 */
public interface ISelectionTracker<T> {

    boolean isSelected(long itemId);

    /** The list is in selection mode: its rows show check boxes. */
    boolean isSelectionMode();

    /** The list's rows show their current item as the active one. */
    boolean isActive();
}
