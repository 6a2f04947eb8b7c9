/*
 * Callback that selects an item at a given position.
 */
package com.norvavio.multiwindow.main.ui.selector;

public interface ItemSelector<T> {

    void select(T item, int pos);

}
