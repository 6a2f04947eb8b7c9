/*
 * Controls the window navigation bar for activities, fragments and plain windows: its color, its
 * light/contrast appearance, and whether content draws behind it (edge-to-edge). Activity and
 * fragment entry points first run a skip check (isActivityNavigationBarApplicable via
 * isNavigationBarApplicable). That check returns true, and so aborts the call, unless the device
 * passes isLegacyNavigationBarDevice and the activity is not in picture-in-picture. The fit path
 * then reads system settings to decide whether the bar is hidden, clears or sets edge-to-edge, and
 * picks a color by screen size and flags. It hands the result to setWindowNavigationBarColor or
 * updateNavigationBarAppearance. The height helpers use window metrics on R and later, and the
 * framework dimen resource before that.
 */
package com.android.email.oplusui.utils

import android.annotation.SuppressLint
import android.app.Activity
import android.content.ContentResolver
import android.content.Context
import android.graphics.Color
import android.os.Build
import android.view.View
import android.view.Window
import androidx.annotation.ColorInt
import androidx.annotation.VisibleForTesting
import androidx.appcompat.app.AppCompatActivity
import androidx.fragment.app.Fragment
import androidx.lifecycle.lifecycleScope
import com.android.email.R
import com.android.email.feature.SystemSettingsUsage
import com.android.email.utils.AndroidVersion
import com.android.email.utils.LogUtils
import com.android.email.utils.OplusVersion
import com.android.email.utils.ResourcesUtils
import com.android.email.utils.ScreenUtils
import com.android.email.utils.WindowMetricsHelper
import kotlinx.coroutines.launch

/**
 * 【oplusui】导航栏工具类
 *
 */

object NavigationBarUtil {


    /**
     * 设置window的导航栏颜色
     *
     * @param statusBarColor 导航栏颜色
     * @param enableContrast 是否启用对比度
     */
    @JvmStatic
    @JvmOverloads
    fun Window.setWindowNavigationBarColor(@ColorInt statusBarColor: Int, enableContrast: Boolean) {
        // Any Throwable from the window calls is caught and only logged, so callers never see a
        // failure from here.
        try {
            // A transparent color is taken as a request for a transparent bar with contrast
            // handling, not as a plain color; every other value is set as given.
            if (statusBarColor == Color.TRANSPARENT) {
                updateNavigationBarAppearance(enableContrast)
            } else {
                navigationBarColor = statusBarColor
            }
        } catch (e: Throwable) {
            LogUtils.debugThrowable(TAG, e, "window setNavigationBarColor failure.")
        }
    }

    /** Apply navigation bar contrast for applicable activities. */
    @JvmStatic
    @JvmOverloads
    fun Activity.applyActivityNavigationBarContrast(
        enableContrast: Boolean
    ) {
        // A true result means the device or the picture-in-picture state rules out navigation bar
        // changes, so nothing is touched.
        if (isActivityNavigationBarApplicable()) {
            return
        }
        window?.updateNavigationBarAppearance(enableContrast)
    }

    /** 启用或关闭导航条对比度. */
    @JvmStatic
    @JvmOverloads
    fun Window.updateNavigationBarAppearance(enableContrast: Boolean) {
        // The appearance flags change only while system settings report the bar as shown; the
        // color below is reset in either case.
        if (!isWindowNavigationBarHidden(this)) {
            if (enableContrast) {
                // ORs in the light navigation bar flag so the existing decor view flags stay set;
                // contrast enforcement is left as it was in this branch.
                decorView.systemUiVisibility =
                    decorView.systemUiVisibility or View.SYSTEM_UI_FLAG_LIGHT_NAVIGATION_BAR
            } else {
                // Turns off the platform's contrast enforcement for the transparent bar.
                this.setNavigationBarContrastEnforced(false)
            }
        }
        // Runs on every call, so the bar ends up transparent even when settings report it hidden.
        this.navigationBarColor = Color.TRANSPARENT
    }

    /** Apply navigation bar fitting for fragment hosts. */
    @JvmStatic
    @JvmOverloads
    fun Fragment.applyFragmentNavigationBarFit(
        isWindowFits: Boolean,
        ignoreTablet: Boolean = false,
        needLight: Boolean = false,
        needCardColor: Boolean = false
    ) {
        // A fragment with no activity also returns true here, so detached fragments are skipped.
        if (isFragmentNavigationBarApplicable()) {
            return
        }
        activity?.applyNavigationBarFit(
            isWindowFits = isWindowFits,
            ignoreTablet = ignoreTablet,
            needLight = needLight,
            needCardColor = needCardColor
        )
    }

    /** Apply navigation bar fitting for activities with default options. */
    @JvmStatic
    @JvmOverloads
    fun Activity.setActivityNavigationBarFit(
        isWindowFits: Boolean,
    ) {
        // Takes the defaults of applyNavigationBarFit: no tablet skip, no light appearance, no
        // forced apply and no card color.
        applyNavigationBarFit(
            isWindowFits = isWindowFits
        )
    }

    /** Apply navigation bar fitting rules for applicable activities. */
    @JvmStatic
    @JvmOverloads
    fun Activity.applyNavigationBarFit(
        isWindowFits: Boolean,
        ignoreTablet: Boolean = false,
        needLight: Boolean = false,
        forceApply: Boolean = false,
        needCardColor: Boolean = false
    ) {
        if (isActivityNavigationBarApplicable()) {
            return
        }
        // With the bar hidden according to the settings checks below, the fit path runs only when
        // forced; otherwise the window gets a transparent bar and goes edge-to-edge.
        if (isActivityNavigationBarHidden()) {
            if (forceApply) {
                applyNavigationBarWithFit(
                    isWindowFits = isWindowFits,
                    ignoreTablet = ignoreTablet,
                    needLight = needLight,
                    forceApply = forceApply,
                    needCardColor = needCardColor
                )
            } else {
                resetActivityNavigationBar(needLight)
            }
            return
        }
        // Visible bar: forceApply is passed as false, so on large screens
        // applyNavigationBarWithFit uses the default color instead of the per-screen rules.
        applyNavigationBarWithFit(
            isWindowFits = isWindowFits,
            ignoreTablet = ignoreTablet,
            needLight = needLight,
            forceApply = false,
            needCardColor = needCardColor
        )
    }

    /**
     * 在生命周期协程中更新导航栏，不适应导航条时强制应用
     * @param isWindowFits true表示适应导航条
     */
    @JvmStatic
    fun AppCompatActivity.fitNavigationBarWindow(isWindowFits: Boolean) {
        // Launched in lifecycleScope, which runs on the main dispatcher and is cancelled when the
        // activity is destroyed.
        lifecycleScope.launch {
            // forceApply is the inverse of isWindowFits. If isWindowFits is false and the bar is
            // hidden, the fit path still runs and ends in applyDefaultNavigationBar. If
            // isWindowFits is true and the bar is hidden, the window is reset to edge-to-edge.
            applyNavigationBarFit(
                isWindowFits = isWindowFits,
                forceApply = !isWindowFits
            )
        }
    }

    /**
     * Gets the common navigation bar color.
     */
    @ColorInt
    fun Context.getNavigationBarColor(): Int {
        return getColor(R.color.navigation_bar_color_for_coui)
    }

    /**
     * Gets the navigation bar height.
     */
    @SuppressLint("NewApi")
    fun Context.getNavigationBarHeight(): Int {
        // On R and later the size comes from window metrics; earlier versions fall back to the
        // framework dimen resource.
        return if (AndroidVersion.isAtLeast(Build.VERSION_CODES.R)) {
            WindowMetricsHelper.navigationBarSize(this)
        } else {
            getResourceNavigationBarHeight()
        }
    }

    /**
     * Gets the screen navigation bar height for the current application window.
     */
    @SuppressLint("NewApi")
    fun getScreenNavigationBarHeight(): Int {
        return if (AndroidVersion.isAtLeast(Build.VERSION_CODES.R)) {
            // Same as getNavigationBarHeight, but always measured against the application context
            // rather than the caller's context.
            WindowMetricsHelper.navigationBarSize(ResourcesUtils.getApplicationContext())
        } else {
            getResourceNavigationBarHeight()
        }
    }

    /** 当前Activity是否隐藏导航栏. */
    fun Activity?.isActivityNavigationBarHidden(): Boolean {
        // A null activity, or one without a window, falls through to the application content
        // resolver.
        return isWindowNavigationBarHidden(this?.window)
    }

    /** 根据系统设置判断是否隐藏导航栏. */
    @JvmStatic
    @JvmOverloads
    fun isNavigationBarHidden(cr: ContentResolver = ResourcesUtils.getContentResolver()): Boolean {
        // The setting read depends on the version: navigation mode on S and later, the gesture
        // setting when the Oplus version is at least 22, otherwise the hide navigation bar
        // setting.
        return if (AndroidVersion.isAtLeast(Build.VERSION_CODES.S)) {
            cr.isFullGestureNavigation()
        } else if (OplusVersion.isOplusVersionAtLeast(22)) {
            cr.isNavigationGestureEnabled()
        } else {
            cr.isHideNavigationBarEnabled()
        }
    }

    /** 当前环境是否隐藏导航栏. */
    fun Context?.isContextNavigationBarHidden(): Boolean {
        // Only the context's content resolver is used; a null context uses the application
        // resolver instead.
        return isNavigationBarHidden(this?.contentResolver ?: ResourcesUtils.getContentResolver())
    }

    /** Checks whether the navigation bar is hidden for the given window. */
    fun isWindowNavigationBarHidden(window: Window?): Boolean {
        // The window only supplies a context, so a null window gives the same answer as the
        // application context.
        return window?.context.isContextNavigationBarHidden()
    }

    /** 当前Setting是否启用隐藏导航栏. */
    private fun ContentResolver.isHideNavigationBarEnabled(): Boolean {
        val usage = SystemSettingsUsage.HIDE_NAVIGATION_BAR_ENABLE
        // 0 is passed as the fallback value for the read.
        val flag = usage.getInt(this, 0)
        // Only the values 2 and 3 count as hidden; any other value, including the fallback 0,
        // means shown.
        return flag == 2 || flag == 3
    }

    /** 当前Setting是否启用导航栏手势. */
    private fun ContentResolver.isNavigationGestureEnabled(): Boolean {
        val usage = SystemSettingsUsage.NAVIGATION_GESTURE
        val status = usage.getInt(this, 0)
        // Only 1 counts as enabled; the fallback 0 means disabled.
        return status == 1
    }

    /** 当前Setting是否为全面屏手势导航. */
    private fun ContentResolver.isFullGestureNavigation(): Boolean {
        val usage = SystemSettingsUsage.NAVIGATION_MODE
        val mode = usage.getInt(this, 0)
        // Only mode 2 counts as full gesture navigation.
        return mode == 2
    }

    /** Applies the default navigation bar for applicable activities. */
    @JvmStatic
    @JvmOverloads
    fun Activity.applyDefaultNavigationBar(
        enableContrast: Boolean
    ) {
        if (isActivityNavigationBarApplicable()) {
            return
        }
        // enableContrast only has an effect if this color resolves to transparent, because only
        // then does setWindowNavigationBarColor go through updateNavigationBarAppearance.
        setActivityNavigationBarColorWithContrast(
            statusBarColor = getNavigationBarColor(),
            enableContrast = enableContrast
        )
    }

    /**
     * Sets the navigation bar color on activities.
     */
    @JvmStatic
    @JvmOverloads
    fun Activity.setActivityNavigationBarColor(@ColorInt statusBarColor: Int) {
        // enableContrast is left at its default of false.
        setActivityNavigationBarColorWithContrast(statusBarColor)
    }

    /** Set the navigation bar color of the activity with contrast enable. */
    @JvmStatic
    @JvmOverloads
    fun Activity.setActivityNavigationBarColorWithContrast(
        @ColorInt statusBarColor: Int,
        enableContrast: Boolean = false
    ) {
        // The skip check is repeated here because this public method is also called directly, not
        // only from paths that have already checked.
        if (isActivityNavigationBarApplicable()) {
            return
        }
        window?.let {
            it.setWindowNavigationBarColor(
                statusBarColor = statusBarColor,
                enableContrast = enableContrast
            )
        }
    }

    /** 当前Activity环境是否跳过导航栏设置(不支持或处于画中画模式时为true). */
    fun Activity.isActivityNavigationBarApplicable(): Boolean {
        // True means skip; see isNavigationBarApplicable.
        return isNavigationBarApplicable(isInPictureInPictureMode)
    }

    /** fragment所在的Activity环境是否跳过导航栏设置,无Activity时为true. */
    fun Fragment.isFragmentNavigationBarApplicable(): Boolean {
        return activity?.isActivityNavigationBarApplicable() ?: true
    }

    @VisibleForTesting
    fun isNavigationBarApplicable(inPiPMode: Boolean): Boolean {
        // True (skip) when the device fails isLegacyNavigationBarDevice or the activity is in
        // picture-in-picture; false only for a qualifying device outside picture-in-picture.
        if (!isLegacyNavigationBarDevice() || inPiPMode) {
            return true
        }
        return false
    }

    @VisibleForTesting
    fun Activity.applyNavigationBarWithFit(
        isWindowFits: Boolean,
        ignoreTablet: Boolean,
        needLight: Boolean,
        forceApply: Boolean,
        needCardColor: Boolean
    ) {
        // Content is first made to fit the system windows again, undoing an earlier
        // resetActivityNavigationBar, before any color is chosen.
        window?.clearWindowEdgeToEdge()
        // 非强制应用时,平板布局设置为全局颜色.
        if (forceApply || !ScreenUtils.isLargeScreen(this)) {
            // Example: forceApply false on a phone comes here, while forceApply false on a large
            // screen takes the default color branch; forceApply true comes here on any screen.
            applyNavigationBarForScreen(
                isWindowFits = isWindowFits,
                ignoreTablet = ignoreTablet,
                needLight = needLight,
                needCardColor = needCardColor
            )
        } else {
            applyDefaultNavigationBar(
                enableContrast = needLight
            )
        }
    }

    @VisibleForTesting
    fun Activity.applyNavigationBarForScreen(
        isWindowFits: Boolean,
        ignoreTablet: Boolean,
        needLight: Boolean,
        needCardColor: Boolean
    ) {
        val isTabletScreen = ScreenUtils.isLargeScreen(this)
        // With ignoreTablet set, large screens keep whatever color they had, although the caller
        // has already cleared edge-to-edge.
        if (ignoreTablet && isTabletScreen) {
            return
        }

        // Large screen that fits the bar: the common background color, or its card variant when
        // needCardColor is set.
        if (isWindowFits && isTabletScreen) {
            // 如果是适应导航条的大屏情况,就显示公共背景色
            setActivityNavigationBarColorWithContrast(
                statusBarColor = if (needCardColor) getCommonBgCardColor() else getCommonBgColor(),
                enableContrast = needLight
            )
        } else if (isWindowFits && !isTabletScreen) {
            if (needCardColor) {
                setActivityNavigationBarColorWithContrast(
                    statusBarColor = getCommonBgCardColor(),
                    enableContrast = needLight
                )
            } else {
                // Phone without card color: the bar is made transparent, with the requested
                // contrast handling.
                applyActivityNavigationBarContrast(
                    enableContrast = needLight
                )
            }
        } else {
            // Content that does not fit the bar gets the common navigation bar color on any screen
            // size.
            applyDefaultNavigationBar(
                enableContrast = needLight
            )
        }
    }

    @VisibleForTesting
    fun Activity.resetActivityNavigationBar(enableContrast: Boolean) {
        // The bar is made transparent first, and the window is then switched to draw behind the
        // system bars.
        applyActivityNavigationBarContrast(enableContrast)
        window?.setWindowEdgeToEdge()
    }

    /** 获取app公共背景色. */
    @ColorInt
    fun Context.getCommonBgColor(): Int {
        return getColor(R.color.common_bg_color)
    }

    /** 获取app公共卡片背景色. */
    @ColorInt
    fun Context.getCommonBgCardColor(): Int {
        return getColor(R.color.common_bg_color_card)
    }

    @VisibleForTesting
    fun getResourceNavigationBarHeight(): Int {
        // Looks up the framework navigation_bar_height dimen by name in the android package.
        val resourceId = ResourcesUtils.getResourceId(
            "navigation_bar_height",
            "dimen",
            "android"
        )
        // A non-positive id means the resource was not found, so the height is reported as 0.
        return if (resourceId <= 0) 0 else ResourcesUtils.getDimensionPixelSize(resourceId)
    }

    fun isLegacyNavigationBarDevice(): Boolean {
        // True on R and later when the Oplus version is not below 23; both checks must hold.
        return !AndroidVersion.isBefore(Build.VERSION_CODES.R) &&
                !OplusVersion.isOplusVersionBelow(23)
    }

    @SuppressLint("NewApi")
    @VisibleForTesting
    fun Window.setWindowEdgeToEdge() {
        if (AndroidVersion.isAtLeast(Build.VERSION_CODES.R)) {
            // Passing false lets content draw behind the system bars.
            setDecorFitsSystemWindows(false)
        } else {
            // Assigns rather than ORs, so these three layout flags replace any other flags already
            // on the decor view.
            decorView.systemUiVisibility = View.SYSTEM_UI_FLAG_LAYOUT_STABLE or
                    View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN or
                    View.SYSTEM_UI_FLAG_LAYOUT_HIDE_NAVIGATION
        }
    }

    @SuppressLint("NewApi")
    @VisibleForTesting
    fun Window.clearWindowEdgeToEdge() {
        if (AndroidVersion.isAtLeast(Build.VERSION_CODES.R)) {
            // Passing true restores the default, where content is laid out inside the system bars.
            setDecorFitsSystemWindows(true)
        } else {
            // Masks out only the three layout flags that setWindowEdgeToEdge sets, keeping any
            // others, such as the light navigation bar flag.
            decorView.systemUiVisibility =
                decorView.systemUiVisibility and View.SYSTEM_UI_FLAG_LAYOUT_STABLE.inv() and
                        View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN.inv() and
                        View.SYSTEM_UI_FLAG_LAYOUT_HIDE_NAVIGATION.inv()
        }
    }

    private const val TAG = "NavigationBarUtil"

}
