/*
 * Reads the OS version number from OplusBuild and compares it with given version codes. Any
 * failure to read the version counts as version 0, except in isOplusOs30OrLater, which then
 * assumes 30 or later.
 */
package com.android.email.utils

import com.oplus.os.OplusBuild

object OplusVersion {

    private fun isClassPresent(className: String): Boolean {
        return try {
            Class.forName(className)
            true
        } catch (e: Throwable) {
            false
        }
    }

    @JvmStatic
    fun getOplusOsVersion(): Int {
        // runCatching catches every Throwable, including class-loading errors on builds without
        // OplusBuild, and yields 0.
        return runCatching {
            OplusBuild.getOplusOSVERSION()
        }.getOrElse { 0 }
    }

    @JvmStatic
    fun isOplusVersionAtLeast(@OplusVersionCode versionCode: Int): Boolean {
        val oplusOsVersion = getOplusOsVersion()
        return oplusOsVersion >= versionCode
    }

    /**
     * Falls back to true when the OS version can't be read.
     */
    @JvmStatic
    fun isOplusOs30OrLater(): Boolean {
        return try {
            OplusBuild.getOplusOSVERSION() >= 30
        } catch (e: Throwable) {
            true
        }
    }

    @JvmStatic
    fun isOplusVersionBelow(@OplusVersionCode versionCode: Int): Boolean {
        // When the version is unreadable (0), this returns true for any positive versionCode, for
        // example isOplusVersionBelow(30).
        val oplusOsVersion = getOplusOsVersion()
        return oplusOsVersion < versionCode
    }

    /**
     * Looks the classes up by name, so it works where neither class exists, returning false there.
     */
    @JvmStatic
    fun isColorOsOrOplus(): Boolean {
        return isClassPresent("com.oplus.os.OplusBuild") || isClassPresent("com.color.os.ColorBuild")
    }

    /**
     * Only tags parameters for source checks; no range is enforced when the code runs.
     */
    @Retention(AnnotationRetention.SOURCE)
    annotation class OplusVersionCode

}
