/*
 * Keeps one responsive UI config per attached activity, keyed by the activity's hashCode, and
 * passes changes in its column count to listeners registered under the same key. attachActivity
 * creates the config, feeds it the current configuration and hooks the activity lifecycle.
 * onCreate starts observing the column count, whose changes reach each listener through
 * notifyConfigChanged, and onDestroy undoes that work. A count of attached activities decides when
 * the zoom window observer is registered (first attach) and when it is unregistered together with
 * all cached state (last destroy). The companion turns an IndentParams into a pixel indent from
 * column count, border margin, gutter and available width.
 */
package com.android.email.utils.uiconfig

import android.app.Activity
import android.content.pm.ActivityInfo
import android.content.res.Configuration
import androidx.activity.ComponentActivity
import androidx.annotation.MainThread
import androidx.annotation.VisibleForTesting
import androidx.collection.ArraySet
import androidx.lifecycle.DefaultLifecycleObserver
import androidx.lifecycle.LifecycleOwner
import com.android.email.R
import com.android.email.ui.ConversationViewManager
import com.android.email.utils.ResourcesUtils
import com.android.email.utils.ScreenUtils
import com.android.email.utils.WindowState
import com.android.email.utils.logError
import com.android.email.utils.logDebug
import com.android.email.utils.logWarn
import com.garberex.responsiveui.config.ResponsiveUIConfig
import com.garberex.responsiveui.config.UIConfig
import com.garberex.responsiveui.config.UIConfig.WindowType
import com.heytap.addon.zoomwindow.IOplusZoomWindowObserver
import com.heytap.addon.zoomwindow.OplusZoomWindowManager
import kotlinx.coroutines.MainScope
import kotlinx.coroutines.cancelChildren
import kotlinx.coroutines.launch
import com.android.email.utils.isFlexibleSuitable

class UIConfigMonitor {

    /**
     * Created on first use, and MainScope dispatches on the main thread, so the zoom window
     * callback's work runs there. unregisterZoomWindowObserver cancels only the scope's children,
     * so the scope still accepts launches after a later attach.
     */
    private val mainScope by lazy { MainScope() }

    /**
     * Rises on every attachActivity call and falls on every destroy; only the moves from 0 to 1
     * and from 1 to 0 touch the zoom window observer.
     */
    private var attachCount = 0

    /**
     * Keys are Activity.hashCode() values; an entry is created on an activity's first attach and
     * removed in its onDestroy.
     */
    val uiConfigs by lazyMap<Int, ResponsiveUIConfig>()

    /**
     * Keyed like uiConfigs; one key can hold several listeners, and ArraySet ignores a listener
     * that is added twice.
     */
    val changeListeners by lazyMap<Int, ArraySet<OnUIConfigChangeListener>>()

    /**
     * Built once and reused, so the same instance reaches both the register and the unregister
     * call. Each zoom window callback launches on mainScope to notify ConversationViewManager.
     */
    val zoomWindowObserver: IOplusZoomWindowObserver by lazy {
        ZoomWindowObserver {
            mainScope.launch {
                ConversationViewManager.notifyTaskStateChanged()
            }
        }
    }

    @MainThread
    fun addListener(hashCode: Int, listener: OnUIConfigChangeListener) {
        // The set for a key is created when the first listener arrives under it.
        var set = changeListeners[hashCode]
        if (set == null) {
            set = ArraySet()
            changeListeners[hashCode] = set
        }
        set.add(listener)
    }

    @MainThread
    fun removeListener(listener: OnUIConfigChangeListener) {
        changeListeners.apply {
            for ((_, listeners) in this) {
                listeners.remove(listener)
            }
        }
    }

    @MainThread
    fun attachActivity(activity: ComponentActivity) {
        val hashCode = activity.hashCode()
        logWarn("UIConfigMonitor", "attachActivity, $activity $hashCode")
        uiConfigs.apply {
            // A repeated attach of the same activity keeps its existing config instead of
            // replacing it.
            if (get(hashCode) == null) {
                val newUIConfig = ResponsiveUIConfig.newInstance(activity)
                put(hashCode, newUIConfig)
            }
        }
        // The check runs before the increment below, so registration happens only for the first
        // attached activity.
        if (attachCount == 0) {
            registerZoomWindowObserver()
        }
        logWarn("UIConfigMonitor", "attach activity, attachCount = ${++attachCount}")
        // Pushes the current configuration right away, so the config matches the activity before
        // any later change arrives.
        onActivityConfigChanged(hashCode, activity.resources.configuration)
        // Lifecycle replays missed events up to the current state to a newly added observer, so
        // onCreate still runs if the activity is already created.
        activity.lifecycle.addObserver(object : DefaultLifecycleObserver {
            override fun onCreate(owner: LifecycleOwner) {
                observeUIConfig(activity)
            }

            override fun onDestroy(owner: LifecycleOwner) {
                // Observers are removed while the config is still in the map, then the listener
                // and config are dropped; the last destroy also clears every remaining config and
                // listener.
                logWarn("UIConfigMonitor", "onDestroy hashCode: $hashCode")
                unobserveResponsiveUIConfig(activity, hashCode)
                if (activity is OnUIConfigChangeListener) {
                    removeListener(activity)
                }
                uiConfigs.remove(hashCode)
                attachCount--
                if (attachCount == 0) {
                    unregisterZoomWindowObserver()
                    clearCaches()
                }
                logWarn("UIConfigMonitor", "onDestroy attachCount = $attachCount, $activity")
            }
        })
    }

    /**
     * 获取列数量
     * @param hashCode Activity.hashCode()
     */
    fun getColumnCount(hashCode: Int): Int {
        // Returns 0 when the key has no config or the column count holds no value yet.
        return uiConfigs[hashCode]?.getUiColumnsCount()?.value ?: 0
    }

    /**
     * 获取UI配置
     * @param hashCode Activity.hashCode()
     */
    fun getUIConfig(hashCode: Int): UIConfig? {
        // Returns null in the same cases as getColumnCount.
        return uiConfigs[hashCode]?.getUiConfig()?.value
    }

    /**
     * 方向变化
     * @param activity 发生方向变化的Activity
     */
    fun updateUIOrientation(activity: Activity) {
        // 多窗口或适配模式，可以跟随系统，不需要改变方向
        if (activity.isInMultiWindowMode || activity.isFlexibleSuitable) {
            logWarn("UIConfigMonitor", "updateUIOrientation activity is in multiWindowMode or is flexible suitable, ignore.")
            return
        }
        // Large screens follow the user's rotation setting; on other screens the orientation is
        // chosen without the sensor.
        val orientation = if (ScreenUtils.isLargeScreen(activity)) {
            ActivityInfo.SCREEN_ORIENTATION_USER
        } else {
            ActivityInfo.SCREEN_ORIENTATION_NOSENSOR
        }
        logWarn("UIConfigMonitor", "orientation: $orientation requestedOrientation: ${activity.requestedOrientation}")
        // Only assigns when the value differs, so no repeated request is made for the same
        // orientation.
        if (activity.requestedOrientation != orientation) {
            logWarn("UIConfigMonitor", "updateUIOrientation orientation: $orientation $activity")
            activity.requestedOrientation = orientation
        }
    }

    /**
     * 配置发生变化时的处理
     */
    fun onActivityConfigChanged(hashCode: Int, newConfig: Configuration) {
        logWarn("UIConfigMonitor", "onActivityConfigChanged hashCode = $hashCode config = $newConfig")
        // Keys without a config are ignored.
        uiConfigs[hashCode]?.onActivityConfigChanged(newConfig)
    }

    @VisibleForTesting
    fun clearCaches() {
        // Clears the entries of every activity, not only the destroyed one; onDestroy calls this
        // only when attachCount reaches zero.
        uiConfigs.clear()
        changeListeners.clear()
    }

    /**
     * 注册Zoom窗口监听
     */
    @VisibleForTesting
    fun registerZoomWindowObserver() {
        // Errors from the zoom window service are logged instead of thrown, so attaching still
        // succeeds; a null manager skips the call.
        try {
            zoomWindowManager?.registerZoomWindowObserver(zoomWindowObserver)
        } catch (e: Throwable) {
            logError("UIConfigMonitor", "registerZoomWindowObserver error: $e")
        }
    }

    /**
     * 反注册Zoom窗口监听
     */
    @VisibleForTesting
    fun unregisterZoomWindowObserver() {
        try {
            // Pending notifications launched by the observer are cancelled before it is
            // unregistered.
            mainScope.coroutineContext.cancelChildren()
            zoomWindowManager?.unregisterZoomWindowObserver(zoomWindowObserver)
        } catch (e: Throwable) {
            logError("UIConfigMonitor", "unregisterZoomWindowObserver error: $e")
        }
    }

    @VisibleForTesting
    fun unobserveResponsiveUIConfig(
        activity: ComponentActivity,
        hashCode: Int
    ) {
        // Falls back to searching by activity when the hash key has no entry.
        val ui = uiConfigs[hashCode] ?: uiConfigs.findConfigForActivity(activity)
        ui?.let {
            logWarn("UIConfigMonitor", "unObserveResponsiveUIConfig removeObservers $activity")
            // Removes every observer this activity owns on the column count, including the one
            // added by observeUIConfig.
            ui.getUiColumnsCount().removeObservers(activity)
        }
    }

    @VisibleForTesting
    fun observeUIConfig(activity: ComponentActivity) {
        // The observation is bound to the activity as lifecycle owner.
        uiConfigs.findConfigForActivity(activity)?.let { uiConfig ->
            uiConfig.getUiColumnsCount().observe(activity, object : UIConfigObserver<Int>() {

                override fun onValueChanged(value: Int) {
                    notifyConfigChanged(activity)
                }
            })
        }
    }

    /**
     * 通知UI配置发生变化
     * @param activity Activity
     */
    fun notifyConfigChanged(activity: ComponentActivity) {
        // Each listener gets the config and column count as read at delivery time; while
        // getUIConfig is null, listeners under the key receive nothing.
        activity.launchInLifecycle {
            val hashCode = activity.hashCode()
            logWarn("UIConfigMonitor", "start ui config change, hashCode = $hashCode")
            changeListeners[hashCode]?.let {
                for (listener in it) {
                    logWarn("UIConfigMonitor", "notify UIConfigChanged: $listener")
                    getUIConfig(hashCode)?.let { config ->
                        listener.onUIConfigChanged(config, getColumnCount(hashCode))
                    }
                }
            }
        }
    }

    companion object {

        @get:JvmStatic
        val sharedInstance by lazy { UIConfigMonitor() }

        /**
         * Whether the device offers zoom windows, that is whether its zoom window manager is there.
         */
        @JvmStatic
        fun isZoomWindowEnabled(): Boolean = zoomWindowManager != null

        /**
         * 是否存在活跃的Zoom窗口
         */
        @JvmStatic
        fun isZoomWindowActive(): Boolean {
            // Returns false when no manager is available.
            return zoomWindowManager?.isZoomWindowShowing() ?: false
        }

        @JvmStatic
        fun getIndent(params: IndentParams): Int {
            // As a side effect, copies the config's screen size into params before computing,
            // which getAvailableWidth depends on; a null config or a null screen size yields 0.
            val txtIndent = if (params.uiConfig != null) {
                params.uiConfig?.getScreenSize()?.let {
                    params.screenSize = it
                    computeIndent(params)
                } ?: run {
                    logDebug("UIConfigMonitor", "Get 0 indent by null screen size.")
                    0
                }
            } else {
                logDebug("UIConfigMonitor", "Get 0 indent by null ui config.")
                0
            }
            return txtIndent
        }

        /**
         * 根据列数计算布局组件的列占用列数
         * @param colCount 列数
         */
        @JvmStatic
        fun getColumnSpan(colCount: Int): Int {
            // Returns 2 when colCount equals the 2- or 4-column resource value, and 3 for any
            // other count.
            return if (colCount == column2Value || colCount == column4Value) {
                2
            } else {
                3
            }
        }

        /**
         * 获取屏幕类型
         * @param params 计算间距的参数
         */
        @VisibleForTesting
        fun getWindowType(params: IndentParams): WindowType {
            // isParent takes precedence over isChild; child windows are classed by layoutWidth,
            // and otherwise the config decides, which throws if uiConfig is null.
            return if (params.isParent) {
                WindowType.SMALL
            } else if (params.isChild) {
                when (WindowState.sizeClass(params.layoutWidth)) {
                    1 -> WindowType.MEDIUM
                    2 -> WindowType.LARGE
                    else -> WindowType.SMALL
                }
            } else {
                params.uiConfig!!.getWindowType()
            }
        }

        @VisibleForTesting
        fun getBorderMargin(params: IndentParams): Int {
            // Medium windows also get the small margin; only LARGE uses largeBorderMargin.
            return if (params.isParent) {
                smallBorderMargin
            } else when (getWindowType(params)) {
                WindowType.LARGE -> largeBorderMargin
                else -> smallBorderMargin
            }
        }

        @VisibleForTesting
        fun getColCount(params: IndentParams): Int {
            // Parent gives 4 columns; a child gets 12 for size class 2, 8 for 1 and 4 otherwise;
            // in all other cases the caller's colCount is used.
            return if (params.isParent) {
                column4Value
            } else if (params.isChild) {
                when (WindowState.sizeClass(params.layoutWidth)) {
                    2 -> column12Value
                    1 -> column8Value
                    else -> column4Value
                }
            } else {
                params.colCount
            }
        }

        @VisibleForTesting
        fun getGutter(params: IndentParams): Int {
            // Only LARGE windows get the larger gutter.
            return when (getWindowType(params)) {
                WindowType.LARGE -> responsiveGutterLarge
                else -> responsiveGutter
            }
        }

        @VisibleForTesting
        fun getAvailableWidth(params: IndentParams): Int {
            // A child with a positive layoutWidth uses it directly in pixels; otherwise the screen
            // width in dp is scaled by density, so 360 dp at density 3.0 gives 1080.
            val availableWidth: Int = if (params.layoutWidth > 0 && params.isChild) {
                params.layoutWidth
            } else {
                val dpi = ResourcesUtils.getDensity()
                // Throws when uiConfig or its screen size is null; getIndent only reaches this after the screen size
                // returned non-null.
                params.uiConfig!!.getScreenSize()!!.getWidthDp().times(dpi).toInt()
            }
            return availableWidth
        }

        @VisibleForTesting
        fun computeIndent(params: IndentParams): Int {
            val windowType = getWindowType(params)
            val colCount = getColCount(params)
            val borderMargin = getBorderMargin(params)
            val existMargin = params.existMargin
            val gutter = getGutter(params)
            // For example, borderMargin 40, colCount 8 and gutter 20 give 80 + 7 × 20 = 220.
            val totalGutter = borderMargin * 2 + (colCount - 1) * gutter
            val availableWidth = getAvailableWidth(params)
            // Integer division floors the result: (1000 − 220) / 8 gives 97.
            val standardWidth = (availableWidth - totalGutter) / colCount
            // 计算 Indent
            val indent = if (windowType == WindowType.MEDIUM && params.useColumn) {
                borderMargin + standardWidth + gutter - existMargin
            } else if (windowType == WindowType.LARGE && params.useColumn) {
                borderMargin + 2 * (standardWidth + gutter) - existMargin
            } else {
                // Clamped so that an existing margin wider than the border margin gives 0, never a
                // negative indent.
                if (borderMargin < existMargin) 0 else borderMargin - existMargin
            }
            logWarn("UIConfigMonitor", "Get indent($indent) with colCount($colCount) and margin($existMargin)")
            return indent
        }

        /**
         * Column values are read from resources on first access and are not fixed in code.
         */
        private val column2Value by lazyInteger(com.oplus.sauaar.R.integer.inner_responsive_ui_column_2)
        private val column4Value by lazyInteger(com.oplus.sauaar.R.integer.inner_responsive_ui_column_4)
        private val column8Value by lazyInteger(com.oplus.sauaar.R.integer.inner_responsive_ui_column_8)
        private val column12Value by lazyInteger(com.oplus.sauaar.R.integer.inner_responsive_ui_column_12)
        val smallBorderMargin: Int by lazyPixelOffset(R.dimen.small_border_margin)
        val mediumBorderMargin: Int by lazyPixelOffset(R.dimen.medium_border_margin)
        val largeBorderMargin: Int by lazyPixelOffset(R.dimen.large_border_margin)
        private val responsiveGutter by lazyPixelSize(com.oplus.sauaar.R.dimen.responsive_ui_gutter)
        private val responsiveGutterLarge by lazyPixelSize(R.dimen.responsive_ui_gutter_large)

        /**
         * 获取ZoomWindowManager
         */
        val zoomWindowManager: OplusZoomWindowManager? by lazy {
            // Any Throwable from getInstance gives null, and lazy keeps that result, so a failed
            // lookup is not retried; callers treat null as no zoom window support.
            try {
                OplusZoomWindowManager.getInstance()
            } catch (e: Throwable) {
                null
            }
        }
    }
}
