// Stand-in for the Samsung smart assistant card SDK's CardElement (served by no registry): one keyed part of a card,
// with its display attributes and the action it may carry.
package com.samsung.android.sdk.smartassistant.cardprovider.card;

import java.util.HashMap;
import java.util.Map;

public class CardElement {
    private final String mKey;
    private CardAction mAction;
    private final Map<String, String> mAttributes = new HashMap<String, String>();

    protected CardElement(String key) {
        mKey = key;
    }

    public String getKey() {
        return mKey;
    }

    public CardAction getAction() {
        return mAction;
    }

    /** The element keeps a copy: the caller may change its map for the next element. */
    public void setAttributes(Map<String, String> attributes) {
        mAttributes.clear();
        mAttributes.putAll(attributes);
    }

    public Map<String, String> getAttributes() {
        return mAttributes;
    }
}
