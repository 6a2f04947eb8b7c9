/*
 * Supplies the property values that PropertyCompat delegates to. Build and logging values come
 * from system properties, while the ColorOS version comes from OplusBuild.VERSION.RELEASE. String
 * reads pass through getProperty into the generic commonGetProperty, which runs the supplied
 * getter, guards it unless direct is set, and logs the outcome.
 */
package com.oplus.questionnaire.utils

import com.android.email.utils.LogUtils
import com.oplus.compat.os.SystemPropertiesNative
import com.oplus.os.OplusBuild
import com.oplus.questionnaire.utils.PropertyCompat.PROPERTY_ANDROID_VERSION
import com.oplus.questionnaire.utils.PropertyCompat.PROPERTY_LOG_ENABLE
import com.oplus.questionnaire.utils.PropertyCompat.PROPERTY_LOG_PANIC
import com.oplus.questionnaire.utils.PropertyCompat.PROPERTY_MODEL
import com.oplus.questionnaire.utils.PropertyCompat.PROPERTY_ROM_VERSION

object PropertyCompatR : PropertyCompat.IPropertyInterface {

    const val TAG = "PropertyCompatR"

    override fun getRomVersion(): String =
        getProperty(PROPERTY_ROM_VERSION)

    override fun getModel(): String =
        getProperty(PROPERTY_MODEL)

    override fun getAndroidVersion(): String =
        getProperty(PROPERTY_ANDROID_VERSION)

    /**
     * Logging is on if either the panic or the assert property equals "true" case-insensitively,
     * and empty or missing values count as off.
     */
    override fun isLogEnable(): Boolean {
        val panicLogEnableResult = getProperty(PROPERTY_LOG_PANIC)
        val internalLogEnableResult = getProperty(PROPERTY_LOG_ENABLE)
        return "true".equals(panicLogEnableResult, true) || "true".equals(
            internalLogEnableResult,
            true
        )
    }

    /**
     * Only a null RELEASE falls back to "V3.0.0", and an empty string is returned unchanged.
     */
    override fun getColorOSVersion(): String =
        OplusBuild.VERSION.RELEASE ?: "V3.0.0"


    /**
     * The lambda maps a null native result to def, so the non-null T returned by commonGetProperty
     * holds.
     */
    private fun getProperty(name: String, default: String = "", direct: Boolean = false): String =
        commonGetProperty(name, default, direct) { key, def -> SystemPropertiesNative.get(key, def) ?: def }

    private fun <T : Any> commonGetProperty(
        name: String,
        default: T,
        direct: Boolean,
        getter: (name: String, default: T) -> T
    ): T {
        // With direct, getter failures propagate to the caller without logging, while the other
        // branch catches them, returns default and logs a warning.
        val value = if (direct) {
            getter(name, default)
        } else {
            // runCatching catches every Throwable, including Errors, not only Exceptions.
            val getSystemPropRst = runCatching { getter(name, default) }
            getSystemPropRst.getOrDefault(default)
                .also { getSystemPropRst.exceptionOrNull()?.let {
                    LogUtils.warn(TAG, "getProperty failed: $name, ${it.message}")
                } }
        }
        // Reached on both paths unless a direct read threw, so each successful read is logged with
        // its key and default.
        LogUtils.debug(TAG, "getProperty done: n=$name, v=$value, default=$default")
        return value
    }
}
