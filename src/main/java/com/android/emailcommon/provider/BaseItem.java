package com.android.emailcommon.provider;

/**
 * Base item holding an id; -1 when no id is set.
 */
public class BaseItem {

    public BaseItem() {
        // -1 marks an item that has no id yet.
        this.id = -1;
    }

    public BaseItem(long id) {
        this.id = id;
    }

    public long id;

}
