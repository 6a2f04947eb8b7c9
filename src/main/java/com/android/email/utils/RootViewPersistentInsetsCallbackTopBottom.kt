/*
 * Pads the view on the left, right and bottom with the current system-bar insets, and on top with
 * the status-bar height.
 */
package com.android.email.utils

import android.view.View
import androidx.core.view.WindowInsetsCompat

open class RootViewPersistentInsetsCallbackTopBottom : DeDuplicateInsetsCallback() {
    override fun onInsetsChanged(v: View, insets: WindowInsetsCompat) {
        val systemBars = insets.getInsets(WindowInsetsCompat.Type.systemBars())
        // Ignoring visibility keeps the top padding at the status-bar height even while the status
        // bar is hidden, so it does not change when the bar hides or shows.
        val systemBarsForStatusBarTopMargin =
            insets.getInsetsIgnoringVisibility(WindowInsetsCompat.Type.statusBars())
        v.setPadding(systemBars.left, systemBarsForStatusBarTopMargin.top, systemBars.right, systemBars.bottom)
    }
}
