package com.android.email.ui

import android.view.View
import com.google.android.material.appbar.AppBarLayout
import com.android.email.utils.isFlexibleSuitable

class StatusBarPlaceholderHelper {
    var placeholderView: View? = null
    var appBarLayout: AppBarLayout? = null

    /**
     * Removes the placeholder from the app bar and re-adds it at the top
     * when Flexible is not suitable.
     */
    fun refreshPlaceholder() {
        // Removing first keeps the placeholder from being added twice. Index 0 puts it above the
        // other app bar children.
        appBarLayout?.let { appBarLayout ->
            appBarLayout.removeView(placeholderView)
            // insert view in case Flexible is not suitable
            if (!appBarLayout.context.isFlexibleSuitable) {
                placeholderView?.let { appBarLayout.addView(it, 0) }
            }
        }
    }
}
