/*
 * Groups static helpers for edge-to-edge layout. The inset helpers act only when the SDK level is
 * above UPSIDE_DOWN_CAKE, so on API 34 and below they return without touching the view. A null
 * window or view is ignored.
 */
package com.android.email.utils

import android.os.Build
import android.view.View
import android.view.Window
import android.view.WindowManager
import androidx.core.view.ViewCompat
import kotlin.jvm.JvmStatic

object EdgeToEdgeUtils {
    @JvmStatic
    fun isEdgeToEdgeSupported(): Boolean {
        return Build.VERSION.SDK_INT > Build.VERSION_CODES.UPSIDE_DOWN_CAKE
    }

    @JvmStatic
    fun setCutoutModeAlways(window: Window?) {
        window?.attributes?.layoutInDisplayCutoutMode =
            WindowManager.LayoutParams.LAYOUT_IN_DISPLAY_CUTOUT_MODE_ALWAYS
    }

    @JvmStatic
    fun applyEdgeToEdgeInsets(view: View?) {
        if (!isEdgeToEdgeSupported()) {
            return
        }
        if (view != null) {
            // Replaces any inset listener already set on the view; clearInsetsCallback removes it
            // by passing null.
            ViewCompat.setOnApplyWindowInsetsListener(view, RootViewPersistentInsetsCallbackBottom())
        }
    }

    @JvmStatic
    fun clearInsetsCallback(view: View?) {
        if (!isEdgeToEdgeSupported()) {
            return
        }
        if (view != null) {
            ViewCompat.setOnApplyWindowInsetsListener(view, null)
        }
    }
}
