/*
 * Tracks whether the activity may use split-screen through a multi-window trigger from an external
 * SDK, and tells listeners when that changes. Allowance updates arrive through an observer that
 * holds the helper by a WeakReference. Each update is stored and then re-evaluated, and
 * configuration changes re-evaluate the last stored allowance. The expected order is initState,
 * then register and unregister, with saveState to keep the flag and destroy to cancel the observer
 * and drop listeners and callbacks. Creating the trigger, checking device support, and registering
 * or cancelling the observer all swallow any Throwable, so a missing SDK leaves the trigger null
 * and the helper inert.
 */
package com.android.email.ui

import android.app.Activity
import android.content.ComponentCallbacks
import android.content.res.Configuration
import android.os.Bundle
import com.android.email.utils.LogUtils
import com.android.email.utils.ScreenUtils
import com.itgsa.opensdk.wm.ActivityMultiWindowAllowance
import com.itgsa.opensdk.wm.MultiWindowTrigger
import com.itgsa.opensdk.wm.SplitScreenParams
import java.lang.ref.WeakReference

/**
 * helper that wraps the split-screen actions of the multi-window trigger
 */
class SplitScreenHelper(val activity: Activity, private val selfSplitMode: Boolean, val selfSplit: Boolean) {

    private var componentCallbacks: ComponentCallbacks? = null
    private var allowance: ActivityMultiWindowAllowance? = null

    /**
     * Null when construction throws; every later trigger call is then skipped through the safe
     * call.
     */
    private val trigger: MultiWindowTrigger? = createMultiWindowTrigger()
    /**
     * Built only on first use, so destroy creates it if register was never called.
     */
    private val observer = lazy { createObserver() }
    private val listeners = ArrayList<MultiWindowAllowanceListener>()
    /**
     * Relies on trigger being declared above, because property initializers run in order; if it
     * were declared later, trigger would still be null here and the result would be false.
     */
    private var multiWindowAllowed: Boolean = isDeviceSupported()
    val taskId: Int = activity.taskId

    val isSplitAllowed: Boolean
        get() = multiWindowAllowed

    private inline val isSplitMode: Boolean
        get() = activity.isInMultiWindowMode

    private fun getObserver(): SafeMultiWindowAllowanceObserver<SplitScreenHelper> = observer.value

    private fun handleMultiWindow(allowance: ActivityMultiWindowAllowance?) {
        if (allowance == null) return
        val inSplitMode = isSplitMode
        LogUtils.debug(TAG, "handleMultiWindow ${allowance.allowSelfSplitToSplitScreen} ${allowance.allowSwitchToSplitScreen} $inSplitMode")
        // Allowed only while in multi-window mode and the flag for the chosen mode is set. For
        // example, allowSwitchToSplitScreen true while not in multi-window gives false.
        multiWindowAllowed = if (selfSplitMode) {
            allowance.allowSelfSplitToSplitScreen && inSplitMode
        } else {
            allowance.allowSwitchToSplitScreen && inSplitMode
        }

        // Listeners are told on every evaluation, even when the value is unchanged.
        listeners.forEach {
            it.onMultiWindowAllowanceChanged(multiWindowAllowed)
        }
    }

    private fun createMultiWindowTrigger(): MultiWindowTrigger? {
        return try {
            MultiWindowTrigger()
        } catch (e: Throwable) {
            null
        }
    }

    private fun createObserver() =
            SafeMultiWindowAllowanceObserver(
                    WeakReference(this),
                    SafeMultiWindowAllowanceImpl()
            )

    fun addListener(listener: MultiWindowAllowanceListener) {
        listeners.add(listener)
    }

    fun removeListener(listener: MultiWindowAllowanceListener) {
        listeners.remove(listener)
    }

    fun initState(savedInstanceState: Bundle?) {
        if (savedInstanceState != null) {
            // A saved flag overrides the device-support value computed at construction.
            multiWindowAllowed = savedInstanceState.getBoolean(KEY_BTN_VISIBLE)
        }
        componentCallbacks = object : ComponentCallbacks {
            override fun onConfigurationChanged(newConfig: Configuration) {
                // Returns early until the observer has delivered an allowance.
                handleMultiWindow(allowance)
            }

            override fun onLowMemory() {
                // do nothing
            }

        }
        activity.registerComponentCallbacks(componentCallbacks)
    }

    fun isDeviceSupported(): Boolean {
        return try {
            // A null trigger gives false.
            trigger?.isDeviceSupport(activity)?: false
        } catch (e: Throwable) {
            false
        }
    }

    fun saveState(outState: Bundle) {
        outState.putBoolean(KEY_BTN_VISIBLE, multiWindowAllowed)
    }

    fun register() {
        LogUtils.debug(TAG, "registerObserver $activity")
        try {
            trigger?.registerActivityMultiWindowAllowanceObserver(activity, getObserver())
        } catch (e: Throwable) {
        }
    }

    fun unregister() {
        LogUtils.debug(TAG, "unregisterObserver $activity")
        try {
            trigger?.unregisterActivityMultiWindowAllowanceObserver(
                    activity,
                    getObserver()
            )
        } catch (e: Throwable) {
        }
    }

    fun requestSplitScreen(params: SplitScreenParams) {
        // Unlike register, this call is not wrapped in a try block, so anything thrown reaches the
        // caller; with no trigger it does nothing.
        trigger?.requestSwitchToSplitScreen(activity, params)
    }

    fun destroy() {
        try {
            getObserver().cancel()
        } catch (e: Throwable) {
        }
        listeners.clear()
        componentCallbacks?.let {
            activity.unregisterComponentCallbacks(it)
        }
    }

    class SafeMultiWindowAllowanceImpl : SafeMultiWindowAllowanceCallback<SplitScreenHelper> {
        override fun onAllowanceChanged(handler: SplitScreenHelper?,
                                        allowance: ActivityMultiWindowAllowance?) {
            handler ?: return
            // Stored so later configuration changes can re-evaluate with it.
            handler.allowance = allowance
            handler.handleMultiWindow(allowance)
        }
    }

    companion object {
        private const val TAG = "SplitScreenHelper"

        private const val KEY_BTN_VISIBLE = "btn_visible"
    }
}
