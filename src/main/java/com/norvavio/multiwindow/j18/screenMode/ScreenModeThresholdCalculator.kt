/*
 * Classifies the window as LARGE when, measured in dp, its longer side exceeds 640 and its shorter
 * side exceeds 480. Orientation does not matter; any other size is NORMAL.
 */
package com.norvavio.multiwindow.j18.screenMode

import android.app.Activity
import com.norvavio.multiwindow.main.ScreenMode
import miuix.autodensity.DensityUtil

/**
 * 采用阈值法，综合判断屏幕的长宽大概是什么尺寸，
 * SplitLayout 根据此模式适配不同的展示方式
 */
class ScreenModeThresholdCalculator: ScreenModeCalculator {

    override fun calculate(activity: Activity): ScreenMode {
        val resources = activity.resources ?: return ScreenMode.NaN
        val currentWidth = resources.displayMetrics.widthPixels
        val currentHeight = resources.displayMetrics.heightPixels
        // When DensityUtil.DEFAULT_DPI is set (not -1), the density is that dpi over the 160 dpi
        // baseline instead of the metrics density. Example: 1600 by 2560 px at 320 dpi is 800 by
        // 1280 dp, which is LARGE.
        val density = if (DensityUtil.DEFAULT_DPI != -1) {
            DensityUtil.DEFAULT_DPI / 160.0f
        } else {
            resources.displayMetrics.density
        }
        val widthDp = currentWidth / density
        val heightDp = currentHeight / density

        return if (widthDp.coerceAtLeast(heightDp) > LARGE_SIDE_THRESHOLD && widthDp.coerceAtMost(heightDp) > SMALL_SIDE_THRESHOLD) {
            ScreenMode.LARGE
        } else {
            ScreenMode.NORMAL
        }
    }
}

const val LARGE_SIDE_THRESHOLD = 640  // 较大边需要大于该值，才显示左右两页
const val SMALL_SIDE_THRESHOLD = 480  // 较小边需要大于该值，才显示左右两页
