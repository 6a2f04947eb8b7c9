// Stand-in for the Samsung smart assistant card SDK's exception (served by no registry): the assistant did not take
// a card name.
package com.samsung.android.sdk.smartassistant.cardprovider;

public class CardNameNotFoundException extends Exception {
    public CardNameNotFoundException(String message) {
        super(message);
    }
}
