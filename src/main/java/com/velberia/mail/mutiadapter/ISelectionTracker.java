package com.velberia.mail.mutiadapter;

import android.os.Bundle;

import java.util.List;

/**
 * The selection of a list's items, kept by their item ids.
 */
public interface ISelectionTracker<T> {

    boolean isSelected(long itemId);

    /** The list is in selection mode: its rows show check boxes. */
    boolean isSelectionMode();

    /** The list's rows show their current item as the active one. */
    boolean isActive();

    void enterSelectMode();

    void exitSelectMode();

    /** The list is in its select mode (its bars show the selection's actions). */
    boolean isSelectMode();

    boolean isSelected(IItem item);

    boolean hasSelection();

    /** The selected items of the tracker's type. */
    List<T> getSelection();

    void clearSelection();

    void setItemsSelected(List<IItem> items, boolean selected);

    void onSaveInstanceState(Bundle outState);

    void onRestoreInstanceState(Bundle inState);
}
