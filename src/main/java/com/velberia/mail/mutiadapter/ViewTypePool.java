package com.velberia.mail.mutiadapter;

import itemtype.ItemTypeRegistry;

/** The view type of an item class: the number the item registry gives the class (its rows' state). */
public class ViewTypePool {

    public static int obtainType(Class<?> itemClass) {
        return ItemTypeRegistry.getType(itemClass);
    }
}
