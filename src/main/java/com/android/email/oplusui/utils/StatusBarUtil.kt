package com.android.email.oplusui.utils

import android.annotation.SuppressLint
import android.app.Activity
import android.content.Context
import android.graphics.Color
import android.graphics.drawable.Drawable
import android.view.View
import android.view.ViewGroup
import android.view.Window
import android.view.WindowManager
import android.widget.ImageView
import androidx.annotation.VisibleForTesting
import com.android.email.utils.AndroidVersion
import com.android.email.utils.ResourcesUtils
import com.android.email.utils.WindowMetricsHelper

/**
 * Window and system-bar helpers. Every Activity-based method changes only that activity's window
 * and decor view.
 */
object StatusBarUtil{
    @JvmStatic
    fun getStatusBarHeight() = readStatusBarHeightResource()

    @JvmStatic
    fun getDefaultStatusBarHeight() = computeStatusBarHeight(ResourcesUtils.getApplicationContext())

    @JvmStatic
    fun createDefaultStatusBarView(context: Context?): View =
        createStatusBarView(context)

    @JvmStatic
    fun createStatusBarView(
        context: Context?,
        drawable: Drawable? = null,
        fromResource: Boolean = true
    ): View = newImageView(context).also { imageView ->
        if (drawable != null) {
            imageView.setBackground(drawable)
        }
        // fromResource defaults to true here, so created views take their height from the
        // framework dimen, not from window metrics.
        val height = computeStatusBarHeight(context, fromResource)
        imageView.setScaleType(ImageView.ScaleType.FIT_XY)
        // Full width, status-bar height. The view keeps whatever background was passed in.
        imageView.setLayoutParams(createLayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, height))
    }

    @SuppressLint("NewApi")
    @JvmStatic
    fun getStatusBarHeightFor(context: Context?): Int =
        computeStatusBarHeight(context)

    @SuppressLint("NewApi")
    @JvmStatic
    fun computeStatusBarHeight(
        context: Context?,
        fromResource: Boolean = false
    ): Int =
        when {
            fromResource -> getStatusBarHeight()
            AndroidVersion.isAtLeast(30) ->
                WindowMetricsHelper.statusBarSize(ResourcesUtils.getContextOrDefault(context))

            else ->
                getStatusBarHeight()
        }

    @JvmStatic
    fun updateStatusBarIconMode(activity: Activity) {
        activity.window.decorView.run {
            systemUiVisibility = when {
                // Only the light status-bar bit is touched here. Every other flag, including the
                // light navigation-bar bit, is kept.
                ResourcesUtils.isNightMode(activity) ->
                    systemUiVisibility and View.SYSTEM_UI_FLAG_LIGHT_STATUS_BAR.inv()

                else -> systemUiVisibility or View.SYSTEM_UI_FLAG_LIGHT_STATUS_BAR
            }
        }
    }

    /**
     * Transparent the status bar and make [activity] draw under the status bar. It will also
     * add [View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN] to view root in [activity].
     */
    @JvmStatic
    @JvmOverloads
    fun setTransparentStatusBar(activity: Activity) =
        setStatusBarTransparent(activity)

    /**
     * Transparent the status bar and make [activity] draw under the status bar. It will also
     * add [View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN] to view root in [activity] if [transparent] is true.
     */
    @JvmStatic
    @JvmOverloads
    fun setStatusBarTransparent(activity: Activity, transparent: Boolean = true) =
        applyTransparentStatusBar(activity, false, transparent)

    /**
     * Transparent the status bar and make [activity] draw under the status bar. It will also
     * add [View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN] and, outside night mode,
     * [View.SYSTEM_UI_FLAG_LAYOUT_STABLE] if [lightStatusBar] is true or
     * [View.SYSTEM_UI_FLAG_LIGHT_STATUS_BAR] otherwise to view root in [activity].
     */
    @JvmStatic
    @JvmOverloads
    fun applyStatusBarMode(activity: Activity, lightStatusBar: Boolean) =
        applyTransparentStatusBar(activity, lightStatusBar)

    /**
     * Transparent the status bar and make [activity] draw under the status bar. It will also
     * add ([View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN] if [fullScreen] is true) and, outside night mode,
     * ([View.SYSTEM_UI_FLAG_LAYOUT_STABLE] if [lightStatusBar] is true, else
     * [View.SYSTEM_UI_FLAG_LIGHT_STATUS_BAR]) to view root in [activity].
     */
    @JvmStatic
    @JvmOverloads
    fun applyTransparentStatusBar(
        activity: Activity,
        lightStatusBar: Boolean = false,
        fullScreen: Boolean = true
    ) {
        makeWindowTransparent(activity)
        applySystemUiFlags(activity, fullScreen, lightStatusBar)
    }

    /**
     * Adjust [view] height by status bar height.
     */
    @JvmStatic
    fun adjustViewToStatusBarHeight(context: Context?, view: View) {
        view.apply {
            layoutParams = layoutParams.also {
                // The view must already have layout params. Assigning them back, not just mutating
                // them, makes the view lay out again with the new height.
                it.height = computeStatusBarHeight(context, true)
            }
        }
    }

    @VisibleForTesting
    fun newImageView(context: Context?) = ImageView(context)

    @VisibleForTesting
    fun createLayoutParams(width: Int, height: Int) = ViewGroup.LayoutParams(width, height)

    @VisibleForTesting
    fun readStatusBarHeightResource(): Int {
        val res = ResourcesUtils.getResourceId(
            name = "status_bar_height",
            defType = "dimen",
            defPackage = "android"
        )
        // A non-positive id means the dimen was not found, so the height is 0 instead of a failed
        // lookup.
        return if (res <= 0) 0 else ResourcesUtils.getDimensionPixelSize(res)
    }

    @VisibleForTesting
    fun applySystemUiFlags(activity: Activity, fullScreen: Boolean, lightStatusBar: Boolean) {
        activity.window.decorView.apply {
            //set full screen flag first
            if (fullScreen) {
                // This assigns rather than ORs, so every flag set earlier on the decor view is
                // dropped. With fullScreen false, the existing flags survive into the step below.
                systemUiVisibility = View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN
            }

            // Only one branch applies. In night mode neither LAYOUT_STABLE nor LIGHT_STATUS_BAR is
            // added.
            systemUiVisibility = when {
                //clear light status and navigation bar flags in night mode
                ResourcesUtils.isNightMode(activity) ->
                    systemUiVisibility and (View.SYSTEM_UI_FLAG_LIGHT_STATUS_BAR or
                            View.SYSTEM_UI_FLAG_LIGHT_NAVIGATION_BAR).inv()

                lightStatusBar -> systemUiVisibility or
                        View.SYSTEM_UI_FLAG_LAYOUT_STABLE

                else -> systemUiVisibility or View.SYSTEM_UI_FLAG_LIGHT_STATUS_BAR
            }
        }
    }

    /**
     * Making window transparent.
     */
    @VisibleForTesting
    fun makeWindowTransparent(activity: Activity): Window = activity.window.apply {
        statusBarColor = Color.TRANSPARENT
        // Only the status bar becomes transparent; the navigation bar is painted white.
        navigationBarColor = Color.WHITE
        // The window paints statusBarColor and navigationBarColor only while this flag is set.
        addFlags(WindowManager.LayoutParams.FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS)
    }
}
