/*
 * Package-private interface with one method taking an insets object and a draw flag.
 */
package com.meizu.widget.drawerlayout;

interface DrawerLayoutImpl {
    void setChildInsets(Object insets, boolean drawInsets);
}
