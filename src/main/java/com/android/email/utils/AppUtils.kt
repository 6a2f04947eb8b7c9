package com.android.email.utils

import android.content.Context
import android.content.pm.ApplicationInfo
import android.content.pm.PackageManager
import android.text.TextUtils
import androidx.annotation.VisibleForTesting
import com.android.email.EmailApplication
import com.oplus.compat.content.pm.ApplicationInfoNative
import com.oplus.compat.content.pm.PackageManagerNative

/**
 * A tool class helps you deal with appliocation something, like App Version,
 * App  Enabled Status
 */
object AppUtils {
    // Version name of application
    var versionName = ""

    // Version code of application
    var versionCode = ""

    /**
     * Judge whether a package is installed into system.
     *
     * @param packageName Installing package name
     * @return true if the package is installed
     */
    @JvmStatic
    fun isPackageInstalled(packageName: String): Boolean {
        // Any failure, including a missing package, is logged and reported as not installed.
        try {
            val packageInfo = EmailApplication.get().packageManager.getPackageInfo(packageName,
                0)
            // A package with an empty name is also treated as not installed.
            return packageInfo != null && !TextUtils.isEmpty(packageInfo.packageName)
        } catch (e: Throwable) {
            LogUtils.error("AppUtils",
                "checkApkInstalledByPackageName exception: " + e.message)
        }
        return false
    }

    @JvmStatic
    fun isAppEnabled(packageName: String): Boolean {
        // True for enabled apps and for frozen apps, which getEnableState reports as SUCCESS.
        return getEnableState(packageName) == ConnectionResult.SUCCESS
    }

    @JvmStatic
    fun getEnableState(packageName: String): ConnectionResult {
        // An empty name returns MISSED without asking the package manager.
        if (packageName.isEmpty()) return ConnectionResult.MISSED
        var applicationInfo: ApplicationInfo?
        return try {
            applicationInfo = EmailApplication.get().packageManager.getApplicationInfo(
                packageName, 0)
            // isFrozen is only consulted when enabled is false, so a frozen app counts as usable
            // even though it is not enabled.
            if (applicationInfo!!.enabled || isFrozen(applicationInfo)) {
                // Application is enabled when applicationInfo.enabled is true
                // or frozen
                ConnectionResult.SUCCESS
            } else {
                // is disabled
                ConnectionResult.DISABLED
            }
        } catch (e: Throwable) {
            // If package is not exist, it will report error
            LogUtils.warn("AppUtils",
                "checkAppForceEnabled error: " + e.message)
            // Every failure maps to MISSED, so callers cannot tell a missing package from a lookup
            // error.
            ConnectionResult.MISSED
        }
    }

    /**
     * Returns a boolean meta data value of application. If the metadata is not found in
     * the application or not a boolean, return the default value.
     *
     * @param packageName  package name of the application to be checked.
     * @param key name of the meta data value.
     * @param defaultValue default meta data value.
     * @return meta data value of the application.
     */
    @JvmStatic
    fun getBooleanMetaData(packageName: String, key: String,
                           defaultValue: Boolean): Boolean {
        try {
            val packageManager = EmailApplication.get().packageManager
            val applicationInfo = packageManager.getApplicationInfo(packageName,
                PackageManager.GET_META_DATA)
            // When the app declares no meta-data, metaData is null; the resulting exception is
            // caught and the default is returned.
            return applicationInfo.metaData.getBoolean(key, defaultValue)
        } catch (e: Throwable) {
            LogUtils.debug("AppUtils",
                "getApplicationMetaData, key:" + key +
                        ", default:" + defaultValue +
                        " failed for " + packageName +
                        " and exception: " + e.message)
            return defaultValue
        }
    }

    /**
     * Query the version code of this application
     *
     * @return String value of version code
     */
    @JvmStatic
    fun fetchVersionCode(): String {
        // An empty value means either not fetched yet or a failed lookup, so a failure is retried
        // on the next call.
        if (versionCode.isNullOrEmpty()) {
            val context: Context = EmailApplication.get()
            try {
                versionCode = context.packageManager.getPackageInfo(context.packageName, 0)
                    .longVersionCode.toString()
            } catch (e: PackageManager.NameNotFoundException) {
                LogUtils.error("AppUtils", "getVersionCode exception: " + e.message)
            }
        }
        return versionCode
    }

    /**
     * Query the version name of a package
     *
     * @param packageName The package name
     * @return String value of version name
     */
    @JvmStatic
    fun getPackageVersionName(
        packageName: String = "com.android.email"
    ): String {
        var pkgVersionName = ""
        // Only this app's own version name is cached; other packages are queried on every call.
        if (versionName.isNotEmpty() && packageName == "com.android.email") {
            return versionName
        }
        val context: Context = EmailApplication.get()
        try {
            // A package without a version name yields an empty string.
            pkgVersionName = context.packageManager.getPackageInfo(packageName, 0).versionName ?: ""
        } catch (e: PackageManager.NameNotFoundException) {
            LogUtils.error("AppUtils", "getVersionName exception: " + e.message)
        }
        if (packageName == "com.android.email") {
            // An empty result is stored too, but the cache check above needs a non-empty value, so
            // the lookup repeats.
            versionName = pkgVersionName
        }
        return pkgVersionName
    }

    @VisibleForTesting
    @JvmStatic
    fun isFrozen(applicationInfo: ApplicationInfo): Boolean {
        // Any failure of the compat call is logged and the app is treated as not frozen.
        try {
            val frozenState = ApplicationInfoNative.getOplusFreezeState(applicationInfo)
            return frozenState == PackageManagerNative.OPLUS_STATE_FREEZE_FREEZED
        } catch (t: Throwable) {
            LogUtils.warn("AppUtils", "isAppFrozen error: " + t.message)
        }
        return false
    }

    /**
     * Judge the version name of the package is not below the input.
     * @param version Version that will be judged
     * @param packageName The package name
     * @return boolean
     */
    @JvmStatic
    fun isVersionNameAbove(version: String,
                           packageName: String): Boolean {
        val currentVersion = getPackageVersionName(packageName)
        LogUtils.debug("AppUtils",
            "isVersionNameAbove: version is $currentVersion, package is $packageName")
        // Dot-separated parts are compared by their leading numbers, so "10.0" is above "9.0".
        // A missing package gives an empty name and so false.
        return currentVersion.isNotEmpty() && compareVersionNames(currentVersion, version) >= 0
    }

    private fun compareVersionNames(a: String, b: String): Int {
        val pa = a.split(".")
        val pb = b.split(".")
        for (i in 0 until maxOf(pa.size, pb.size)) {
            val x = pa.getOrElse(i) { "" }
            val y = pb.getOrElse(i) { "" }
            val dx = x.takeWhile { it.isDigit() }.trimStart('0')
            val dy = y.takeWhile { it.isDigit() }.trimStart('0')
            if (dx.length != dy.length) return dx.length - dy.length
            val c = dx.compareTo(dy)
            if (c != 0) return c
            val r = x.dropWhile { it.isDigit() }.compareTo(y.dropWhile { it.isDigit() })
            if (r != 0) return r
        }
        return 0
    }

    enum class ConnectionResult {
        SUCCESS,
        DISABLED,
        MISSED,
    }
}
