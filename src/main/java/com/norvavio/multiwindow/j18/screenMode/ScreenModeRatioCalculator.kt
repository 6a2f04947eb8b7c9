/*
 * Classifies the activity window as LARGE or NORMAL by comparing its current pixel size with the
 * full screen size from Utility. A multi-window window whose width and its height plus navigation
 * bar both differ from the screen by 1% or more is treated as free-form and is always NORMAL.
 * Otherwise the window is LARGE only when it spans more than half the screen width.
 */
package com.norvavio.multiwindow.j18.screenMode

import android.app.Activity
import android.content.Context
import android.content.res.Resources
import android.util.DisplayMetrics
import android.util.TypedValue
import android.view.WindowManager
import com.velberia.emailcommon.utility.Utility
import com.norvavio.multiwindow.main.ScreenMode
import kotlin.math.abs

/**
 * 采用比例法，将折叠屏双层 或者 平板多窗口模式下 根据对称屏宽度进一步划分为两种模式
 * SplitLayout 根据此模式适配不同的展示方式
 */
class ScreenModeRatioCalculator: ScreenModeCalculator {

    override fun calculate(activity: Activity): ScreenMode {
        val resources = activity.resources ?: return ScreenMode.NaN
        val currentWidth = resources.displayMetrics.widthPixels
        val currentHeight = resources.displayMetrics.heightPixels
        val normalWidth = Utility.getScreenSizeWidth(activity)
        val normalHeight = Utility.getScreenSizeHeight(activity)
        // Adding the navigation bar height means a window that differs from the screen only by
        // that bar is not counted as free-form.
        val isFreeFormWindow = activity.isInMultiWindowMode && !toleranceEquals(normalWidth, currentWidth)
                && !toleranceEquals(normalHeight, currentHeight + getNavigationBarHeight(resources, activity))
        return if (isFreeFormWindow) {
            ScreenMode.NORMAL
        }else if (currentWidth.toFloat() /normalWidth > LARGE_SCREEN_RATIO_THRESHOLD) {
            ScreenMode.LARGE
        } else {
            ScreenMode.NORMAL
        }
    }

    /**
     * Reads the platform navigation_bar_height dimension and converts it to pixels with the
     * default display's metrics. Returns 0 when that resource is absent.
     */
    private fun getNavigationBarHeight(resources: Resources, context: Context): Int {
        val resourceId = resources.getIdentifier("navigation_bar_height", "dimen", "android")
        var navigationBarHeight = 0
        if (resourceId > 0) {
            val tv = TypedValue()
            resources.getValue(resourceId, tv, true)
            val windowManager = context.getSystemService(Context.WINDOW_SERVICE) as WindowManager
            val display = windowManager.defaultDisplay
            val metrics = DisplayMetrics()
            display.getMetrics(metrics)
            navigationBarHeight = TypedValue.complexToDimensionPixelSize(tv.data, metrics)
        }
        return navigationBarHeight
    }

    /**
     * True when a is within 1% of b, relative to b. For example, 1990 against 2000 gives 0.005. A
     * b of zero yields Infinity or NaN, so the result is false.
     */
    private fun toleranceEquals(a: Int, b: Int) = abs(a.toFloat() / b - 1) < 0.01f
}

const val LARGE_SCREEN_RATIO_THRESHOLD = 0.5f  // 对称屏平板、平板横屏1:1的临界点
