package com.android.vcard;

/** Stand-in for the Android vCard library's entry counter (no registry serves the library). */
public class VCardEntryCounter implements VCardInterpreter {
    private int mCount;

    public int getCount() {
        return mCount;
    }

    @Override
    public void onEntryStarted() {
    }

    @Override
    public void onPropertyCreated(Property property) {
    }

    @Override
    public void onEntryEnded(String rawText) {
        mCount++;
    }
}
