/*
 * Passes window insets on unchanged but calls onInsetsChanged only when they differ, by equals,
 * from the last insets seen, so repeated identical dispatches do no work. The first dispatch
 * always triggers it.
 */
package com.android.email.utils

import android.view.View
import androidx.core.view.OnApplyWindowInsetsListener
import androidx.core.view.WindowInsetsCompat

abstract class DeDuplicateInsetsCallback : OnApplyWindowInsetsListener {
    private var lastInsets: WindowInsetsCompat? = null

    override fun onApplyWindowInsets(view: View, insets: WindowInsetsCompat): WindowInsetsCompat {
        if (lastInsets != insets) {
            lastInsets = insets
            onInsetsChanged(view, insets)
        }
        return insets
    }

    abstract fun onInsetsChanged(view: View, insets: WindowInsetsCompat)
}
