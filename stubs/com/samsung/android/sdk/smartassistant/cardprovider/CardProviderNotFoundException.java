// Stand-in for the Samsung smart assistant card SDK's exception (served by no registry): the app is not registered
// as a card provider with the assistant.
package com.samsung.android.sdk.smartassistant.cardprovider;

public class CardProviderNotFoundException extends Exception {
    public CardProviderNotFoundException(String message) {
        super(message);
    }
}
