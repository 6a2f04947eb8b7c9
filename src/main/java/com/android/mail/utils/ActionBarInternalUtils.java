package com.android.mail.utils;

import android.content.Context;
import android.content.res.Resources;
import android.text.TextUtils;

/**
 * Looks up internal resource ids of the framework for the ActionBar.
 */
public class ActionBarInternalUtils {
    private static String TAG = "ActionBarInternalUtils";
    /**
     * get the InternalResourceId of the extends sdk.
     * @param context the mContext
     * @param viewId the view ID of InternalResourceId.
     * @return the InternalResourceId of the view
     */
    public static int getInternalResourceId(Context context, String viewId) {
        // Zero is the result both for a null context or empty name and for a name the framework
        // does not define, so callers must treat 0 as "no id".
        int viewResourceId = 0;
        if (null != context && !TextUtils.isEmpty(viewId)) {
            Resources resources = context.getResources();
            // Only the "android" package is searched, and only for resources of type "id".
            viewResourceId = resources.getIdentifier(viewId, "id", "android");
            return viewResourceId;
        }
        return viewResourceId;
    }
}
