/*
 * Pads the view with system-bar insets on the left, right and bottom; the top padding is set to
 * zero, replacing any earlier top padding.
 */
package com.android.email.utils

import android.view.View
import androidx.core.view.WindowInsetsCompat

open class RootViewPersistentInsetsCallbackBottom : DeDuplicateInsetsCallback() {
    override fun onInsetsChanged(v: View, insets: WindowInsetsCompat) {
        val systemBars = insets.getInsets(WindowInsetsCompat.Type.systemBars())
        v.setPadding(systemBars.left, 0, systemBars.right, systemBars.bottom)
    }
}
