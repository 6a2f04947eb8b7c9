package com.android.email.syncnconnect.utils;

/**
 * This class holds a Sync&amp;Connect tag (a server folder of a user endpoint), as a get-tags
 * response lists it.
 */
public class SncTag {
    private String mTagId = null;
    private String mTagName = null;
    private String mUserEndpointId = null;

    public String getTagId() {
        return mTagId;
    }

    public void setTagId(String tagId) {
        mTagId = tagId;
    }

    public String getTagName() {
        return mTagName;
    }

    public void setTagName(String tagName) {
        mTagName = tagName;
    }

    public String getUserEndpointId() {
        return mUserEndpointId;
    }

    public void setUserEndpointId(String userEndpointId) {
        mUserEndpointId = userEndpointId;
    }

    @Override
    public String toString() {
        return "SncTag[tagId=" + mTagId + ", tagName=" + mTagName + ", userEndpointId="
                + mUserEndpointId + "]";
    }
}
