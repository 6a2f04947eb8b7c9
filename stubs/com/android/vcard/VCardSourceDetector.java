package com.android.vcard;

/**
 * Stand-in for the Android vCard library's source detector (no registry serves the library): the vCard type that
 * fits the text read, by its version (the generic 2.1 or 3.0 type; no vendor's own form is told apart).
 */
public class VCardSourceDetector implements VCardInterpreter {
    static final int TYPE_V21_GENERIC = -1073741824;
    static final int TYPE_V30_GENERIC = -1073741823;

    private int mType = TYPE_V21_GENERIC;

    public int getEstimatedType() {
        return mType;
    }

    @Override
    public void onEntryStarted() {
    }

    @Override
    public void onPropertyCreated(Property property) {
        if (property.name.equals("VERSION")) {
            mType = "2.1".equals(property.value().trim()) ? TYPE_V21_GENERIC : TYPE_V30_GENERIC;
        }
    }

    @Override
    public void onEntryEnded(String rawText) {
    }
}
