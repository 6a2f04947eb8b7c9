package com.android.vcard;

/** Stand-in for the Android vCard library's parser of vCard 2.1 (no registry serves the library). */
public class VCardParser_V21 extends VCardParser {
    @Override
    protected boolean acceptsVersion(String version) {
        return "2.1".equals(version.trim());
    }
}
