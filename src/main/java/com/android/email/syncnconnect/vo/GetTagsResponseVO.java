/*
 * Result of a tag request, holding a tag list and an error bundle. The list starts empty rather
 * than null, while the bundle starts null.
 */
package com.android.email.syncnconnect.vo;

import android.os.Bundle;

import com.android.email.syncnconnect.utils.SncTag;

import java.util.ArrayList;
import java.util.List;

public class GetTagsResponseVO {

    private List<SncTag> mTagList;
    private Bundle mErrorBundle;

    public GetTagsResponseVO() {

        mTagList = new ArrayList<SncTag>();
        mErrorBundle = null;
    }

    /**
     * Stores the given list by reference, so a null argument replaces the empty default.
     */
    public final void setTagList(List<SncTag> tagList ) {

        mTagList = tagList;
    }

    public final List<SncTag> getTagList() {

        return mTagList;
    }

    public void setErrorBundle(Bundle bundle) {

        mErrorBundle = bundle;
    }

    public Bundle getErrorBundle() {

        return mErrorBundle;
    }

}
