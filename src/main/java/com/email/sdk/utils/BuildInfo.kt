package com.email.sdk.utils

import android.content.pm.ApplicationInfo
import com.email.sdk.core.AppContextProvider

/**
 * Whether the app runs as a debug or a release build: the app's debuggable flag.
 */
object BuildInfo {

    @JvmStatic
    fun isDebug(): Boolean = (AppContextProvider.getContext().applicationInfo.flags and ApplicationInfo.FLAG_DEBUGGABLE) != 0

    @JvmStatic
    fun isRelease(): Boolean = !isDebug()
}
