/*
 * Holds the href of a DAV response element, accepting it under either the D or the lowercase d
 * prefix and preferring the D value when both are set.
 */
package com.amazon.syncadapter.models;

import com.google.api.client.util.Key;

public class GenericDavResponse {
    @Key(value = GenericDavConstants.Namespace.DAV + ":" + GenericDavConstants.Tags.HREF)
    private String mHref;
    @Key(value = "d:" + GenericDavConstants.Tags.HREF)
    private String mAltHref;

    public String getHref() {
        return mHref == null ? mAltHref : mHref;
    }

    @Override
    public String toString() {
        return "href=" + (mHref == null ? mAltHref : mHref) + "\n";
    }
}
