package com.android.email.bitmap;

/**
 * Looks up the photos of the contacts that the list rows show.
 */
public interface ContactResolver {
}
