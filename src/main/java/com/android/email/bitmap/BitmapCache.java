package com.android.email.bitmap;

/**
 * The cache of decoded contact photos that the list rows draw from.
 */
public interface BitmapCache {
}
