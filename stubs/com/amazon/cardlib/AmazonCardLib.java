package com.amazon.cardlib;

import android.content.Context;
import android.graphics.Bitmap;

import org.json.JSONObject;

/**
 * Stand-in for the Amazon device's card library, whose renderer draws a shared card (a product, a
 * book, ...) as an image. This host has no card renderer, so a card gives no image.
 */
public class AmazonCardLib {
    public Bitmap getFrontImage(Context context, JSONObject card) {
        return null;
    }
}
