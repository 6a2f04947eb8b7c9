/*
 * Reads the xmlns:C attribute of an element and returns it from both getType and toString.
 */
package com.amazon.syncadapter.models;

import com.google.api.client.util.Key;

public class ValueTag {
    @Key(value = "@xmlns:" + GenericDavConstants.Namespace.CARDDAV)
    private String mValue;

    public String getType() {
        return mValue;
    }

    @Override
    public String toString() {
        return mValue;
    }
}
