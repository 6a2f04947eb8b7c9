/*
 * Holds the element found under a privilege; PrivilegeTag only checks whether one was parsed.
 */
package com.amazon.syncadapter.caldav.models;

import com.google.api.client.util.Key;

public class PrivilegeTypeTag {

    public String getType() {
        return mValue;
    }

    @Key("")
    private String mValue;

    @Override
    public String toString() {
        return mValue;
    }
}
