package com.android.email.activity;

import android.content.res.Resources;
import android.content.res.TypedArray;

import java.util.ArrayList;
import java.util.List;

/**
 * A factory to create a list of menu item ids from an XML array.
 */
public final class MessageMenuItemsFactory {
    // private to prevent instances
    private MessageMenuItemsFactory() {};

    /**
     * Return a list of IDs for a xml array (TypedArray)
     *
     * @param r an instance of resources
     * @param xmlId id of the xml array
     * @return a list of IDs
     */
    public static List<Integer> newMenuItems(final Resources r, final int xmlId) {
        List<Integer> menuItems = new ArrayList<Integer>();
        // The array must be recycled once it has been read, as the loop below does before
        // returning.
        TypedArray ta = r.obtainTypedArray(xmlId);

        for (int i = 0; i < ta.length(); i++) {
            // Entries that are not resource references give 0 in the list.
            menuItems.add(ta.getResourceId(i, 0));
        }
        ta.recycle();

        return menuItems;
    }
}
