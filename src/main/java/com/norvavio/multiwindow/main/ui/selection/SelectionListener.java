/*
 * Select-mode entry and exit callbacks; selection changes default to doing nothing.
 */
package com.norvavio.multiwindow.main.ui.selection;

import com.velberia.mail.mutiadapter.ISelectionTracker;

public interface SelectionListener {

    default void onSelectionChanged(ISelectionTracker tracker) {

    }

    void onEnterSelectMode(ISelectionTracker tracker);

    void onExitSelectMode(ISelectionTracker tracker);
}
