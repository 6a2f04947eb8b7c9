/*
 * Reads device build and logging settings from system properties through SystemPropertiesNative,
 * with each interface method mapped to one key. All reads go through getProperty. If the native
 * call fails, the failure is logged and the default is returned instead of an exception.
 */
package com.oplus.questionnaire.utils

import com.android.email.utils.LogUtils
import com.oplus.compat.os.SystemPropertiesNative
import com.oplus.questionnaire.utils.PropertyCompat.PROPERTY_ANDROID_VERSION
import com.oplus.questionnaire.utils.PropertyCompat.PROPERTY_COLOROS_VERSION
import com.oplus.questionnaire.utils.PropertyCompat.PROPERTY_LOG_ENABLE
import com.oplus.questionnaire.utils.PropertyCompat.PROPERTY_LOG_PANIC
import com.oplus.questionnaire.utils.PropertyCompat.PROPERTY_MODEL
import com.oplus.questionnaire.utils.PropertyCompat.PROPERTY_ROM_VERSION

object PropertyCompatQ : PropertyCompat.IPropertyInterface {

    const val TAG = "PropertyCompatQ"

    override fun getRomVersion(): String = getProperty(PROPERTY_ROM_VERSION)

    /**
     * Logging counts as on when either property equals "true", ignoring case. For example, panic
     * "TRUE" with enable "" gives true, and unset properties read as "" and count as off.
     */
    override fun isLogEnable(): Boolean {
        val panicLogEnableResult = getProperty(PROPERTY_LOG_PANIC)
        val internalLogEnableResult = getProperty(PROPERTY_LOG_ENABLE)
        return "true".equals(panicLogEnableResult, true) || "true".equals(
            internalLogEnableResult,
            true
        )
    }

    override fun getAndroidVersion(): String = getProperty(PROPERTY_ANDROID_VERSION)

    /**
     * takeIf also replaces an empty result that comes back despite the default, so this method
     * never returns an empty version string.
     */
    override fun getColorOSVersion(): String = getProperty(PROPERTY_COLOROS_VERSION, "V3.0.0")
        .takeIf { it.isNotEmpty() } ?: "V3.0.0"

    override fun getModel(): String = getProperty(PROPERTY_MODEL)

    /**
     * A null from the native getter and any thrown Throwable both become default, and every read
     * is logged at debug level with its value.
     */
    private fun getProperty(name: String, default: String = ""): String {
        val getSystemPropRst = runCatching {
            SystemPropertiesNative.get(name, default) ?: default
        }.getOrElse {
            LogUtils.warn(TAG, "getProperty[String] failed: $name, ${it.message}")
            default
        }
        LogUtils.debug(TAG, "getProperty[String]: n=$name, value=$getSystemPropRst, default=$default")
        return getSystemPropRst
    }
}
