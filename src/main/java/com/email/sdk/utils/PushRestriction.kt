package com.email.sdk.utils

import android.net.ConnectivityManager
import com.email.sdk.core.AppContextProvider

/**
 * Whether the SDK may push now: not while the device restricts this app's background data.
 */
object PushRestriction {

    fun isRestricted(): Boolean {
        val connectivity = AppContextProvider.getContext().getSystemService(ConnectivityManager::class.java) ?: return false
        return connectivity.restrictBackgroundStatus == ConnectivityManager.RESTRICT_BACKGROUND_STATUS_ENABLED
    }
}
