/*
 * Holds one href child of a DAV element under the D or lowercase d prefix; getHref and toString
 * prefer the D value.
 */
package com.amazon.syncadapter.models;

import com.google.api.client.util.Key;

public class SingleEntityTag {
    @Key(value = GenericDavConstants.Namespace.DAV + ":" + GenericDavConstants.Tags.HREF)
    private String mHref;
    @Key(value = "d:" + GenericDavConstants.Tags.HREF)
    private String mAltHref;

    public String getHref() {
        return mHref == null ? mAltHref : mHref;
    }

    @Override
    public String toString() {
        return getHref();
    }

}
