/*
 * Holds the system property key names and exposes device build details through lazily cached
 * properties. Each property delegates to a single IPropertyInterface implementation,
 * PropertyCompatR. Each value is read on first access and kept for the life of the process.
 */
package com.oplus.questionnaire.utils

object PropertyCompat {

    const val PROPERTY_ROM_VERSION = "ro.build.display.id"
    const val PROPERTY_ANDROID_VERSION = "ro.build.version.release"
    const val PROPERTY_COLOROS_VERSION = "ro.build.version.opporom"
    const val PROPERTY_MODEL = "ro.product.name"

    const val PROPERTY_LOG_ENABLE = "persist.sys.assert.enable"
    const val PROPERTY_LOG_PANIC = "persist.sys.assert.panic"


    /**
     * The lazy delegate is synchronized by default, so concurrent first reads still resolve the
     * implementation only once.
     */
    internal val sOPlusPropertyInterface: IPropertyInterface by lazy {
        PropertyCompatR
    }

    @JvmStatic
    val sRomVersion: String by lazy { sOPlusPropertyInterface.getRomVersion() }
    @JvmStatic
    val sModel: String by lazy { sOPlusPropertyInterface.getModel() }
    @JvmStatic
    val sAndroidVersion: String by lazy { sOPlusPropertyInterface.getAndroidVersion() }
    @JvmStatic
    val sColorOSVersion: String by lazy { sOPlusPropertyInterface.getColorOSVersion() }

    interface IPropertyInterface {
        fun getRomVersion(): String
        fun getModel(): String
        fun getAndroidVersion(): String
        fun getColorOSVersion(): String
        fun isLogEnable(): Boolean
    }
}
