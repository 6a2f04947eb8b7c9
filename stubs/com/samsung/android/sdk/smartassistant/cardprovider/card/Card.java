// Stand-in for the Samsung smart assistant card SDK's Card (served by no registry): a card of a registered card name,
// shown with a template, made of keyed elements and actions.
package com.samsung.android.sdk.smartassistant.cardprovider.card;

import java.util.Collection;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.Map;
import java.util.Set;

public class Card {
    private final String mCardName;
    private final String mCardId;
    private final String mTemplate;
    private final Map<String, CardElement> mElements = new LinkedHashMap<String, CardElement>();
    private final Map<String, CardAction> mActions = new LinkedHashMap<String, CardAction>();
    private final Map<String, String> mAttributes = new HashMap<String, String>();

    public Card(String cardName, String cardId, String template) {
        mCardName = cardName;
        mCardId = cardId;
        mTemplate = template;
    }

    public String getCardName() {
        return mCardName;
    }

    public String getCardId() {
        return mCardId;
    }

    public String getTemplate() {
        return mTemplate;
    }

    /** An element replaces the one of the same key. */
    public void setCardElement(CardElement element) {
        mElements.put(element.getKey(), element);
    }

    public Collection<CardElement> getCardElements() {
        return mElements.values();
    }

    public void addCardAction(String key, CardAction action) {
        mActions.put(key, action);
    }

    public Set<String> getCardActionKeys() {
        return mActions.keySet();
    }

    public CardAction getCardAction(String key) {
        return mActions.get(key);
    }

    public Map<String, String> getAttributes() {
        return mAttributes;
    }

    /** No card of this program expires: 0 is no expiration time. */
    public long getExpirationTime() {
        return 0;
    }

    /** A card with neither elements nor actions shows nothing. */
    public boolean isEmpty() {
        return mElements.isEmpty() && mActions.isEmpty();
    }
}
