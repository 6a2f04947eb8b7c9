/*
 * Maps a subject to its aggregation form through AggregationHelper and never returns null.
 */
package com.huawei.emailcommon.utility;

import android.content.res.Resources;

public class SubjectFilter {
    /**
     * The arguments are ignored, and the filter keeps no state.
     */
    public SubjectFilter(Resources res, int... stringIds) {
        // do nothing
    }

    public String doFilter(String originSubject) {
        String result = AggregationHelper.getAggregationSubject(originSubject);
        if (result == null) {
            result = "";
        }
        return result;
    }
}
