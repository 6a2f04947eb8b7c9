package com.android.email.activity;

import java.util.List;

public interface MenuController {

    /**
     * Receive the list of menu items as well as the final position in the list.
     * These position are setup by the client to deliver the items at the exact
     * size and position that are required.
     */
    void setMenuItemList(List<Integer> menuItems);

    /**
     * Shows the menu items and hides all others. Will check to see if the request is actually
     * coming from the fragment that is showing. If so, the menu are hidden first and shown
     * afterwards.
     */
    void show(List<Integer> menuItems);

    /**
     * Hide the overflow menu.
     */
    void hideAll();

    /**
     * Allows for a menu item to update their title/text on the accessory bar.
     * TODO also update the overflow menu if needed.
     */
    void updateMenuItemTitle(Integer menuItemId, String title);

}
