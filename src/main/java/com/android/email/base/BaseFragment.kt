/*
 * Base fragment that keeps a FitsSystemWindowsHandler in step with the view lifecycle and
 * refreshes the UI on resume and on configuration change. The handler is attached and given the
 * saved state in onViewCreated, saved in onSaveInstanceState and reset in onDestroyView, so it
 * follows one view at a time. Subclasses override onRefreshUI. Listening for config changes is
 * opt-in, because nothing here calls registerUIConfigListener, and each registration should be
 * paired with unregisterUIConfigListener.
 */
package com.android.email.base

import android.content.res.Configuration
import android.os.Bundle
import android.view.View
import androidx.fragment.app.Fragment
import com.android.email.ui.StatusBarPlaceholderHelper
import com.android.email.utils.FitsSystemWindowsHandler
import com.android.email.utils.LogUtils
import com.android.email.utils.uiconfig.OnUIConfigChangeListener
import com.android.email.utils.uiconfig.UIConfigMonitor
import com.garberex.responsiveui.config.UIConfig

/**
 * <pre>
 *     desc   : Base class for Fragment
 * </pre>
 */
@Suppress("connt-resolve")
abstract class BaseFragment : Fragment(), OnUIConfigChangeListener {
    private val fitsSystemWindowsHandler = FitsSystemWindowsHandler()
    /**
     * Open to subclasses; this class never sets its views and only refreshes it on configuration
     * change.
     */
    @JvmField
    protected val statusBarHelper = StatusBarPlaceholderHelper()
    /**
     * The log tag, the simple class name of the concrete fragment.
     */
    val TAG: String by lazy { this::class.java.simpleName }

    /**
     * Registers this fragment for UI config changes.
     */
    fun registerUIConfigListener() {
        // The key is used to identify the listeners within the same Activity.
        UIConfigMonitor.sharedInstance.addListener(activity?.hashCode() ?: 0, this)
    }

    // Unregister listener.
    fun unregisterUIConfigListener() {
        // Removes the listener itself, whatever activity key it was added under.
        UIConfigMonitor.sharedInstance.removeListener(this)
    }


    /**
     * Hook run on every resume and configuration change; it does nothing by default.
     */
    protected open fun onRefreshUI() {
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        // The handler is attached to the new view before the saved state is handed to it.
        fitsSystemWindowsHandler.attach(view)
        fitsSystemWindowsHandler.restoreState(savedInstanceState)
    }

    override fun onConfigurationChanged(newConfig: Configuration) {
        super.onConfigurationChanged(newConfig)
        // The UI refresh runs before the window insets and the status bar placeholder are applied
        // again.
        onRefreshUI()
        fitsSystemWindowsHandler.applyFitsSystemWindows()
        statusBarHelper.refreshPlaceholder()
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        LogUtils.debug(TAG, "BaseFragment.class->${this@BaseFragment::class.java.simpleName}")
    }

    override fun onDestroyView() {
        super.onDestroyView()
        // The handler keeps nothing from the destroyed view until the next onViewCreated attaches
        // it again.
        fitsSystemWindowsHandler.reset()
    }

    override fun onResume() {
        super.onResume()
        onRefreshUI()
        fitsSystemWindowsHandler.applyFitsSystemWindows()
    }

    override fun onSaveInstanceState(outState: Bundle) {
        super.onSaveInstanceState(outState)
        // save state for restoration.
        fitsSystemWindowsHandler.saveState(outState)
    }

    override fun onUIConfigChanged(uiConfig: UIConfig, windowWidthDp: Int) {
        // not used for now
    }
}
