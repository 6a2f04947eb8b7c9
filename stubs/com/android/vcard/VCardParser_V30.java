package com.android.vcard;

/** Stand-in for the Android vCard library's parser of vCard 3.0 (no registry serves the library); it reads 4.0 too. */
public class VCardParser_V30 extends VCardParser {
    @Override
    protected boolean acceptsVersion(String version) {
        return !"2.1".equals(version.trim());
    }
}
