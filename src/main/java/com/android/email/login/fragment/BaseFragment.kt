/*
 * Gives preference-fragment screens shared handling of window insets, the status bar placeholder,
 * UI config and zoom-window listeners, and the predictive back callback from API 33. The lifecycle
 * overrides drive the insets handler: onViewCreated attaches it and restores saved state, onResume
 * and onConfigurationChanged reapply it, onSaveInstanceState saves it and onDestroyView resets it.
 * The listener and the observer are not registered by the lifecycle; subclasses call
 * registerUiConfigListener and addZoomWindowObserver, and releaseResources undoes both. The back
 * callback is built on demand by registerBackCallback or the init methods, and onDestroyView
 * unregisters it.
 */
package com.android.email.login.fragment

import android.content.res.Configuration
import android.os.Build
import android.os.Bundle
import android.view.View
import android.window.OnBackInvokedCallback
import android.window.OnBackInvokedDispatcher
import androidx.annotation.RequiresApi
import androidx.lifecycle.lifecycleScope
import com.android.email.ui.StatusBarPlaceholderHelper
import com.android.email.utils.FitsSystemWindowsHandler
import com.android.email.utils.LogUtils
import com.android.email.utils.uiconfig.OnUIConfigChangeListener
import com.android.email.utils.uiconfig.UIConfigMonitor
import com.android.email.utils.uiconfig.ZoomWindowObserver
import com.android.email.utils.uiconfig.type.IUIConfig
import com.garberex.appcompat.preference.COUIPreferenceFragment
import com.garberex.responsiveui.config.UIConfig
import com.heytap.addon.zoomwindow.IOplusZoomWindowObserver
import com.heytap.addon.zoomwindow.OplusZoomWindowManager
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch

abstract class BaseFragment : COUIPreferenceFragment(), OnUIConfigChangeListener {

    private var backCallback: OnBackInvokedCallback? = null

    /**
     * Kept as a Lazy so the class name is looked up once, on the first read of TAG.
     */
    private val tagLazy = lazy { javaClass.simpleName }

    val TAG: String by tagLazy

    private val windowInsetsHandler = FitsSystemWindowsHandler()

    @JvmField
    protected val statusBarHelper = StatusBarPlaceholderHelper()

    private val zoomWindowObserver: IOplusZoomWindowObserver = ZoomWindowObserver {
        // Each observer callback is re-posted to the main dispatcher in the fragment's lifecycle
        // scope, so onZoomWindowChanged runs on the UI thread and not after the lifecycle is
        // destroyed.
        lifecycleScope.launch(Dispatchers.Main) {
            onZoomWindowChanged()
        }
    }

    fun registerUiConfigListener() {
        // A missing activity is registered under key 0.
        UIConfigMonitor.sharedInstance.addListener(activity.hashCode(), this)
    }

    fun addZoomWindowObserver() {
        // Any Throwable, not only Exception, is caught and logged, so a failing zoom-window
        // manager does not break the page.
        try {
            OplusZoomWindowManager.getInstance().registerZoomWindowObserver(zoomWindowObserver)
        } catch (e: Throwable) {
            LogUtils.debug(TAG, "addZoomWindowObserver error: ${e.message}")
        }
    }

    @RequiresApi(Build.VERSION_CODES.TIRAMISU)
    protected fun initBackCallback(onBackInvoked: () -> Unit) {
        // Only stores the callback; nothing reaches the dispatcher until
        // registerBackCallback(true) is called.
        backCallback = OnBackInvokedCallback {
            onBackInvoked()
        }
    }

    @RequiresApi(Build.VERSION_CODES.TIRAMISU)
    protected fun initBackCallbackFromRunnable(onBackInvoked: Runnable) {
        initBackCallback {
            onBackInvoked.run()
        }
    }

    @RequiresApi(Build.VERSION_CODES.TIRAMISU)
    protected fun registerBackCallback(goBack: Boolean) {
        // Without an attached activity there is no dispatcher, so the call does nothing.
        val activity = activity ?: return
        // A callback stored earlier by an init method is kept; only when none exists does back
        // default to the activity's onBackPressed.
        if (backCallback == null) {
            initBackCallback {
                activity.onBackPressed()
            }
        }
        val dispatcher = activity.onBackInvokedDispatcher
        // true registers the callback at default priority and false removes it, so one method
        // toggles back interception on and off.
        if (goBack) {
            backCallback?.let {
                dispatcher.registerOnBackInvokedCallback(
                    OnBackInvokedDispatcher.PRIORITY_DEFAULT,
                    it
                )
            }
        } else {
            backCallback?.let {
                dispatcher.unregisterOnBackInvokedCallback(it)
            }
        }
    }

    fun unregisterUiConfigListener() {
        UIConfigMonitor.sharedInstance.removeListener(this)
    }

    fun removeZoomWindowObserver() {
        try {
            OplusZoomWindowManager.getInstance().unregisterZoomWindowObserver(zoomWindowObserver)
        } catch (e: Throwable) {
            LogUtils.debug(TAG, "addZoomWindowObserver error: ${e.message}")
        }
    }

    protected open fun onZoomWindowChanged() {}

    @RequiresApi(Build.VERSION_CODES.TIRAMISU)
    fun unregisterBackCallback() {
        backCallback?.let {
            // requireActivity throws if no activity is attached; onDestroyView calls this before
            // the fragment is detached.
            requireActivity().onBackInvokedDispatcher.unregisterOnBackInvokedCallback(it)
        }
    }

    protected open fun onUiRefresh() {}

    override fun onConfigurationChanged(newConfig: Configuration) {
        super.onConfigurationChanged(newConfig)
        // The subclass refreshes first, then insets and the status bar placeholder are reapplied
        // for the new configuration.
        onUiRefresh()
        windowInsetsHandler.applyFitsSystemWindows()
        statusBarHelper.refreshPlaceholder()
    }

    /**
     * Left empty here, so a subclass that needs this callback must override it.
     */
    override fun onUIConfigChanged(uiConfig: UIConfig, changes: Int) {}

    /** Called with the screen's changed configurations (size, orientation, fold, zoom window). */
    open fun onUIConfigChanged(configList: Collection<IUIConfig>) {}

    /** Drops what the page registered: its UI config listener and its zoom window observer. */
    protected fun releaseResources() {
        unregisterUiConfigListener()
        removeZoomWindowObserver()
    }

    /** Applies the page's fits-system-windows flag, which split screen turns off. */
    protected fun adjustWindowInsets() {
        windowInsetsHandler.applyFitsSystemWindows()
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        LogUtils.debug(TAG, "BaseFragment.class->${javaClass.simpleName}")
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        // Attaching first gives later applyFitsSystemWindows calls their view; savedInstanceState
        // is null on a fresh start.
        windowInsetsHandler.attach(view)
        windowInsetsHandler.restoreState(savedInstanceState)
    }

    override fun onResume() {
        super.onResume()
        onUiRefresh()
        windowInsetsHandler.applyFitsSystemWindows()
    }

    override fun onSaveInstanceState(outState: Bundle) {
        super.onSaveInstanceState(outState)
        windowInsetsHandler.saveState(outState)
    }

    override fun onDestroyView() {
        super.onDestroyView()
        // Clears the handler when the view goes away; the next onViewCreated attaches it again.
        windowInsetsHandler.reset()
        // The back dispatcher exists only from API 33, so the unregister is guarded by this
        // version check.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU) {
            unregisterBackCallback()
        }
    }
}
