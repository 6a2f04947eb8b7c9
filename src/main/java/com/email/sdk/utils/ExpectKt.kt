/*
 * Supplies Android-side helpers for shared code: the current time, the platform name, a permission
 * check and a blocking bridge into coroutines. The permission check treats the sync permission as
 * needing both the read and the write permission, each checked by calling itself again.
 */
package com.email.sdk.utils

import android.content.pm.PackageManager
import android.os.Build
import android.text.TextUtils
import com.email.sdk.core.AppContextProvider
import kotlinx.coroutines.CoroutineScope

internal fun getCurrentTimeMillis(): Long = System.currentTimeMillis()

/** The time now, in milliseconds. */
fun currentTimeMillis(): Long = getCurrentTimeMillis()

internal fun getPlatformName(): String {
    return "Android"
}

internal fun hasPermission(permission: String): Boolean {
    val readPermission = AccountSyncTypes.getReadPermission()
    val writePermission = AccountSyncTypes.getWritePermission()

    return when {
        // If checking sync permission (read and write)
        TextUtils.equals(permission, AccountSyncTypes.getSyncPermission()) -> {
            hasPermission(readPermission) && hasPermission(writePermission)
        }

        // Android 13+ (API 33)
        Build.VERSION.SDK_INT >= 33 -> {
            // On API 33 and above, the read and write permissions themselves count as granted
            // without asking the system; any other permission goes to checkSelfPermission.
            if (TextUtils.equals(permission, readPermission) ||
                TextUtils.equals(permission, writePermission)
            ) {
                true
            } else {
                AppContextProvider.getContext()
                    .checkSelfPermission(permission) == PackageManager.PERMISSION_GRANTED
            }
        }
        else -> {
            AppContextProvider.getContext()
                .checkSelfPermission(permission) == PackageManager.PERMISSION_GRANTED
        }
    }
}

/**
 * Blocks the calling thread until the suspend block finishes, then returns its result.
 */
internal fun <T> runBlocking(block: suspend CoroutineScope.() -> T): T {
    return kotlinx.coroutines.runBlocking { block() }
}
