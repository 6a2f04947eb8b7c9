/*
 * Colors the summary text of bound preference rows with one color resource, read once and cached
 * for the process.
 */
package com.amazon.kcp.pim.commonui;

import android.content.res.Resources;
import android.view.View;
import android.widget.TextView;

public class PreferenceStyleUtils {

    private static boolean sInit;
    private static int sSummaryColor;

    private static void loadResources(Resources resources) {
        if (!sInit) {
            // Later calls reuse this value even when passed other Resources.
            sSummaryColor = resources.getColor(R.color.amazon_orange);
            sInit = true;
        }
    }

    public static void stylePreference(Resources resources, View view) {
        loadResources(resources);
        TextView summaryView = (TextView) view.findViewById(android.R.id.summary);
        // Rows with no summary view are left as they are.
        if (summaryView != null) {
            summaryView.setTextColor(sSummaryColor);
        }
    }
}
