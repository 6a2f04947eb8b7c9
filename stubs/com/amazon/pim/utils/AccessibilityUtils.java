// Stand-in for the Amazon PIM platform's AccessibilityUtils (the device platform's library, served by no registry):
// asks the platform's accessibility manager whether touch exploration is on.
package com.amazon.pim.utils;

import android.content.Context;
import android.view.accessibility.AccessibilityManager;

public final class AccessibilityUtils {
    private AccessibilityUtils() {
    }

    public static boolean isTouchToExploreEnabled(Context context) {
        AccessibilityManager manager = (AccessibilityManager) context.getSystemService(Context.ACCESSIBILITY_SERVICE);
        return manager != null && manager.isEnabled() && manager.isTouchExplorationEnabled();
    }
}
