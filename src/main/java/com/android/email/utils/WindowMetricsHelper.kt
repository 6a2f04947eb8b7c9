/*
 * Reads system-bar sizes from a window's WindowMetrics, which needs API 30. currentWindowMetrics
 * gets the metrics from the WindowManager. The inset getters ignore whether a bar is visible, and
 * maxEdge reduces the insets to one size in pixels.
 */
package com.android.email.utils

import android.content.Context
import android.graphics.Insets
import android.view.WindowInsets
import android.view.WindowManager
import android.view.WindowMetrics
import androidx.annotation.RequiresApi
import kotlin.jvm.JvmStatic
import kotlin.math.max

/**
 * A set of static methods used to access particular elements of [WindowMetrics].
 */
@RequiresApi(30)
object WindowMetricsHelper {

    @JvmStatic
    fun navigationBarInsets(windowMetrics: WindowMetrics): Insets {
        // The insets ignore visibility, so a bar that is hidden for now still reports its size.
        return windowMetrics.windowInsets.getInsetsIgnoringVisibility(
                WindowInsets.Type.navigationBars()
        )
    }

    @JvmStatic
    fun navigationBarSize(context: Context): Int = navigationBarSize(currentWindowMetrics(context))

    @JvmStatic
    fun navigationBarSize(windowMetrics: WindowMetrics): Int =
            maxEdge(navigationBarInsets(windowMetrics))

    /**
     * Whichever edge the bar sits on gives the size. For example, (0, 0, 0, 48) gives 48, and a
     * side bar of (0, 0, 126, 0) gives 126.
     */
    @JvmStatic
    fun maxEdge(edgeInsets: Insets): Int =
            max(max(edgeInsets.left, edgeInsets.top), max(edgeInsets.right, edgeInsets.bottom))

    @JvmStatic
    fun statusBarInsets(windowMetrics: WindowMetrics): Insets {
        return windowMetrics.windowInsets.getInsetsIgnoringVisibility(
                WindowInsets.Type.statusBars()
        )
    }

    @JvmStatic
    fun statusBarSize(context: Context): Int = statusBarSize(currentWindowMetrics(context))

    @JvmStatic
    fun statusBarSize(windowMetrics: WindowMetrics): Int =
            maxEdge(statusBarInsets(windowMetrics))

    @JvmStatic
    fun currentWindowMetrics(context: Context): WindowMetrics {
        // The cast needs the window service of the given context. currentWindowMetrics follows
        // that window's current size.
        val wm = ServiceUtils.getSystemService(context, Context.WINDOW_SERVICE) as WindowManager
        return wm.currentWindowMetrics
    }
}
