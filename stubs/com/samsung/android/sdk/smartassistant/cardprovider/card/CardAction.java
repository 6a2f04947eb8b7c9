// Stand-in for the Samsung smart assistant card SDK's CardAction (served by no registry): what a card or one of its
// elements does when tapped: its type, the intent it sends and its label.
package com.samsung.android.sdk.smartassistant.cardprovider.card;

import android.content.Intent;

import java.util.HashMap;
import java.util.Map;

public class CardAction {
    private final String mActionType;
    private Intent mData;
    private String mLabel;
    private final Map<String, String> mAttributes = new HashMap<String, String>();

    public CardAction(String actionType) {
        mActionType = actionType;
    }

    public String getActionType() {
        return mActionType;
    }

    public void setData(Intent data) {
        mData = data;
    }

    public Intent getData() {
        return mData;
    }

    public void setLabel(String label) {
        mLabel = label;
    }

    public String getLabel() {
        return mLabel;
    }

    public Map<String, String> getAttributes() {
        return mAttributes;
    }
}
