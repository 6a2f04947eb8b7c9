// Stand-in for the Samsung smart assistant card SDK's CardText (served by no registry): a text element of a card.
package com.samsung.android.sdk.smartassistant.cardprovider.card;

public class CardText extends CardElement {
    private final String mText;

    public CardText(String key, String text) {
        super(key);
        mText = text;
    }

    public String getText() {
        return mText;
    }
}
