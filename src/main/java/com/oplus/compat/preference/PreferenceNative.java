package com.oplus.compat.preference;

/**
 * Preference reflection
 *
 * @hide
 */
public class PreferenceNative {


    /**
     * Private constructor, so this holder class is never instantiated.
     */
    private PreferenceNative() {
    }
}
