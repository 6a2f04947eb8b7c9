package com.android.vcard;

/**
 * Stand-in for the Android vCard library's entry handler (no registry serves the library): a
 * parser hands each entry it reads to its handlers, between onStart and onEnd.
 */
public interface VCardEntryHandler {
    void onStart();

    void onEntryCreated(VCardEntry entry);

    void onEnd();
}
