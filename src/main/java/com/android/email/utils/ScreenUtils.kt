/*
 * Answers questions about the display and the app's window: pixel sizes, dp-to-pixel conversion,
 * and whether the screen counts as large, medium, square, tablet, folded or zoomed. Size checks
 * prefer a context's configuration, converting its dp values with dpToPixels. They fall back to
 * the default display's metrics, read through the window service, when no usable context is given.
 * Several methods that take a nullable context resolve it through
 * ResourcesUtils.getContextOrDefault. Two values persist across calls: a scale that callers store
 * and read back, and the tablet feature flag, which is fetched once and then reused.
 */
package com.android.email.utils

import android.content.Context
import android.content.res.Configuration
import android.util.DisplayMetrics
import android.util.TypedValue
import android.view.WindowManager

import androidx.annotation.VisibleForTesting

import com.android.email.R
import com.android.email.feature.SystemSettingsUsage
import com.android.email.oplusui.utils.StatusBarUtil
import com.android.email.ui.MailActivity
import com.android.email.view.EmailDrawerView
import com.garberex.appcompat.grid.COUIResponsiveUtils
import com.heytap.addon.content.OplusFeatureConfigManager
import com.oplus.zoomwindow.OplusZoomWindowManager

import kotlin.math.abs
import kotlin.math.roundToInt

/**
 * Common utility methods used for interacting with the screen.
 */
object ScreenUtils {
    private const val TAG = "ScreenUtils"

    /**
     * Holds whatever was last passed to setCachedScale; reads before any set return 0.
     */
    private var sScale = 0f

    /**
     * Null until isTabletDevice first queries the feature flag; after that, the stored answer is
     * returned without asking again.
     */
    private var tabletCache: Boolean? = null

    @JvmStatic
    fun isLargeDiagonalScreen(): Boolean {
        val dm = getDisplayMetrics()
        // widthPixels / xdpi gives inches along each axis, and the diagonal is their hypotenuse.
        // For example, 1200 px and 1600 px at 200 dpi give 6 and 8 inches, a 10-inch diagonal,
        // which passes the 7-inch threshold.
        return Math.sqrt(Math.pow((dm.widthPixels / dm.xdpi).toDouble(), 2.0) +
                Math.pow((dm.heightPixels / dm.ydpi).toDouble(), 2.0)) >= 7.0
    }

    @JvmStatic
    fun isDrawerShownOnTablet(context: Context?, emailDrawerView: EmailDrawerView): Boolean {
        // True only when the responsive check calls the screen large and the drawer is open; on a
        // small screen the drawer is never asked.
        return isLargeScreenOrTablet(context) && emailDrawerView.isDrawerOpened()
    }

    /**
     * Falls back to the application resources' metrics when the context or its resources are null.
     */
    @JvmStatic
    private fun Context?.getDisplayMetricsOrDefault(): DisplayMetrics =
        this?.resources?.displayMetrics ?: ResourcesUtils.getResources2().displayMetrics

    fun setCachedScale(scale: Float) {
        sScale = scale
    }

    @JvmStatic
    fun isLegacyUi(): Boolean = false

    @JvmStatic
    fun isTabletUi(): Boolean = isTabletUiEnabled()

    /**
     * Reads the boolean resource from the given context, or from the context that
     * getContextOrDefault picks for null, so the value follows the resource qualifiers in effect
     * there.
     */
    @JvmStatic
    @JvmOverloads
    fun isTabletUiEnabled(context: Context? = null): Boolean =
        ResourcesUtils.getBoolean(ResourcesUtils.getContextOrDefault(context), R.bool.use_tablet_ui)

    @JvmStatic
    fun dpToPx(dp: Float): Int = ResourcesUtils.getApplicationContext().dpToPixels(dp)

    @JvmStatic
    fun dpToPx(dp: Int): Int = dpToPx(dp.toFloat())

    @JvmStatic
    fun Context.dpToPixels(dp: Float): Int {
        val dm = getDisplayMetricsOrDefault()
        // applyDimension multiplies dp by the density. For example, 1.5 dp at density 3 is 4.5,
        // which gives 5, and -1.5 dp gives -5 rather than the -4 that plain roundToInt returns.
        val value = TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, dp, dm)
        // Round the magnitude and keep the sign, so negative values round symmetrically.
        return abs(value).roundToInt() * (if (value >= 0f) 1 else -1)
    }

    @JvmStatic
    fun Context.dpToPixels(dp: Int): Int = dpToPixels(dp.toFloat())

    @JvmStatic
    fun getDarkModeStyle(): Int {
        // Each call re-reads the system setting; nothing is cached.
        val darkModeStyle = SystemSettingsUsage.DARKMODE_STYLE.getInt(ResourcesUtils.getContentResolver(), 0)
        LogUtils.debug(TAG, "getDarkModeStyle: $darkModeStyle")
        return darkModeStyle
    }

    @JvmStatic
    @VisibleForTesting
    fun getDisplayMetrics(): DisplayMetrics {
        val dm = DisplayMetrics()
        // The window manager comes from the application context, so these are the default
        // display's metrics, not one window's; getScreenWidth and getScreenHeight build on this.
        val wm = ServiceUtils.getService<Any?>(Context.WINDOW_SERVICE) as WindowManager
        wm.defaultDisplay.getMetrics(dm)
        return dm
    }

    fun getCachedScale(): Float = sScale

    @JvmStatic
    fun getDragRange(activity: MailActivity): Float {
        // The resource value is used as a fraction of the activity's width.
        val persent = ResourcesUtils.getDimension(R.dimen.primary_pane_width_percent)
        val sideMaxWidth = ResourcesUtils.getDimensionPixelSize(R.dimen.max_list_primary_pane_width).toFloat()
        val screenWidth = getScreenWidthForContext(activity)
        val percentFour = screenWidth * persent
        // The drag range is the smaller of that fraction and the maximum pane width. For example,
        // a 1000 px window at 0.4 gives 400, which is capped to 360 if the maximum is 360.
        val result = if (percentFour >= sideMaxWidth) sideMaxWidth else percentFour

        LogUtils.debug(
            TAG, "getDragRange sideMaxWidth:$sideMaxWidth " +
                    "screenWidth:$screenWidth percentFour:$percentFour result:$result"
        )
        return result
    }

    @JvmStatic
    fun getPrimaryPaneWidth(): Int {
        // Clamps a fraction of the display width between the minimum and maximum pane widths. With
        // a 300 minimum, a 500 maximum and 0.4: a 1000 px display gives 400, 600 px keeps 300, and
        // 2000 px gives 500.
        var w = ResourcesUtils.getDimensionPixelOffset(R.dimen.min_primary_pane_width)
        val maxWidth = ResourcesUtils.getDimensionPixelOffset(R.dimen.max_primary_pane_width)
        val percent = ResourcesUtils.getDimension(R.dimen.primary_pane_width_percent)
        val parentWidth = getScreenWidth() * percent
        if (parentWidth <= w) {
            w = w
        } else if (parentWidth >= maxWidth) {
            w = maxWidth
        } else {
            w = parentWidth.toInt()
        }
        return w
    }

    @JvmStatic
    fun getScreenHeight(): Int {
        val dm = getDisplayMetrics()
        return dm.heightPixels
    }

    @JvmStatic
    fun getScreenHeightForContext(context: Context?): Int {
        // Uses the configuration's height in dp, converted with this context's density, so the
        // result follows the configuration rather than the physical display. The whole default
        // display is used only when the context is null.
        if (context != null && context.resources != null && context.resources.configuration != null) {
            return context.dpToPixels(context.resources.configuration.screenHeightDp)
        }

        return getScreenHeight()
    }

    @JvmStatic
    fun getScreenWidth(): Int {
        return getDisplayMetrics().widthPixels
    }

    @JvmStatic
    fun getScreenWidthForContext(context: Context?): Int {
        // Same approach as getScreenHeightForContext, for width.
        if (context != null && context.resources != null && context.resources.configuration != null) {
            return context.dpToPixels(context.resources.configuration.screenWidthDp)
        }

        return getScreenWidth()
    }

    /**
     * The width of the application's window in pixels, from its configuration.
     */
    @JvmStatic
    fun getWindowWidth(): Int = getScreenWidthForContext(ResourcesUtils.getApplicationContext())

    @JvmStatic
    fun isCurrentZoomMode(context: Context): Boolean {
        try {
            // Anything thrown here ends in false, including linkage errors, since Throwable is
            // caught.
            val manager = OplusZoomWindowManager.getInstance()?.currentZoomWindowState
            if (manager != null) {
                val packageName = context.applicationInfo.packageName
                val zoomPackageName = manager.zoomPkg
                val isWindowShown = manager.windowShown
                // True only when the zoom window belongs to this app's package and is currently
                // shown.
                return (packageName == zoomPackageName) && isWindowShown
            }
        } catch (t: Throwable) {
            LogUtils.debug(TAG, "isCurrentZoomMode Exception: ${t.message}")
        }
        return false
    }

    @JvmStatic
    fun isLargeScreen(context: Context?): Boolean {
        // Uses the default flag, so only the responsive width check applies and the tablet UI
        // resource is not consulted.
        return isLargeScreenOrTablet(context)
    }

    @JvmStatic
    fun isLargeScreenOrTablet(
        context: Context?,
        isSupportLargeScreen: Boolean = true
    ): Boolean {
        val ctx = ResourcesUtils.getContextOrDefault(context)
        // With the flag true, only the current pixel width decides; with false, a context whose
        // tablet UI resource is set also counts as large.
        return if (isSupportLargeScreen) {
            COUIResponsiveUtils.isLargeScreen(ctx, ctx.resources.displayMetrics.widthPixels)
        } else {
            COUIResponsiveUtils.isLargeScreen(ctx, ctx.resources.displayMetrics.widthPixels) ||
                    isTabletUiEnabled(context)
        }
    }

    /**
     * A window from 600dp wide up to the large screen's width is a medium one.
     */
    @JvmStatic
    fun isMediumScreen(context: Context?): Boolean {
        val ctx = ResourcesUtils.getContextOrDefault(context)
        val dm = ctx.resources.displayMetrics
        // Pixels divided by density give dp. For example, 1800 px at density 2.5 is 720 dp, which
        // counts as medium unless the responsive check already calls the screen large.
        return !isLargeScreen(ctx) && dm.widthPixels / dm.density >= 600
    }

    @JvmStatic
    fun isLandscape(context: Context?): Boolean =
        ResourcesUtils.isLandscape(ResourcesUtils.getContextOrDefault(context))

    @JvmStatic
    fun isWideLayout(context: Context): Boolean {
        return isLargeScreenLayout(context) || isSquareScreen(context)
    }

    @JvmStatic
    fun isTabletNotFolded(): Boolean {
        // A tablet device counts only while the folding setting is not 1.
        return !isFoldingModeOn() && isTabletDevice()
    }

    @JvmStatic
    fun isFoldingModeOn(): Boolean {
        val foldingMode =
            SystemSettingsUsage.SYSTEM_FOLDING_MODE.getInt(ResourcesUtils.getContentResolver()) == 1
        return foldingMode
    }

    @JvmStatic
    fun isSquareScreen(context: Context): Boolean {
        // Compares the configuration's width and height in pixels; within 200 px counts as square.
        // For example, 1800 by 1900 is square, while 1080 by 2400 is not.
        return abs(
            getScreenWidthForContext(context) -
                    getScreenHeightForContext(context)
        ) < 200
    }

    @JvmStatic
    fun isZoomRestricted(context: Context?): Boolean {
        // Only tablets, or devices with the folding setting on, are checked; there the app counts
        // as restricted unless it is currently shown in the zoom window.
        return if (isTabletDevice() || isFoldingModeOn()) {
            !isCurrentZoomMode(ResourcesUtils.getContextOrDefault(context))
        } else {
            false
        }
    }

    @JvmStatic
    fun isStatusBarHidden(context: Context?): Boolean {
        return (StatusBarUtil.computeStatusBarHeight(context) == 0)
    }

    @JvmStatic
    fun isSupportZoomModeByPackage(packageName: String?): Boolean {
        try {
            val mgr = OplusZoomWindowManager.getInstance()
            // Any throwable from this call is logged and turned into false.
            return mgr.isSupportZoomMode(packageName, 0, "com.android.email", null)
        } catch (t: Throwable) {
            LogUtils.debug(TAG, "isSupportZoomModeByPackage targetPackage: $packageName Exception: ${t.message}")
        }
        return false
    }

    @JvmStatic
    fun isLargeScreenLayout(context: Context): Boolean {
        // Masking keeps only the size bits, so LARGE and every larger size class pass.
        if ((context.resources.configuration.screenLayout and Configuration.SCREENLAYOUT_SIZE_MASK) >= Configuration.SCREENLAYOUT_SIZE_LARGE) {
            return true
        }
        return false
    }

    @JvmStatic
    fun isTabletDevice(): Boolean {
        // The feature lookup runs only on the first call; later calls return the cached answer.
        if (tabletCache == null) {
            tabletCache =
                OplusFeatureConfigManager.getInstance(ResourcesUtils.getApplicationContext()).hasFeature("oplus.hardware.type.tablet")
        }
        return tabletCache!!
    }
}
