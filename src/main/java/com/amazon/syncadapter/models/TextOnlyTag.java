/*
 * Captures an element's text content; getValue and toString both return that text unchanged.
 */
package com.amazon.syncadapter.models;

import com.google.api.client.util.Key;

public class TextOnlyTag {
    @Key("text()")
    private String mValue;

    public String getValue() {
        return mValue;
    }

    @Override
    public String toString() {
        return mValue;
    }
}
