// Stand-in for the Samsung smart assistant card SDK's CardImage (served by no registry): a picture element of a card,
// given as a bitmap (or as a file path, which the card manager prefers).
package com.samsung.android.sdk.smartassistant.cardprovider.card;

import android.graphics.Bitmap;

public class CardImage extends CardElement {
    private final Bitmap mImage;

    public CardImage(String key, Bitmap image) {
        super(key);
        mImage = image;
    }

    public Bitmap getImage() {
        return mImage;
    }

    /** A picture given as a bitmap has no file path. */
    public String getImagePath() {
        return null;
    }
}
