/*
 * Names the system properties the app reads and resolves each to a string through readProperty. On
 * every call, useAddonSdk chooses between the addon SDK's SystemProperties and
 * SystemPropertiesMirror. Entries with fallback keys try them in order when the primary value is
 * empty.
 */
package com.android.email.feature

import androidx.annotation.VisibleForTesting
import com.android.email.utils.AndroidVersion
import com.oplus.os.OplusBuild
import com.oplus.wrapper.os.SystemProperties

enum class SystemPropertyUsage constructor(
    private val propertyKey: String,
    private val fallbackKeys: List<String>? = null,
) {
    /**
     * OS_VERSION, OS_REGION and LOG_ON carry one fallback key each; the other entries read only
     * their primary key.
     */
    ANDROID_VERSION("ro.build.version.release"), OTA_VERSION("ro.build.version.ota"), ROM_VERSION(
            "ro.build.display.id"
        ), MODEL_NAME("ro.product.name"), OS_VERSION(
            "ro.build.version.oplusrom",
            listOf("ro.build.version.opporom")
        ), OS_REGION("persist.sys.oplus.region",
        listOf("persist.sys.oppo.region")), LOG_ON("persist.sys.assert.panic",
        listOf("persist.sys.assert.enable")), NAVIGATION_HW_KEY("qemu.hw.mainkeys");

    // 读取系统属性，主键值为空时依次尝试备用键，全部为空则返回空字符串
    fun readProperty(): String {
        var value = if (useAddonSdk()) {
            SystemProperties.get(propertyKey)
        } else {
            SystemPropertiesMirror.getProperty(propertyKey)
        }
        // Only the exact empty string triggers fallbacks, and the first non-empty fallback value
        // is returned at once.
        if (value == "") {
            fallbackKeys?.forEach { key ->
                value = if (useAddonSdk()) {
                    SystemProperties.get(key)
                } else {
                    SystemPropertiesMirror.getProperty(key)
                }
                if (value != "") {
                    return value
                }
            }
            value = ""
        }
        return value
    }

    companion object {
        // 根据 Android 版本与 Oplus SDK 版本（30.1 及以上）判断是否通过 addon SDK 读取系统属性
        @VisibleForTesting
        fun useAddonSdk(): Boolean {
            // Below API 33 the mirror is always used. From 33 on, SDK 30.0 still uses the mirror,
            // while 30.1 or 31.0 switch to the addon SDK.
            return if (AndroidVersion.isBefore(33)) {
                false
            } else {
                OplusBuild.VERSION.SDK_VERSION > 30 || (OplusBuild.VERSION.SDK_VERSION) == 30 && OplusBuild.VERSION.SDK_SUB_VERSION >= 1
            }
        }
    }
}
