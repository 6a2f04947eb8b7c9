package com.amazon.pim.platform.api;

import android.view.Menu;

import java.util.List;

/**
 * Stand-in for the Amazon PIM platform's tool bar (the device's accessory bar of action items under the screen,
 * served by no registry): its menu of items, whether the device has one, and which items it shows.
 */
public interface ToolBarInterface {

    /** Whether this device has the tool bar. */
    boolean isSupported();

    /** The bar's items. */
    Menu getMenu();

    /** Shows the items with these ids and hides the others. */
    void showItems(List<Integer> itemIds);

    /** Slides the bar in (true) or out. */
    void animate(boolean show);
}
