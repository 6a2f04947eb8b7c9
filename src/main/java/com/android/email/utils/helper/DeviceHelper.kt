/*
 * Reads package details through the package manager of the application that EmailApplication.get()
 * returns, and caches them on one lazily created shared instance. Channel and app id come from the
 * application's meta-data under the keys "channel" and "appId". Version code and name come from
 * the package info. Each getter queries only while its field still holds the empty or zero
 * default, so a successful read is reused after that. A failure is logged, the field is left
 * unchanged, and the current value is returned.
 */
package com.android.email.utils.helper

import android.app.ActivityManager
import android.content.Context
import android.content.pm.PackageManager
import com.android.email.EmailApplication
import com.android.email.utils.LogUtils
import com.android.email.utils.ServiceUtils
import kotlin.LazyThreadSafetyMode
import kotlin.jvm.JvmStatic

class DeviceHelper {
    /**
     * Zero means "not read yet", so a package whose real version code is 0 is queried again on
     * every call.
     */
    private var versionCode: Long = 0L
    var versionName: String = ""
        private set
    var channel: String = ""
        private set
    var appId: String = ""
        private set

    fun loadChannel(): String {
        // Only a non-null meta-data value is stored, so a missing key or a failed read leaves the
        // field empty and the next call queries again. If the application has no meta-data bundle,
        // calling getString on it throws, and runCatching turns that into a log entry.
        if (channel == "") {
            kotlin.runCatching {
                val packageName = getPackageName()
                val packageManager = EmailApplication.get().packageManager
                val channelName = packageManager
                    .getApplicationInfo(
                        packageName, PackageManager.GET_META_DATA
                    ).metaData.getString("channel")
                if (channelName != null) {
                    channel = channelName
                }
            }.onFailure {
                LogUtils.debug(TAG, "Exception while get app channel name :${it.message}.")
            }
        }
        return channel
    }

    fun loadAppId(): String {
        // Follows the same caching rule as loadChannel, but reads the "appId" meta-data key.
        if (appId == "") {
            kotlin.runCatching {
                val packageName = getPackageName()
                val packageManager = EmailApplication.get().packageManager
                val appIdName = packageManager
                    .getApplicationInfo(
                        packageName, PackageManager.GET_META_DATA
                    ).metaData.getString("appId")
                if (appIdName != null) {
                    appId = appIdName
                }
            }.onFailure {
                LogUtils.debug(TAG, "Exception while get app id :${it.message}.")
            }
        }
        return appId
    }

    fun getPackageName(): String = EmailApplication.get().packageName

    fun getVersionCode(): Long {
        if (versionCode == 0L) {
            kotlin.runCatching {
                val packageName = getPackageName()
                val pkgInfo = EmailApplication.get().packageManager
                    .getPackageInfo(packageName, 0)
                // longVersionCode gives the full 64-bit version code, which includes the major
                // part as well as the ordinary version code.
                versionCode = pkgInfo.longVersionCode
            }.onFailure {
                LogUtils.debug(
                    TAG, "NameNotFoundException while get app version code :${it.message}."
                )
            }
        }
        return versionCode
    }

    fun loadVersionName(): String {
        // While the stored name is empty, a package whose version name is empty is queried again
        // on every call.
        if (versionName == "") {
            kotlin.runCatching {
                val packageName = getPackageName()
                val pkgInfo = EmailApplication.get().packageManager.
                    getPackageInfo(packageName, 0)
                versionName = pkgInfo.versionName
            }.onFailure {
                LogUtils.debug(
                    TAG, "NameNotFoundException while get app version name :${it.message}."
                )
            }
        }
        return versionName
    }

    fun getEmptyString(): String = ""

    companion object {
        private const val TAG = "DeviceHelper"

        /**
         * SYNCHRONIZED makes concurrent first reads of instance build only one DeviceHelper.
         */
        private val instanceLazy =
            lazy(mode = LazyThreadSafetyMode.SYNCHRONIZED) {
                DeviceHelper()
            }

        val instance: DeviceHelper by instanceLazy

        @JvmStatic
        fun isLowRamDevice(): Boolean {
            val activityManager = ServiceUtils.getService<ActivityManager>(Context.ACTIVITY_SERVICE)
            return activityManager.isLowRamDevice
        }
    }
}
