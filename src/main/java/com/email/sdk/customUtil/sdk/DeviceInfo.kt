package com.email.sdk.customUtil.sdk

import android.os.Build
import android.provider.Settings
import com.email.sdk.core.AppContextProvider

/**
 * This device as the provider names it to a server (the provider's device_friendly_name call): the
 * name the user gave the device, else its model.
 */
object DeviceInfo {
    @JvmStatic
    fun getFriendlyName(): String =
        Settings.Global.getString(AppContextProvider.getContext().contentResolver, Settings.Global.DEVICE_NAME)
            ?: Build.MODEL
}
