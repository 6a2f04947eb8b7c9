/*
 * Callback receiving a long-pressed item and its position.
 */
package com.norvavio.multiwindow.main.ui.selection;

public interface OnLongClickDeliver<T> {

    void deliverLongClick(T item, int pos);

}
