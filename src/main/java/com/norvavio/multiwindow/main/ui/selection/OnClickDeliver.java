/*
 * Callback receiving a clicked item and its position.
 */
package com.norvavio.multiwindow.main.ui.selection;

public interface OnClickDeliver<T> {

    void onClick(T item, int pos);

}
