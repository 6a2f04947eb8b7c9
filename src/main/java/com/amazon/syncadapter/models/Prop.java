/*
 * Maps a parsed DAV prop element onto fields for the current user principal, ctag, display name
 * and etag. Most properties have two fields keyed under different prefixes. Each of their getters
 * returns the first-prefix value and falls back to the alternate when that is null. toString joins
 * whichever values are present, with no separator.
 */
package com.amazon.syncadapter.models;

import com.google.api.client.util.Key;

public class Prop {
    @Key(value = GenericDavConstants.Namespace.DAV + ":" + GenericDavConstants.Tags.CURRENT_USER_PRINCIPAL)
    private SingleEntityTag mCurrentUserPrincipal;
    @Key(value = "d:" + GenericDavConstants.Tags.CURRENT_USER_PRINCIPAL)
    private SingleEntityTag mAltCurrentUserPrincipal;
    @Key(value = GenericDavConstants.Namespace.CALENDAR_SERVER + ":" + GenericDavConstants.Tags.GET_CTAG)
    private TextOnlyTag mCtag;
    @Key(value = "cs:" + GenericDavConstants.Tags.GET_CTAG)
    private TextOnlyTag mAltCtag;
    /**
     * The display name has no alternate-prefix field, so it is read only under the D prefix.
     */
    @Key(value = GenericDavConstants.Namespace.DAV + ":" + GenericDavConstants.Tags.DISPLAY_NAME)
    private TextOnlyTag mDisplayName;
    @Key(value = GenericDavConstants.Namespace.DAV + ":" + GenericDavConstants.Tags.GET_ETAG)
    private TextOnlyTag mEtag;
    @Key(value = "d:" + GenericDavConstants.Tags.GET_ETAG)
    private TextOnlyTag mAltEtag;
    
    public SingleEntityTag getCurrentUserPrincipalTag() {
        return mCurrentUserPrincipal == null ? mAltCurrentUserPrincipal : mCurrentUserPrincipal;
    }
    
    public TextOnlyTag getDisplayName() {
        return mDisplayName;
    }
    
    public TextOnlyTag getCtag() {
        return mCtag == null ? mAltCtag : mCtag;
    }
    

    public TextOnlyTag getEtag() {
        return mEtag == null ? mAltEtag : mEtag;
    }

    /**
     * The setters write only the primary fields, and a non-null value there wins over any
     * alternate in the getters.
     */
    protected void setCurrentUserPrincipalTag(SingleEntityTag set) { mCurrentUserPrincipal = set; }
    
    protected void setDisplayName(TextOnlyTag tot) { mDisplayName = tot; }
    
    protected void setCtag(TextOnlyTag tot) { mCtag = tot; }

    protected void setEtag(TextOnlyTag tot) {mEtag = tot; }

    @Override
    public String toString() {
        final StringBuilder value = new StringBuilder();
        // Parts are appended in the order principal, ctag, display name, etag, so a ctag of "42"
        // and an etag of "abc" give "42abc".
        SingleEntityTag singleEntityTag = getCurrentUserPrincipalTag();
        if (singleEntityTag != null) {
            value.append(singleEntityTag.toString());
        }
        TextOnlyTag textOnlyTag = getCtag();
        if (textOnlyTag != null) {
            value.append(textOnlyTag.toString());
        }
        if (mDisplayName != null) {
            value.append(mDisplayName.toString());
        }
        textOnlyTag = getEtag();
        if (textOnlyTag != null) {
            value.append(textOnlyTag.toString());
        }

        return value.toString();
    }

}
