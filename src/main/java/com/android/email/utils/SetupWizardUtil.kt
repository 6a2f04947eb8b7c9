/*
 * Runs a callback once the device's setup wizard is done, which requires both the global
 * provisioned flag and the secure user setup flag to be 1. If either is not yet 1, it watches both
 * settings and rechecks on each change. A completed result is cached, so later checks skip the
 * settings reads.
 */
package com.android.email.utils

import android.content.Context
import android.database.ContentObserver
import android.os.Handler
import android.os.Looper
import android.provider.Settings

/**
 * Listen setup wizard completed action.
 */
object SetupWizardUtil {
    private const val TAG = "SetupWizardUtil"

    /**
     * Once set to true it is never reset, so checkSetupCompleted answers from memory for the rest
     * of the process.
     */
    @Volatile
    private var setupCompleted: Boolean = false

    @JvmStatic
    fun runWhenSetupCompleted(context: Context, action: () -> Boolean) {
        val completed = checkSetupCompleted(context)
        if (completed) {
            LogUtils.warn(TAG, "The setup wizard is completed.")
            // Runs on the caller's thread; the Boolean the action returns is ignored here, as it
            // is in the observer.
            action.invoke()
        } else {
            LogUtils.warn(TAG, "Listen setup wizard completed change.")
            observeSetupCompletion(context, action)
        }
    }

    @JvmStatic
    private fun observeSetupCompletion(context: Context, action: () -> Boolean) {
        val provisioned = Settings.Global.getUriFor(Settings.Global.DEVICE_PROVISIONED)
        val completed = Settings.Secure.getUriFor("user_setup_complete")
        val resolver = context.applicationContext.contentResolver
        // Change callbacks are posted to the main looper, so in the deferred path the action runs
        // on the main thread.
        val handler = Handler(Looper.getMainLooper())
        val observer = object : ContentObserver(handler) {
            override fun onChange(selfChange: Boolean) {
                super.onChange(selfChange)
                if (checkSetupCompleted(context)) {
                    // One observer listens on both settings; unregistering it before invoking
                    // keeps later changes to either setting from running the action again.
                    resolver.unregisterContentObserver(this)
                    action.invoke()
                    LogUtils.warn(TAG, "Setup wizard is completed: $this.")
                }
            }
        }
        resolver.registerContentObserver(provisioned, false, observer)
        resolver.registerContentObserver(completed, false, observer)
    }

    @JvmStatic
    @Synchronized
    private fun checkSetupCompleted(context: Context): Boolean {
        if (setupCompleted) return setupCompleted

        val resolver = context.applicationContext.contentResolver
        val provisioned: Int = Settings.Global.getInt(
            resolver,
            Settings.Global.DEVICE_PROVISIONED, 0
        )
        val usrSetupCompleted: Int = Settings.Secure.getInt(
            resolver,
            "user_setup_complete",
            0
        )
        LogUtils.warn(TAG, "provisioned: $provisioned, completed: $usrSetupCompleted")

        // Both values must be 1; a missing setting reads as 0 and counts as not complete.
        if (provisioned == 1 && usrSetupCompleted == 1) {
            LogUtils.warn(TAG, "The setup wizard is completed.")
            setupCompleted = true
            return true
        }
        return false
    }
}
